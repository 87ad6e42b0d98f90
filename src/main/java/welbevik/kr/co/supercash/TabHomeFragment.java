/*
 * Builds the home tab. It inflates the layout, wires its image and text views to open other
 * activities, and on each view creation starts a background lookup of the Google advertising ID.
 * When the lookup finishes, the ID is stored on the application object and mixed into a hash that
 * is sent with a cash-info request through HttpManager. The HTTP callback hands the JSON string to
 * a Handler, which parses it, fills the cash, friend and expiry views, and may show a review
 * prompt whose Yes and No answers come back through the dialog listener methods.
 */
package welbevik.kr.co.supercash;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import org.json.JSONObject;

public class TabHomeFragment extends Fragment 
									implements View.OnClickListener,
											   IHttpCallback,
											   INoticeDialogListener {

	private SuperApplication myApplication = null;
	private HttpManager      httpManager   = null;
	
	private ImageView imgEvent;
	private ImageView imgMyCash;
	private ImageView imgSuperGame;
	private ImageView imgInviteFriend;
	private ImageView imgPopup;
	
	private TextView  txtExpireCash;
	private TextView  txtMyCashLabel;
	private TextView  txtMyCash;
	private TextView  txtFriendsInviteCash;
	private TextView  txtFriendsActCash;
	
	private SuperNoticeDialog googleReviewDialog = null;
	
	/**
	 * Stays empty until GoogleAdTask delivers a result. An empty value is still appended to the
	 * hash input in requestInfoCash, but it is not written to the application.
	 */
	private String googleAdId = "";

	/**
	 * Leaves every field null or empty. The views and helpers are only assigned in onCreateView,
	 * so every other method assumes that onCreateView has already run.
	 */
	public TabHomeFragment() {
		
		myApplication = null;
		httpManager   = null;
		
		imgEvent = null;
		imgMyCash = null;
		imgSuperGame = null;
		imgInviteFriend = null;
		imgPopup = null;
		
		txtExpireCash = null;
		txtMyCashLabel = null;
		txtMyCash = null;
		txtFriendsInviteCash = null;
		txtFriendsActCash = null;
		
		googleReviewDialog = null;
		
		googleAdId = "";
	}
	
	public static TabHomeFragment newInstance()
	{
		TabHomeFragment fragment = new TabHomeFragment();
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_tab_home, container, false);
		
		// Global Font
		MatrixUtil.setGlobalFont( this.getActivity(), view );
		
		myApplication = SuperApplication.getInstance();
		
		Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName("홈화면");
		tracker.send( new HitBuilders.AppViewBuilder().build() );
		
		//----- Google Review Info Dialog -----//
		googleReviewDialog = new SuperNoticeDialog ( this.getActivity() );
		//-------------------------------------//	
		
		// HTTP Request Manager
		httpManager = new HttpManager ( this.getActivity() );
		// Registers this fragment so HttpManager reports responses through onJsonResult_HTTP.
		httpManager.setOnHttpCallback(this);
		
		imgMyCash = (ImageView) view.findViewById(R.id.imgMyCash);
		imgMyCash.setOnClickListener(this);
		imgEvent  = (ImageView) view.findViewById(R.id.imgEvent);
		imgEvent.setOnClickListener(this);
		imgSuperGame  = (ImageView) view.findViewById(R.id.imgSuperGame);
		imgSuperGame.setOnClickListener(this);
		imgPopup = (ImageView) view.findViewById(R.id.imgPopup);
		imgPopup.setOnClickListener(this);
		imgInviteFriend = (ImageView) view.findViewById(R.id.imgInviteFriend);
		imgInviteFriend.setOnClickListener(this);
		
		txtExpireCash = (TextView) view.findViewById(R.id.txtExpireCash);
		txtMyCashLabel = (TextView) view.findViewById(R.id.txtMyCashLabel);
		// The label, the amount and the cash image all share one case in onClick and lead to the
		// same detail screen.
		txtMyCashLabel.setOnClickListener(this);
		txtMyCash = (TextView) view.findViewById(R.id.txtMyCash);
		txtMyCash.setOnClickListener(this);
		Typeface tfNeo = Typeface.createFromAsset( getActivity().getAssets(), "font/NeoSans-Bold.otf" );
		txtMyCash.setTypeface(tfNeo);
		
		txtFriendsInviteCash = (TextView) view.findViewById( R.id.txtFriendsInviteCash);
		txtFriendsActCash = (TextView)view.findViewById(R.id.txtFriendsActCash);
		
		// 내 캐시 밑줄 표시.
		txtMyCashLabel.setPaintFlags( txtMyCashLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG );
		
		// Runs on every onCreateView, so recreating the view fetches the ad ID and requests cash
		// info again. The view fields above must be assigned first because the response handler
		// writes to them.
		new GoogleAdTask().execute();
		
		return view;
	}
	
	/**
	 * Fetches the advertising ID off the main thread, since getAdvertisingIdInfo blocks. Any of
	 * the three caught failures, or a null info object, leaves the result as the empty string.
	 */
	private class GoogleAdTask extends AsyncTask<String, Integer, String> {
		
		@Override
		protected String doInBackground(String... arg0) {
				
			String adid = "";
			
			try {
				AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo( getActivity() );
				if (adInfo != null) {
					adid = adInfo.getId();
				}
			} catch (IOException e) {
				// Unrecoverable error connecting to Google Play services.
				e.printStackTrace();
			} catch (GooglePlayServicesNotAvailableException e) {
				// Google Play services is not available entirely.
				e.printStackTrace();
			} catch (GooglePlayServicesRepairableException e) {
				e.printStackTrace();
			}
			
			return adid;			
		}
		
		/**
		 * onPostExecute runs on the main thread, so the follow-up request and the later view
		 * updates start from there.
		 */
		@Override
		protected void onPostExecute(String adid) {
			
			invokeGoogleAdvertiseId(adid);
		}		
	}
	
	/**
	 * Saves a non-empty ID and then always sends the cash-info request. A failed lookup therefore
	 * still produces a request, with only the date characters in its hash input.
	 */
	public void invokeGoogleAdvertiseId(String adid) {
		
		googleAdId = adid;
		
		if ( googleAdId.length() > 0 ) {
			myApplication.writeGoogleAdId(googleAdId);
		}
		
		requestInfoCash();
	}
	
	@Override
	public void onClick(View v) {
		
		
		switch( v.getId() ) {
		case R.id.imgMyCash:
		case R.id.txtMyCashLabel:
		case R.id.txtMyCash:
	
			Intent detailIntent = new Intent( getActivity(), CashDetailActivity.class );
			startActivity( detailIntent );
			getActivity().overridePendingTransition(R.anim.activity_view_enter, R.anim.activity_view_leave);
			break;
			
		case R.id.imgEvent:
			Intent eventIntent = new Intent ( getActivity(), EventAdActivity.class );
			startActivity ( eventIntent );
			getActivity().overridePendingTransition(R.anim.activity_view_enter, R.anim.activity_view_leave);
			break;
			
		case R.id.imgSuperGame:
			Intent gameIntent = new Intent ( getActivity(), SuperGameActivity.class );
			startActivity( gameIntent );
			break;
			
		case R.id.imgPopup:
			Intent popupIntent = new Intent ( getActivity(), PopupInfoActivity.class );
			startActivity( popupIntent );
			getActivity().overridePendingTransition(R.anim.activity_view_enter, R.anim.activity_view_leave);
			break;
			
		case R.id.imgInviteFriend:
			Intent inviteIntent = new Intent ( getActivity(), InviteFriendActivity.class );
			startActivity( inviteIntent );
			getActivity().overridePendingTransition(R.anim.activity_view_enter, R.anim.activity_view_leave);
			break;
		}
	}
	
	/**
	 * Builds the hash input from the characters at indexes 6, 9, 12, 15 and 18 of the stored
	 * registration date, followed by the ad ID, and sends its MD5 with the member UID. The date
	 * string must have at least 19 characters or charAt throws StringIndexOutOfBoundsException.
	 * For example, with a date d and an ID x, the input is d[6]d[9]d[12]d[15]d[18] followed by x.
	 */
	public void requestInfoCash() {
		String regdate  = myApplication.readMemberRegdate();
		String dataOrgin = String.format("%c%c%c%c%c%s", 
				regdate.charAt(6), regdate.charAt(9), regdate.charAt(12), regdate.charAt(15), regdate.charAt(18),
				googleAdId);
		
		String data = WebDataObject.infoCash ( myApplication.readMemberUid(),				                               
				   							   MatrixUtil.getMd5Hash( dataOrgin ) );
		
		String memberUrl = WebProtocol.getMemberUrl( getActivity() );
		// The reply returns through onJsonResult_HTTP tagged REQUEST_CODE_MEMBER_INFO_CASH, the
		// only code m_Handler acts on.
		httpManager.sendRequest( memberUrl, data, WebProtocol.REQUEST_CODE_MEMBER_INFO_CASH );
	}
	
	/**
	 * Receives the responses that onJsonResult_HTTP posts, then parses them and updates the views.
	 * A message with any other request code is ignored.
	 */
	private Handler m_Handler = new Handler() {
		
		@Override
		public void handleMessage( Message msg ) {
			
			switch ( msg.what ) {
			case WebProtocol.REQUEST_CODE_MEMBER_INFO_CASH :
				
				String result = msg.getData().getString("data");
				
				try {
					JSONObject json = new JSONObject ( result );
					
					// A return code other than success leaves every view unchanged and logs
					// nothing.
					if ( json.getString("return_code").equals(WebProtocol.RETURN_CODE_SUCCESS) ) {
						
						INoticeDialogListener listener = TabHomeFragment.this;
						
						String cash      = json.getString("cash");
						String friendCnt = json.getString("friend_count");
						String friendCash= json.getString("friend_cash");
						String actCash   = json.getString("fact_cash");
						String expireCash = null;
						// A missing or JSON-null review_flag counts as Y, so the review prompt
						// appears only when the server explicitly sends N.
						String review = "Y";
						if( !json.isNull("review_flag") ){
							review = json.getString( "review_flag" );
						}
						
						// INVISIBLE rather than GONE keeps the expiry line's space in the layout.
						if ( json.isNull("expire_memo") ) {
							txtExpireCash.setVisibility(View.INVISIBLE);
						} else {
							expireCash = json.getString("expire_memo");
							
							txtExpireCash.setVisibility(View.VISIBLE);
							txtExpireCash.setText( expireCash );
						}
						
						// The raw string is stored, while the display value is parsed to a float
						// and formatted with grouping and one decimal. For example, "1234.56"
						// shows as 1,234.6 in a comma-grouping locale. A non-numeric value throws
						// here, after the expiry text has already changed, and lands in the catch.
						txtMyCash.setText( String.format("%,.1f", Float.valueOf(cash)) );
						myApplication.writeMyCash(cash);
						
						// Example: friend_count "3" and friend_cash "300" produce 3명/300.
						txtFriendsInviteCash.setText( String.format("%s명/%s", friendCnt, friendCash) );
						
						txtFriendsActCash.setText( actCash );
						
						// The isShowing check stops a second response from re-showing the same
						// dialog instance while it is open. The dont-again flag is set in
						// onClickNo.
						if( review.equals("N") && 
							!myApplication.readGoogleReviewDontAgain() && !googleReviewDialog.isShowing() ) {
							
							googleReviewDialog.setDialogType(SuperNoticeDialog.TYPE_CONFIRM);
							googleReviewDialog.setReturnType(SuperNoticeDialog.RETURN_GOOGLE_REVIEW);
							googleReviewDialog.setOnNoticeListener(listener);
							googleReviewDialog.setTxtTitle("구글 리뷰 쓰고 100캐시 받자");
							googleReviewDialog.setMessage("구글 플레이에 간단한 리뷰를 작성하시면\n100캐시를 적립해드립니다.");
							googleReviewDialog.setConfirmNoText("다시 보지 않기");
							googleReviewDialog.setConfirmYesText("확인");								
							googleReviewDialog.setCanceledOnTouchOutside(false);
							googleReviewDialog.show();
						}
					}
				} catch ( Exception e ) {
					// Any parse or missing-key error sends the raw response body to the error log.
					// Views updated before the failure keep their new values.
					e.printStackTrace();
					
					myApplication.sendErrorLog(result);
				}
				break;
			}
		}
		
	};
	
	/**
	 * May be called off the main thread, so the result is copied into a Message bundle under the
	 * key data and handled by m_Handler, where views can be touched.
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
	
	@Override
	public void onStart() {
		
		super.onStart();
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
		
	}

	/**
	 * Only the review dialog's return type is handled. Yes opens the review screen without setting
	 * the dont-again flag, so the prompt can appear again on a later N response.
	 */
	@Override
	public void onClickYes(int type) {
		switch ( type ) {
		case SuperNoticeDialog.RETURN_GOOGLE_REVIEW :
			Intent intent = new Intent( getActivity(), GoogleReviewActivity.class ); 
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activity_view_enter, R.anim.activity_view_leave);
			break;
		}
	}

	@Override
	public void onClickNo(int type) {
		// No on the review prompt stores the dont-again flag, which the handler checks before
		// showing the prompt again.
		switch ( type ) {
		case SuperNoticeDialog.RETURN_GOOGLE_REVIEW :
			myApplication.writeGoogleReviewDontAgain(true);
			break;
		}
	}

	@Override
	public void onClickSave() {
	
	}
}
