package welbevik.kr.co.supercash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands a newly installed app on to the save list: SaveView's receiver checks the row whose
 * "package:" + app_package equals KEY_PACKAGE.
 */
public class PackageAddReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			Intent packageIntent = new Intent(MainActivity.PACKAGE_INTENT);
			packageIntent.putExtra(SaveView.KEY_PACKAGE, intent.getDataString());
			context.sendBroadcast(packageIntent);
		}
	}
}
