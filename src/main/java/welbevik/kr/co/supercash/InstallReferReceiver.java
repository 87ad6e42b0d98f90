/*
 * Receives the install-referrer broadcast, pulls a nickname value out of the referrer text and
 * hands it to the application through writeAppRefer.
 */
package welbevik.kr.co.supercash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReferReceiver extends BroadcastReceiver {
	private SuperApplication myApplication = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String referrerStr = "";
		boolean isReferrer = intent.getAction().equals("com.android.vending.INSTALL_REFERRER"); 
		
		try {
			if (isReferrer) {
				myApplication = SuperApplication.getInstance();
				
				referrerStr = intent.getExtras().getString("referrer"); 
				
				String strKey = "nickname";
				// lastIndexOf takes the last match: for "a=1&nickname=abc&x=2" the substring
				// splits into nickname, abc, x and 2, so temp[1] is abc.
				int index = referrerStr.lastIndexOf(strKey);
				if (index >= 0) {
					String value = "";
					// The value is the text between the key's '=' and the next '&'. With nothing
					// after the key, temp[1] throws, and the catch means nothing is stored.
					String[] temp = referrerStr.substring(index).split("[=&]");
					
					value = MatrixUtil.urlDecode(temp[1]);
					referrerStr = MatrixUtil.decodeBase64(value);
				}
				else {
					// Reached only when "nickname" is absent, since any text holding it also holds
					// "nick"; this value is base64-decoded with no URL decoding.
					strKey = "nick";
					index = referrerStr.lastIndexOf(strKey);
					if (index >= 0) {
						String value = referrerStr.substring(index).split("[=&]")[1];
						referrerStr = MatrixUtil.decodeBase64(value);
					} else {
						// With neither key present, an empty string is still passed to
						// writeAppRefer.
						referrerStr = "";
					}
				}

				myApplication.writeAppRefer(referrerStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
