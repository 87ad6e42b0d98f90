/*
 * Shows how the member's cash was earned, split into six sources. onCreate binds the six amount
 * TextViews, gives them one shared asset font, and sends a single detail request for the stored
 * member uid through HttpManager. The reply reaches onJsonResult_HTTP, which wraps it in a Message
 * keyed by the request code and posts it to m_Handler. handleMessage then parses the JSON and
 * writes each amount with one decimal place and grouping separators. The back button and the back
 * key both finish with the same closing transition.
 */
package welbevik.kr.co.supercash;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;

/**
 * 충전내역 화면
 *
 */
public class CashDetailActivity extends BaseFontActivity implements View.OnClickListener, IHttpCallback {

	/** 앱 애플리케이션 */
	private SuperApplication myApplication = null;
	/** HTTP통신관리자 */
	private HttpManager httpManager = null;
	
	/** 액션바:뒤로가기 */
	private ImageButton btnBack = null;
	
	/**
	 * The six amount views, one per JSON field of the detail reply; only the handler writes their
	 * text, and onCreate binds them before the request goes out.
	 */
	private TextView txtSuperBall	= null;
	private TextView txtSuperClick	= null;
	private TextView txtRefill		= null;
	private TextView txtRecommend	= null;
	private TextView txtRecommendAct= null;
	private TextView txtEvent		= null;
	
	/**
	 * The order matters: the tracker, the HTTP callback and all views are set up before the
	 * request, so the reply can never reach unbound fields.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cash_detail_activity);
		 
		/** 앱 애플리케이션 */
		myApplication = SuperApplication.getInstance();
		
		// GA추적
		Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		// The screen name is set before send because the AppView hit carries whatever screen name
		// the tracker holds at that moment.
		tracker.setScreenName("충전내역 화면");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        
		//HTTP 통신 관리자 생성
		httpManager = new HttpManager(CashDetailActivity.this);
		// The callback is registered before any sendRequest so that the first reply is delivered
		// to onJsonResult_HTTP.
		httpManager.setOnHttpCallback(this);
		
		//리스너 지정: 액션바:뒤로가기 버튼
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		//금액 표시용 폰트
		Typeface font = Typeface.createFromAsset(getAssets(), "font/NeoSans-Bold.otf");

		//레이아웃-객체생성: 슈퍼볼
		txtSuperBall = (TextView) findViewById(R.id.txtSuperBall);
		// One Typeface created from the asset is shared by all six amount views instead of loading
		// the font six times.
		txtSuperBall.setTypeface(font);
		
		//레이아웃-객체생성: 슈퍼클릭
		txtSuperClick = (TextView)findViewById(R.id.txtSuperClick);
		txtSuperClick.setTypeface(font);
		
		//레이아웃-객체생성: 리필등록
		txtRefill = (TextView)findViewById(R.id.txtRefill);
		txtRefill.setTypeface(font);
		
		//레이아웃-객체생성: 추천등록
		txtRecommend = (TextView)findViewById(R.id.txtRecommend);
		txtRecommend.setTypeface(font);
		
		//레이아웃-객체생성: 추천활동성과
		txtRecommendAct = (TextView)findViewById(R.id.txtRecommendAct);
		txtRecommendAct.setTypeface(font);
		
		//레이아웃-객체생성: 이벤트
		txtEvent = (TextView)findViewById(R.id.txtEvent);
		txtEvent.setTypeface(font);
		
