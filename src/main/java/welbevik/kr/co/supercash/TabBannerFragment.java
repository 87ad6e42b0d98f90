/*
 * Shows a PopupHomeView inside a container layout and reacts to the popup's callbacks, opening
 * screens or sending ball requests through HttpManager. The popup reports the save state, title
 * and message through onPopupSaveCashHistory, and onPopupClick reads that state to pick between
 * sending a numbered superBallPopup request and showing a confirmation dialog. So a ball tap only
 * reaches the server after a save report with ballSave true. HTTP responses come back through
 * onJsonResult_HTTP and are reposted to m_Handler. requestList swaps in a fresh popup view behind
 * a short loading dialog.
 */
package welbevik.kr.co.supercash;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TabBannerFragment extends Fragment implements View.OnClickListener, IHttpCallback, INoticeDialogListener, IPopupListener{

	/**
	 * Set in onCreateView; onPopupClick and onPopupADClick depend on it, so they need the view to
	 * have been created first.
	 */
	private SuperApplication myApplication = null ;
	/**
	 * Created with this fragment as callback, so every response arrives in onJsonResult_HTTP with
	 * the request code as cmd.
	 */
	private HttpManager httpManager = null ;
	
	private RelativeLayout layoutContainer = null ;
	/**
	 * Replaced by each requestList call; the field always points at the instance currently added
	 * to layoutContainer.
	 */
	private PopupHomeView popupHomeView = null ;
	
	/**
	 * Written only by onPopupSaveCashHistory; it decides whether a ball tap sends a request and
	 * whether onPopupClick rebuilds the view afterwards.
	 */
	private boolean isSaved = false ;
	/**
	 * Empty until the popup reports a save state, so a confirm dialog shown before that has a
	 * blank title and message.
	 */
	private String ballMoveTitle = "" ;
	private String ballMoveMsg = "" ;
	
	/**
	 * Created lazily on first use and reused afterwards.
	 */
	private ProgressDialog progressDialog = null ;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, so
	 * messages and the delayed dismiss run there, whatever thread delivers the HTTP result.
	 */
	private Handler m_Handler = new Handler(){
		
		public void handleMessage(Message msg){
			switch(msg.what){
			
			}
		}
	}; 
	
	public static TabBannerFragment newInstance(){
		
		TabBannerFragment fragment = new TabBannerFragment() ;
		
		return fragment ;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		// The analytics screen hit is sent on every view creation, including recreation after
		// returning to the tab.
		myApplication = SuperApplication.getInstance() ;
		Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
	    tracker.setScreenName("배너-슈퍼볼 화면");
	    tracker.send(new HitBuilders.AppViewBuilder().build());
		httpManager = new HttpManager(getActivity());
		httpManager.setOnHttpCallback(this);
		
		// attachToRoot is false because the fragment framework adds the returned view to container
		// itself.
		View view = inflater.inflate(R.layout.fragment_tab_banner, container, false);
		
		popupHomeView = new PopupHomeView(getActivity());
		popupHomeView.setOnPopListener(this);
		popupHomeView.setSuperClickVisible(false);
		
		layoutContainer = (RelativeLayout) view.findViewById(R.id.layoutContainer);
		layoutContainer.addView(popupHomeView);
		
		return view;
	}
	
	/**
	 * Each call puts a new PopupHomeView in layoutContainer in place of the previous one. If this
	 * runs before onCreateView, layoutContainer is null and the exception is only printed.
	 */
	public void requestList(){
		try{
			createLoadingDialog();
			
			layoutContainer.removeView(popupHomeView);
			popupHomeView = new PopupHomeView(getActivity());
			popupHomeView.setOnPopListener(this);
			popupHomeView.setSuperClickVisible(false);
			layoutContainer.addView(popupHomeView);
		
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the dialog for a fixed 500 ms, not for the length of any request. A call at 0 ms shows
	 * it and schedules the dismiss at 500 ms; a call at 200 ms finds it showing and schedules
	 * nothing, so it still closes at 500 ms.
	 */
	protected void createLoadingDialog() {
        if (progressDialog == null) {
        	progressDialog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        	progressDialog.setIndeterminate(true);
        	progressDialog.setCancelable(false);
        	progressDialog.setCanceledOnTouchOutside(false);
        }
        
        if(!progressDialog.isShowing()){
        	progressDialog.show();
        	m_Handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(progressDialog.isShowing())
						progressDialog.dismiss();
				}
			}, 500);
        }	
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		}
	}

   	/**
   	 * Packs the response into a Message with what set to cmd and the raw JSON under the "data"
   	 * key, handing it to m_Handler's thread.
   	 */
   	@Override
	public void onJsonResult_HTTP(String json, int cmd) {
		
		Message msg = m_Handler.obtainMessage();
		msg.what = cmd;
		Bundle bundle = new Bundle();
		bundle.putString("data", json);
		msg.setData(bundle);
		m_Handler.sendMessage(msg);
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
	public void onClickOk(int dialog_id) {
	}

	@Override
	public void onClickYes(int dialog_id) {
	}

	@Override
	public void onClickNo(int dialog_id) {
	}

	@Override
	public void onClickSave() {

	} 
	
	/**
	 * Uses the title and message from the last onPopupSaveCashHistory call.
	 */
	protected void createConfirmView(){
		SuperNoticeDialog dialog = new SuperNoticeDialog(getActivity());
		dialog.setDialogType(SuperNoticeDialog.TYPE_OK);
		dialog.setTxtTitle(ballMoveTitle);
		dialog.setMessage(ballMoveMsg);
		dialog.show();
	}
	
	/**
	 * Each of the ten ball cases differs only in the index string it sends. For example, order
	 * 2131690004 sends "1" and 2131690022 sends "10". Any order value without a case does nothing
	 * here, though the finally block still runs.
	 */
	@Override
	public void onPopupClick(Class<?> classFrom, int order) {
		try{
			switch(order){
				case 2131689784:
					Intent i = new Intent(getActivity(), WebActivity.class);
					i.putExtra(WebActivity.KEY_TITLE, "이용방법");
					i.putExtra(WebActivity.KEY_URL, "http://help.example/guide/usage");
					// The new-task flag is added here, while the activity starts from
					// onPopupADClick's "A" branch go without it.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					
					break;
				case 2131690004:
					if(isSaved){
						// The request body holds the member uid and the ball index. The reply
						// returns through onJsonResult_HTTP with REQUEST_CODE_POPUP_SUPERBALL as
						// cmd.
						String request = WebDataObject.superBallPopup(myApplication.readMemberUid(), "1");
						httpManager.sendRequest(WebProtocol.getPopupUrl(getActivity()), request, WebProtocol.REQUEST_CODE_POPUP_SUPERBALL);
					}else{
						createConfirmView();
					}
					break;
				case 2131690006:
					if(isSaved){
						String request = WebDataObject.superBallPopup(myApplication.readMemberUid(), "2");
						httpManager.sendRequest(WebProtocol.getPopupUrl(getActivity()), request, WebProtocol.REQUEST_CODE_POPUP_SUPERBALL);
					}else{
						createConfirmView();
					}
					break;
				case 2131690008:
					if(isSaved){
						String request = WebDataObject.superBallPopup(myApplication.readMemberUid(), "3");
						httpManager.sendRequest(WebProtocol.getPopupUrl(getActivity()), request, WebProtocol.REQUEST_CODE_POPUP_SUPERBALL);
					}else{
						createConfirmView();
					}
					break;
				case 2131690010:
					if(isSaved){
						String request = WebDataObject.superBallPopup(myApplication.readMemberUid(), "4");
						httpManager.sendRequest(WebProtocol.getPopupUrl(getActivity()), request, WebProtocol.REQUEST_CODE_POPUP_SUPERBALL);
					}else{
						createConfirmView();
					}
					break;
				case 2131690012:
					if(isSaved){
						String request = WebDataObject.superBallPopup(myApplication.readMemberUid(), "5");
						httpManager.sendRequest(WebProtocol.getPopupUrl(getActivity()), request, WebProtocol.REQUEST_CODE_POPUP_SUPERBALL);
					}else{
						createConfirmView();
					}
					break;
				case 2131690014:
					if(isSaved){
						String request = WebDataObject.superBallPopup(myApplication.readMemberUid(), "6");
						httpManager.sendRequest(WebProtocol.getPopupUrl(getActivity()), request, WebProtocol.REQUEST_CODE_POPUP_SUPERBALL);
					}else{
						createConfirmView();
					}
					break;
				case 2131690016:
					if(isSaved){
						String request = WebDataObject.superBallPopup(myApplication.readMemberUid(), "7");
						httpManager.sendRequest(WebProtocol.getPopupUrl(getActivity()), request, WebProtocol.REQUEST_CODE_POPUP_SUPERBALL);
					}else{
						createConfirmView();
					}
					break;
				case 2131690018:
					if(isSaved){
						String request = WebDataObject.superBallPopup(myApplication.readMemberUid(), "8");
						httpManager.sendRequest(WebProtocol.getPopupUrl(getActivity()), request, WebProtocol.REQUEST_CODE_POPUP_SUPERBALL);
					}else{
						createConfirmView();
					}
					break;
				case 2131690020:
					if(isSaved){
						String request = WebDataObject.superBallPopup(myApplication.readMemberUid(), "9");
						httpManager.sendRequest(WebProtocol.getPopupUrl(getActivity()), request, WebProtocol.REQUEST_CODE_POPUP_SUPERBALL);
					}else{
						createConfirmView();
					}
					break;
				case 2131690022:
					if(isSaved){
						String request = WebDataObject.superBallPopup(myApplication.readMemberUid(), "10");
						httpManager.sendRequest(WebProtocol.getPopupUrl(getActivity()), request, WebProtocol.REQUEST_CODE_POPUP_SUPERBALL);
					}else{
						createConfirmView();
					}
					break;
			}	
		} catch (Exception e){
			// Failures such as a missing activity are only printed, and the finally block still
			// runs.
			e.printStackTrace();
		} finally{
			// rebuild the ball view whenever the balls are already saved
			if(isSaved)
				requestList();
		}
	}

	/**
	 * ad_type "A" maps ad_move to a screen in this app, and "L" launches a save or invite screen
	 * as a new task. Other types are ignored. If ad_move is not an integer, the
	 * NumberFormatException is caught and printed, and nothing opens.
	 */
	@Override
	public void onPopupADClick(Class<?> classFrom, String ad_type, String ad_move) {
		try{
			if(ad_type.equals("A")){
				int execApp = Integer.valueOf(ad_move);
				switch(execApp){
					case SuperApplication.EXEC_APP_EVENT:
						Intent eventIntent = new Intent(getActivity(), EventAdActivity.class);
						startActivity(eventIntent);	
						getActivity().overridePendingTransition(R.anim.from_right_enter, R.anim.from_left_exit);
						break;
					// The cast assumes the host is MainActivity. Under any other host the
					// ClassCastException lands in the catch below.
					case SuperApplication.EXEC_APP_SAVE_1:
						((MainActivity)getActivity()).getViewPager().setCurrentItem(2);
						break;
					case SuperApplication.EXEC_APP_GAME_CLICK:
						Intent superClickIntent = new Intent(getActivity(), SuperClickActivity.class);
						startActivity(superClickIntent);	
						getActivity().overridePendingTransition(R.anim.from_right_enter, R.anim.from_left_exit);
						break;
					case SuperApplication.EXEC_APP_GAME_PICK:
						Intent pickBoardIntent = new Intent(getActivity(), PickBoardActivity.class);
						startActivity(pickBoardIntent);	
						getActivity().overridePendingTransition(R.anim.from_right_enter, R.anim.from_left_exit);
						break;
					case SuperApplication.EXEC_APP_GAME_LIST:
						Intent gameIntent = new Intent(getActivity(), SuperGameActivity.class);
						startActivity(gameIntent);	
						break;
				}	
					
				// Runs after every "A" ad, even when ad_move matched no case, writing
				// EXEC_APP_NONE through writeExecActivity.
				myApplication.writeExecActivity(String.valueOf(SuperApplication.EXEC_APP_NONE));	
			}else if(ad_type.equals("L")){ 
				// ad_move is parsed again in each comparison, so a bad value throws before either
				// screen opens.
				if(Integer.valueOf(ad_move)==SuperApplication.EXEC_APP_SAVE_1){
					Intent intent = new Intent(getActivity(), PopupSaveActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);	
				}else if(Integer.valueOf(ad_move)==SuperApplication.EXEC_APP_INVITE_FRIEND){
					Intent intent = new Intent(getActivity(), InviteFriendActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);	
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPopupBackpress(Class<?> classFrom) {
	}

	/**
	 * Only stores the state. The next onPopupClick reads it, and no view is refreshed here.
	 */
	@Override
	public void onPopupSaveCashHistory(Class<?> classfrom, boolean ballSave, String ballName, String ballIntro) {
		isSaved = ballSave ;
		ballMoveTitle = ballName ;
		ballMoveMsg = ballIntro ;
	}
}
