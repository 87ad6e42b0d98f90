/*
 * Screen that keeps a participation count up to date by polling the server every few seconds while
 * it is visible. Each poll goes out through HttpManager, and the reply callback packs the data
 * into a Message for m_Handler. The handler parses the JSON and writes the count into the text
 * view. onStart starts the poll chain and asks the save view for its list, while onStop cancels
 * any pending poll.
 */
package welbevik.kr.co.supercash;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.igaworks.IgawCommon;

import org.json.JSONObject;

public class InnoCashFcfsActivity extends BaseFontActivity 
	implements  View.OnClickListener,
				IHttpCallback {
	private SuperApplication myApplication = null;
	
	private ImageButton btnBack = null;
	private TextView txtInvitationCount = null;
	
	private HttpManager httpManager = null;

    private SaveView saveView = null;

	public static InnoCashFcfsActivity newInstance() {
		InnoCashFcfsActivity fragment = new InnoCashFcfsActivity();

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_inno_cash_fcfs);

		myApplication = SuperApplication.getInstance();
		Tracker mTracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName("적립 - 참여권");
        mTracker.send(new HitBuilders.AppViewBuilder().build());

		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);
		
		btnBack = (ImageButton) findViewById(R.id.ibtn_icfs_baseback);
		btnBack.setOnClickListener(this);
		
		txtInvitationCount = (TextView) findViewById(R.id.txt_icfs_invitation_count);
        saveView = (SaveView) findViewById(R.id.save_view);
	}
	
	/**
	 * Builds the request body from the stored member uid and posts it; the reply returns through
	 * onJsonResult_HTTP tagged with the part-count request code.
	 */
	private void requestPartCount() {
		String sbRequest = WebDataObject.partCountSuperClick(myApplication.readMemberUid());
		httpManager.sendRequest(WebProtocol.getSuperClickUrl(this), sbRequest, WebProtocol.REQUEST_CODE_SUPERCLICK_PART_COUNT);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ibtn_icfs_baseback:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
			
		}
	}

	/**
	 * Passes the raw reply to m_Handler as a message whose what is the request id, so parsing and
	 * view updates run on the handler's thread rather than in the callback.
	 */
	@Override
	public void onJsonResult_HTTP(String szReceivedData, int requestID) {
		Message msg = m_Handler.obtainMessage();
		msg.what = requestID;
		
		Bundle bundle = new Bundle();
		bundle.putString("data", szReceivedData);
		msg.setData(bundle);
		
		m_Handler.sendMessage(msg);
	}
	
	/**
	 * Created as a field, so it binds to the looper of the thread that builds the activity, the
	 * main thread, and may touch views.
	 */
	private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case WebProtocol.REQUEST_CODE_SUPERCLICK_PART_COUNT:
				String szData = msg.getData().getString("data");

				try {
					JSONObject resultJSON = new JSONObject(szData);

					// Both keys are read before the code is checked, so a reply lacking count
					// falls into the catch even when return_code is present, and its raw text is
					// sent as an error log.
					String retCode = resultJSON.getString("return_code");
					String count = resultJSON.getString("count");
					
					// On any code other than success, the previously shown count stays on screen.
					if (retCode.equals(WebProtocol.RETURN_CODE_SUCCESS)) {
						txtInvitationCount.setText(count);
					}
				} catch (Exception e) {
					e.printStackTrace();
					myApplication.sendErrorLog(szData);
				}
				break;
			}
		}
	};

    @Override
    protected void onStart() {
        super.onStart();

        // Starts the polling chain, so the first request goes out at once. onStop removes it, so
        // one chain runs while the screen is started.
        m_Handler.post(requestCountRunnable);

        if(saveView != null) {
            saveView.requestList(false);
        }
    }

    @Override
    protected void onStop() {
        m_Handler.removeCallbacks(requestCountRunnable);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        IgawCommon.startSession(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        IgawCommon.endSession();
    }

    @Override
    public void onBackPressed() {
    	finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    	super.onBackPressed();
    }

	// Polls the participation count every 3 seconds
	private Runnable requestCountRunnable = new Runnable() {
		@Override
		public void run() {
			requestPartCount();

			// Reposting from inside run keeps the chain alive; the next request goes out 3000 ms
			// after this one is sent, whether or not its reply has arrived.
			m_Handler.postDelayed(requestCountRunnable, 3000);
		}
	};
}