		/** 캐시정보관리: 6개 세부내용*/
		String params = WebDataObject.infoDetailCash(myApplication.readMemberUid());
		String url = WebProtocol.getMemberUrl(this);
		// The request code passed here comes back as msg.what and selects the matching case in
		// m_Handler.
		httpManager.sendRequest(url, params, WebProtocol.REQUEST_CODE_MEMBER_INFO_DETAIL_CASH);
	}

	/**
	 * 버튼 리스너
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		//액션바:뒤로가기 버튼
		case R.id.btnBack:
			finish();
			// Called right after finish so the closing animation replaces the default exit
			// transition.
			overridePendingTransition(R.anim.activity_close_in, R.anim.activity_close_out);
			break;
		}
	}
	
	
	/**
	 * HTTP 통신 결과
	 */
	@Override
	public void onJsonResult_HTTP(String resultData, int requestCode) {
		
		// Hands the reply to m_Handler under the request code, with the body stored as "data" in
		// the Bundle. The handler is built in a field initializer while the activity is
		// constructed on the main thread, so the view updates run there whichever thread delivers
		// the reply.
		Message msg = m_Handler.obtainMessage();
		msg.what = requestCode;
        Bundle bundle = new Bundle();
        bundle.putString("data", resultData);
        msg.setData(bundle);
        m_Handler.sendMessage(msg);
	}

	
	/**
	 * 핸들러: HTTP 실행결과
	 */
	private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			
			String strResultData = "";
			
			// Codes other than the detail-cash request match no case and are dropped.
			switch (msg.what) {
			
			// --------------------------------------------------------
			// HTTP 통신완료
			// --------------------------------------------------------
			// 
			case WebProtocol.REQUEST_CODE_MEMBER_INFO_DETAIL_CASH: {
				
				Bundle data = msg.getData();
				
				strResultData = data.getString("data");
				try {
					JSONObject json = new JSONObject(strResultData);
					
					// A return_code other than success leaves the views untouched and shows
					// nothing.
					if(json.getString("return_code").equals(WebProtocol.RETURN_CODE_SUCCESS)) {
						
						// Even though its value is discarded, a reply without "cash" throws
						// JSONException here and goes to the error log.
						json.getString("cash");
						// Amounts arrive as strings and are parsed with Float.valueOf before
						// formatting, so "12345.67" becomes the float 12345.67f and is shown as
						// "12,345.7" under a locale that groups with commas.
						String sball_cash		= json.getString("sball_cash");	//볼충전
						String sclick_cash		= json.getString("sclick_cash");	//클릭충전
						String save_cash		= json.getString("save_cash");	//리필등록
						String friend_cash		= json.getString("friend_cash");	//추천등록
						String fact_cash		= json.getString("fact_cash");	//추천활동성과
						String event_cash		= json.getString("event_cash");	//이벤트
						
						// 볼충전
						txtSuperBall.setText(String.format("%,.1f", Float.valueOf(sball_cash)));
						//클릭충전
						txtSuperClick.setText(String.format("%,.1f", Float.valueOf(sclick_cash)));
						//리필등록
						txtRefill.setText(String.format("%,.1f", Float.valueOf(save_cash)));
						//추천등록
						txtRecommend.setText(String.format("%,.1f", Float.valueOf(friend_cash)));
						//추천활동성과
						txtRecommendAct.setText(String.format("%,.1f", Float.valueOf(fact_cash)));
						//이벤트
						txtEvent.setText(String.format("%,.1f", Float.valueOf(event_cash)));
						
					} 
					
				} catch (Exception e) {
					// Catches JSON errors and NumberFormatException from a non-numeric amount
					// alike. Views already set before the failing field keep their new text, and
					// the raw reply is passed to sendErrorLog.
					e.printStackTrace();
					
					// Error로그: 파싱오류
					myApplication.sendErrorLog(strResultData);
				}
				
				break;
			}
			
			
			}
			
		}
	};
	
	
	
	
	/**
	 * Adds nothing beyond the base class behaviour.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
	}
	
	
	/**
	 * 버튼 백키 클릭
	 */
	@Override
	public void onBackPressed() {
		//오름->내림 트랜지션
		finish();
		overridePendingTransition(R.anim.activity_close_in, R.anim.activity_close_out);
		// finish and the transition are set before the base call, so the key closes the screen
		// with the same animation as btnBack.
		super.onBackPressed();
	}
}
