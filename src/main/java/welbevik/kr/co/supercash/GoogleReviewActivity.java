/*
 * Screen that asks the user for a Google Play review. On Marshmallow and later it first needs
 * phone state access and closes if that is refused. Tapping the review image sends a key built
 * from the member's registration date and device id to the event server. The reply goes through
 * onJsonResult_HTTP to m_Handler on the main thread. On success the screen sets the don't-again
 * flag, opens the market and closes; otherwise it shows the server's message if there is one.
 */
package welbevik.kr.co.supercash;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;

public class GoogleReviewActivity extends BaseFontActivity implements View.OnClickListener, IHttpCallback {
	public static String KEY_OBJECT = "KEY_OBJECT";
	private SuperApplication myApplication = null;
	private HttpManager httpManager = null;

	private ImageButton btnBack = null;
	private ImageView imgGoogleReview = null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_review);
        myApplication = SuperApplication.getInstance();
       
        // Tracker 등록
		Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName("구글 리뷰");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);

		btnBack = (ImageButton)findViewById(R.id.btn_titlebar_back);
		btnBack.setOnClickListener(this);
		imgGoogleReview = (ImageView)findViewById(R.id.img_google_review);
		imgGoogleReview.setOnClickListener(this);
		
		// Access is requested at startup because the click handler reads the device id through
		// PhoneInfo.
		if ( MatrixUtil.isMarshmallow() ) {
			if ( ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
					!= PackageManager.PERMISSION_GRANTED ) {
				String permissions[] = {Manifest.permission.READ_PHONE_STATE};
				ActivityCompat.requestPermissions(GoogleReviewActivity.this, permissions, 1001);
			}
		}
    }
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		switch (requestCode) {
			// A grant needs no further step. Any refusal, including a cancelled prompt with empty
			// results, shows a notice and closes the screen.
			case 1001:
			{
				 // If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					
				}
				else {
					Toast.makeText(this, "서비스 이용시 해당 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
					finish();
					overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.btn_titlebar_back:
				finish();
				overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
				break;
			case R.id.img_google_review:
			{
				// The key is the registration date and the device id joined by an underscore, then
				// Base64-encoded through MatrixUtil.
				String txtData = String.format("%s_%s", myApplication.readMemberRegdate(), PhoneInfo.GetDeviceID(this));
				String txtKey = MatrixUtil.encodeBase64(txtData);
				
				String nWebData = WebDataObject.googleReview(myApplication.readMemberUid(), txtKey);
				httpManager.sendRequest(WebProtocol.getEventUrl(this), nWebData, WebProtocol.REQUEST_CODE_EVENT_GOOGLE_REVIEW);
				break;
			}
		}
	}
	
	@Override
	public void onJsonResult_HTTP(String szJson, int nReqType) {
		// Passes the reply and its request code to m_Handler, which was created with the activity
		// on the main thread.
		Message msg = m_Handler.obtainMessage();
		msg.what = nReqType;
		Bundle bundle = new Bundle();
		bundle.putString("data", szJson);
		msg.setData(bundle);
		m_Handler.sendMessage(msg);
	}
	
	@android.annotation.SuppressLint("HandlerLeak")
	private Handler m_Handler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case WebProtocol.REQUEST_CODE_EVENT_GOOGLE_REVIEW:
				{
					String jsonString = msg.getData().getString("data");
					try
					{
						JSONObject jobj = new JSONObject(jsonString);
						// On success writeGoogleReviewDontAgain(true) is stored before linkMarket
						// opens the store and the activity finishes, without the slide animation
						// used by the back paths.
						if ( jobj.getString("return_code").equals(WebProtocol.RETURN_CODE_SUCCESS) )
						{
							myApplication.writeGoogleReviewDontAgain(true);
							myApplication.linkMarket();
							finish();
						}
						else
						{
							// A failure reply without a msg field shows nothing to the user.
							if ((jobj.isNull("msg") == false)) {
								String nMsg = jobj.getString("msg");
								Toast.makeText(GoogleReviewActivity.this, nMsg, Toast.LENGTH_SHORT).show();
							}
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
						myApplication.sendErrorLog(jsonString);
					}
					break;
				}
			}
		}
	};

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onBackPressed()
	{
		// Plays the same slide-out animation that the title bar back button uses.
		finish();
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
	
		super.onBackPressed();
	}
}
