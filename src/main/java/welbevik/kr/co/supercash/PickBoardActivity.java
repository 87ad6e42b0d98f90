/*
 * Hosts the cash-pick board screen. onCreate logs a screen view to the analytics tracker,
 * registers this activity as the HTTP callback, styles the header and places a PickBoardFragment
 * set to tab 1. HTTP results arrive in onJsonResult_HTTP and are forwarded to m_Handler as a
 * Message that carries the response under "data". The BACK_STACK extra controls both the on-screen
 * back button and the system back key: "0" just closes the screen, and any other value returns to
 * LogoActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package welbevik.kr.co.supercash;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;

public class PickBoardActivity extends FragmentActivity implements View.OnClickListener, IHttpCallback, INoticeDialogListener
{
	/**
	 * This is the intent extra key; any value other than "0" makes leaving this screen go back to
	 * LogoActivity.
	 */
	public static final String KEY_BACK_STACK = "BACK_STACK";
	
	private SuperApplication myApplication = null;
	private HttpManager httpManager = null;
	
	private ImageButton btnBack = null;
	private TextView txtTitle = null;
	private TextView txtRefill = null;
	
	private PickBoardFragment pickBoardFragment1 = null;
	
	private String backStack = "0";			// back stack 체크를 위한 플래그변수
	private Typeface typeface = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_board);
		
		myApplication = SuperApplication.getInstance();
		Tracker mTracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		mTracker.setScreenName("캐시 뽑기");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);
		
		typeface = Typeface.createFromAsset(getAssets(), "font/NanumGothic.otf");
		
		
		btnBack = (ImageButton)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		txtTitle.setTypeface(typeface);
		txtRefill = (TextView)findViewById(R.id.txtRefill);
		txtRefill.setTypeface(typeface);
		txtRefill.setOnClickListener(this);
		
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
		    // Missing extras or a missing key keep the default "0", so a plain launch simply
		    // finishes on back.
		    backStack = extra.getString(KEY_BACK_STACK, "0");
		}
		
		pickBoardFragment1 = PickBoardFragment.newInstance();
		pickBoardFragment1.setGameTabNo(1);
		
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// Uses replace rather than add, so the container holds only this fragment.
		fragmentTransaction.replace(R.id.layoutPickBoardFragment, pickBoardFragment1);
		fragmentTransaction.commit();
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId()) {
		case R.id.btn_back:
			if ( backStack.equals("0") )
			{
				finish();
			}
			else
			{
				Intent intent = new Intent(this, LogoActivity.class);
				// CLEAR_TOP removes any activities above an existing LogoActivity in the task
				// instead of stacking a new copy on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.txtRefill:
			// Opens the refill screen without finishing this one, so pressing back returns here.
			Intent intent = new Intent(this, InnoCashFcfsActivity.class);
			startActivity(intent);		
			break;
		}
	}

	@Override 
	public void onJsonResult_HTTP(String data, int requestCode) 
	{
		// Wrapping the result in a Message moves its handling onto m_Handler's looper instead of
		// the thread that delivered the callback.
		Message msg = m_Handler.obtainMessage();
		msg.what = requestCode;
		Bundle bBundle = new Bundle();
		bBundle.putString("data", data);
		msg.setData(bBundle);
		m_Handler.sendMessage(msg);
	}
	
	/**
	 * Created without an explicit Looper, so it binds to the looper of the thread that constructs
	 * the activity.
	 */
	private Handler m_Handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what) {
			// Only request code 10011 is handled, and its reply is only checked for a return_code
			// key; other codes are ignored.
			case 10011:
				{
					String result = msg.getData().getString("data");
					try {
						JSONObject jsonObj = new JSONObject(result);
						jsonObj.getString("return_code");		// 형식이 잘못된 응답은 오류 로그로 보냄
					} catch (Exception e) {
						e.printStackTrace();
						// A null body, invalid JSON and a missing key all end up here, and the raw
						// response string is logged unchanged.
						myApplication.sendErrorLog(result);
					}
				}
				break;
			}
		}
	};
	
	@Override 
	public void onBackPressed() 
	{ 
		if ( backStack.equals("0") )
		{
			super.onBackPressed(); 
		}
		else
		{
			Intent intent = new Intent(this, LogoActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * These dialog callbacks are required by INoticeDialogListener but do nothing on this screen.
	 */
	@Override 
	public void onClickOk(int returnType) 
	{ 		
	}
	
	@Override 
	public void onClickYes(int returnType) 
	{
	}
	@Override 
	public void onClickNo(int returnType) 
	{ 
	}

	@Override
	public void onClickSave() {
	}
	
}
