/*
 * Builds the store tab, a set of tiles that each open an activity; seven of them open the same
 * shop screen with a different category string. It also implements the HTTP callback and the
 * dialog listener. A Yes answer with type MSG_BUY_SUPERCLICK sends an attend request, and the
 * response text is shown in a notice dialog. OK and Save answers move the host MainActivity's
 * pager to page 1. Responses travel from onJsonResult_HTTP through m_Handler to the main thread,
 * and myApplication and httpManager are only set in onCreateView, so those callbacks depend on it
 * having run.
 */
package welbevik.kr.co.supercash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;

public class TabStoreFragment extends Fragment 
									implements View.OnClickListener,
											   IHttpCallback,
											   INoticeDialogListener {

	/**
	 * Return-type codes checked in onClickYes against the same type argument that the
	 * SuperNoticeDialog return constants arrive in.
	 */
	private final int MSG_BUY_SUPERCLICK = 100;
	private final int MSG_FAIL_SUPERCLICK = 101;
	
	private SuperApplication myApplication = null;
	private HttpManager      httpManager   = null;
	
	private LinearLayout layoutCash;
	private LinearLayout layoutCoupon;
	private LinearLayout layoutRestaurant;
	private LinearLayout layoutCafe;
	private LinearLayout layoutConvenienceShop;
	private LinearLayout layoutLife;
	private LinearLayout layoutMovie;
	private LinearLayout layoutTicket;
	private LinearLayout layoutEtc;
	private LinearLayout layoutSuperClick;
	
	public TabStoreFragment() {
		myApplication = null;
		httpManager   = null;
		
		layoutCash = null;
		layoutCoupon = null;
		layoutRestaurant = null;
		layoutCafe = null;
		layoutConvenienceShop = null;
		layoutLife = null;
		layoutMovie = null;
		layoutTicket = null;
		layoutEtc = null;
		layoutSuperClick = null;
	}
	
	public static TabStoreFragment newInstance()
	{
		TabStoreFragment fragment = new TabStoreFragment();
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The application and the HTTP manager are set before inflation here. Either order
		// finishes before any click or dialog callback can arrive.
		myApplication = SuperApplication.getInstance();
		
		Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName("스토어 화면");
		tracker.send( new HitBuilders.AppViewBuilder().build() );
		
		// HTTP Request Manager
		httpManager = new HttpManager ( this.getActivity() );
		httpManager.setOnHttpCallback(this);
		
		View view = inflater.inflate(R.layout.fragment_tab_store, container, false);
		
		// Global Font
		MatrixUtil.setGlobalFont( this.getActivity(), view );
		
		// Every tile registers this fragment as its listener, and onClick tells the tiles apart by
		// view id.
		layoutCash = (LinearLayout) view.findViewById(R.id.layout_cash);
		layoutCash.setOnClickListener(this);
		layoutCoupon = (LinearLayout) view.findViewById(R.id.layout_coupon);
		layoutCoupon.setOnClickListener(this);
		layoutRestaurant = (LinearLayout) view.findViewById(R.id.layout_restaurant);
		layoutRestaurant.setOnClickListener(this);
		layoutCafe = (LinearLayout) view.findViewById(R.id.layout_cafe);
		layoutCafe.setOnClickListener(this);
		layoutConvenienceShop= (LinearLayout) view.findViewById(R.id.layout_convenience_shop);
		layoutConvenienceShop.setOnClickListener(this);
		layoutLife= (LinearLayout) view.findViewById(R.id.layout_life);
		layoutLife.setOnClickListener(this);
		layoutMovie= (LinearLayout) view.findViewById(R.id.layout_movie);
		layoutMovie.setOnClickListener(this);
		layoutTicket= (LinearLayout) view.findViewById(R.id.layout_ticket);
		layoutTicket.setOnClickListener(this);
		layoutEtc= (LinearLayout) view.findViewById(R.id.layout_etc);
		layoutEtc.setOnClickListener(this);
		layoutSuperClick = (LinearLayout) view.findViewById(R.id.layout_superclick);
		layoutSuperClick.setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.layout_cash:
			
			Intent cashInfoIntent = new Intent( getActivity(), CashChangeActivity.class );
			startActivity( cashInfoIntent );
			getActivity().overridePendingTransition(R.anim.activity_view_enter, R.anim.activity_view_leave);
			break;
			
		case R.id.layout_coupon:
			
			Intent couponInfoIntent = new Intent( getActivity(), CouponBoxActivity.class );
			startActivity( couponInfoIntent );
			getActivity().overridePendingTransition(R.anim.activity_view_enter, R.anim.activity_view_leave);
			break;
			
		// The seven shop tiles differ only in the string passed under ShopActivity.KEY_CATEGORY,
		// from "1" here up to "7" for the etc tile. Changing a value changes which category
		// ShopActivity receives.
		case R.id.layout_restaurant:
			Intent restaurantIntent = new Intent( getActivity(), ShopActivity.class );
			restaurantIntent.putExtra(ShopActivity.KEY_CATEGORY, "1");
			startActivity( restaurantIntent );
			getActivity().overridePendingTransition(R.anim.activity_view_enter, R.anim.activity_view_leave);
			break;
			
		case R.id.layout_cafe:
			Intent cafeIntent = new Intent( getActivity(), ShopActivity.class );
			cafeIntent.putExtra(ShopActivity.KEY_CATEGORY, "2");
			startActivity( cafeIntent );
			getActivity().overridePendingTransition(R.anim.activity_view_enter, R.anim.activity_view_leave);
			break;
			
		case R.id.layout_convenience_shop:
			Intent convenienceShopIntent = new Intent( getActivity(), ShopActivity.class );
			convenienceShopIntent.putExtra(ShopActivity.KEY_CATEGORY, "3");
			startActivity( convenienceShopIntent );
			getActivity().overridePendingTransition(R.anim.activity_view_enter, R.anim.activity_view_leave);
			break;	
			
		case R.id.layout_life:
			Intent lifeIntent = new Intent( getActivity(), ShopActivity.class );
			lifeIntent.putExtra(ShopActivity.KEY_CATEGORY, "4");
			startActivity( lifeIntent );
			getActivity().overridePendingTransition(R.anim.activity_view_enter, R.anim.activity_view_leave);
			break;	
		
		case R.id.layout_movie:
			Intent movieIntent = new Intent( getActivity(), ShopActivity.class );
			movieIntent.putExtra(ShopActivity.KEY_CATEGORY, "5");
			startActivity( movieIntent );
			getActivity().overridePendingTransition(R.anim.activity_view_enter, R.anim.activity_view_leave);
			break;	

		case R.id.layout_ticket:
			Intent ticketIntent = new Intent( getActivity(), ShopActivity.class );
			ticketIntent.putExtra(ShopActivity.KEY_CATEGORY, "6");
			startActivity( ticketIntent );
			getActivity().overridePendingTransition(R.anim.activity_view_enter, R.anim.activity_view_leave);
			break;	
			
		case R.id.layout_etc:
			Intent etcIntent = new Intent( getActivity(), ShopActivity.class );
			etcIntent.putExtra(ShopActivity.KEY_CATEGORY, "7");
			startActivity( etcIntent );
			getActivity().overridePendingTransition(R.anim.activity_view_enter, R.anim.activity_view_leave);
			break;	
			
		case R.id.layout_superclick :	
			// Launch failures are caught and only printed, so a problem starting this activity
			// leaves the user on the store tab with no message.
			try {	
				Intent intent = new Intent ( getActivity(), InnoCashFcfsActivity.class );
				startActivity( intent );
				getActivity().overridePendingTransition(R.anim.activity_view_enter, R.anim.activity_view_leave);
				
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			break;	
		// Reached for any clicked view id without a case above. It shows a plain OK notice, and no
		// listener is set on it here.
		default:
			
			SuperNoticeDialog noticeDialog = new SuperNoticeDialog( getActivity() );
			noticeDialog.setDialogType(SuperNoticeDialog.TYPE_OK);
			noticeDialog.setTxtTitle("오픈 준비중입니다.");
			noticeDialog.setMessage("빠른 시일 내에 찾아 뵙겠습니다.\n조금만 기다려 주세요.");
			noticeDialog.show();
			
			break;
		}
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onAttach(Context context) {
		
		super.onAttach(context);
	}
	
	@Override
	public void onDetach() {
		
		super.onDetach();
	}

	@Override
	public void onClickOk(int type) {
		
		// RETURN_MESSAGE_OK moves the host's pager to index 1, and other types do nothing. The
		// cast throws ClassCastException if the host activity is not a MainActivity.
		switch ( type ) {
		case SuperNoticeDialog.RETURN_MESSAGE_OK :
			
			// 홈화면 이동
			((MainActivity)getActivity()).getViewPager().setCurrentItem(1);
		}
	}

	@Override
	public void onClickYes(int type) {
		
		switch ( type ) {
			case MSG_BUY_SUPERCLICK :
				// Joins the registration date and the device ID with an underscore, Base64-encodes
				// the result and sends it with the member UID. The reply arrives tagged
				// REQUEST_CODE_STORE_ATTEND.
				String data = String.format("%s_%s", myApplication.readMemberRegdate(), 
						PhoneInfo.GetDeviceID(getActivity()));
				
				data = WebDataObject.buySuperClickAttend(myApplication.readMemberUid(), MatrixUtil.encodeBase64(data));
				String storeUrl = WebProtocol.getStoreUrl( getActivity() );
				
				httpManager.sendRequest(storeUrl, data, WebProtocol.REQUEST_CODE_STORE_ATTEND);
				break;
		}
	}

	@Override
	public void onClickNo(int type) {
		
	}
	
	/**
	 * Runs response handling on the thread that created the fragment, so the notice dialog can be
	 * shown. Only the attend request code is handled.
	 */
	private Handler m_Handler = new Handler() {
		
		@Override
		public void handleMessage( Message msg ) {
			
			switch ( msg.what ) {
			case WebProtocol.REQUEST_CODE_STORE_ATTEND :
				String result = msg.getData().getString("data");
				
				try {
					JSONObject json = new JSONObject ( result );					
					
					// A reply lacking return_code, title or msg throws JSONException and goes to
					// the error log instead of being shown. Success and failure replies with those
					// keys are both displayed below.
					json.getString("return_code");
					
					String returnTitle = json.getString("title");
					String returnMsg = json.getString("msg");
					
					// Turns the two-character sequence of a backslash and n in the server text
					// into a real line break, so Line1, backslash, n, Line2 shows on two lines.
					returnTitle = returnTitle.replace("\\n", "\n" );
					returnMsg = returnMsg.replace("\\n", "\n");
					
					SuperNoticeDialog noticeDialog = new SuperNoticeDialog( getActivity() );
					noticeDialog.setDialogType(SuperNoticeDialog.TYPE_OK);
					noticeDialog.setTxtTitle(returnTitle);
					noticeDialog.setMessage(returnMsg);
					noticeDialog.show();
					
				} catch ( Exception e ) {
					e.printStackTrace();
					
					myApplication.sendErrorLog(result);
				}
				break;
			}
		}
		
	};
	
	/**
	 * Forwards every response type, but m_Handler only acts on REQUEST_CODE_STORE_ATTEND and drops
	 * the rest.
	 */
	@Override
	public void onJsonResult_HTTP(String result, int type) {
		Message msg = m_Handler.obtainMessage();
		msg.what = type;
		
		Bundle bundle = new Bundle();
		bundle.putString("data", result);
		msg.setData(bundle);
		
		m_Handler.sendMessage(msg);
	}

	/**
	 * Does the same pager move as onClickOk, but without checking any type and with the same
	 * MainActivity cast requirement.
	 */
	@Override
	public void onClickSave() {
		
		// 홈화면 이동
		((MainActivity)getActivity()).getViewPager().setCurrentItem(1);
	}
}
