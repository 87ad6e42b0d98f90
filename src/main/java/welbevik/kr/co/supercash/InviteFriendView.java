/*
 * Invite-friend panel that fetches invite text, link, image and referrer from the member server
 * when it is built, then offers them through KakaoTalk sharing and clipboard copies. The reply
 * arrives in onJsonResult_HTTP and is handed to m_Handler, which stores the four values in fields
 * that onClick reads later. Clicks, back presses and dialog confirmations are reported to the host
 * through the IPopupListener given to setOnPopListener. When the host is an InviteFriendActivity,
 * copy results appear in a SuperNoticeDialog whose OK returns through onClickOk; otherwise a toast
 * is shown instead.
 */
package welbevik.kr.co.supercash;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.kakao.kakaolink.AppActionBuilder;
import com.kakao.kakaolink.KakaoLink;
import com.kakao.kakaolink.KakaoTalkLinkMessageBuilder;
import com.kakao.kakaolink.internal.AppActionInfo;

import org.json.JSONObject;

public class InviteFriendView extends RelativeLayout
	implements  View.OnClickListener,
				IHttpCallback,
                INoticeDialogListener {
	
	private Context context = null;
	private SuperApplication myApplication = null;
	private HttpManager httpManager = null;
	
	private IPopupListener listener = null;
	
	private ImageButton btnClose = null;
	private ImageView imgKaKao = null;
	private ImageView imgLine = null;
	private ImageView imgText = null;
	private ImageView imgUrl = null;
	
	/**
	 * The four invite fields start empty and are filled only by a successful reply; clicks made
	 * before then share and copy empty strings.
	 */
	private String inviteContents = "";
	private String inviteUrl = "";
	private String inviteImageUrl = "";
	private String inviteReffer = "";

    /**
     * Id of the last clicked view, kept so onClickOk can tell the listener which copy button
     * opened the dialog.
     */
    private int clickResourceId = 0;
	
	public InviteFriendView(Context context) {
		super(context);
		this.context = context;
		
		myApplication = SuperApplication.getInstance();
		Tracker mTracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName("친구초대");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		httpManager = new HttpManager(context);
		httpManager.setOnHttpCallback(this);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflating with this as root attaches the layout's children to the view, so the
		// findViewById calls on this find them.
		View v = inflater.inflate(R.layout.view_invite_frient, this);
		
		MatrixUtil.setGlobalFont(context, v);
		
		btnClose = (ImageButton) v.findViewById(R.id.ibtn_ivfv_close);
		btnClose.setOnClickListener(this);
		
		imgKaKao = (ImageView) findViewById(R.id.img_ivfv_kakao);
		imgKaKao.setOnClickListener(this);
		
		imgLine = (ImageView) findViewById(R.id.img_ivfv_line);
		imgLine.setOnClickListener(this);
		
		imgText = (ImageView) findViewById(R.id.img_ivfv_text);
		imgText.setOnClickListener(this);
		
		imgUrl = (ImageView) findViewById(R.id.img_ivfv_url);
		imgUrl.setOnClickListener(this);
		
		// The reply is handled on m_Handler and only updates fields, so it does not need the
		// listener, which the host sets after construction.
		StringBuilder sbRequest = new StringBuilder();
		sbRequest.append(WebDataObject.inviteFriend(myApplication.readMemberUid()));
		httpManager.sendRequest(WebProtocol.getMemberUrl(context), sbRequest.toString(), WebProtocol.REQUEST_CODE_MEMBER_INVITE_FRIEND);
	}

	public void setOnPopListener(IPopupListener listener) {
		this.listener = listener;
	}

	/**
	 * Moves the raw reply onto m_Handler as a message tagged with the request id, so the fields
	 * are written on the handler's thread.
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
	
	private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			switch( msg.what ) {
			case WebProtocol.REQUEST_CODE_MEMBER_INVITE_FRIEND:
				String szData = msg.getData().getString("data");
				
				try {
					JSONObject resultJSON = new JSONObject(szData);
					
					String retCode = resultJSON.getString("return_code");
					// On a failure code the fields keep their previous values; a missing key or
					// unparsable text lands in the catch, which sends the raw reply as an error
					// log.
					if (retCode.equals(WebProtocol.RETURN_CODE_SUCCESS)) {
						String contents = resultJSON.getString("contents");
						String contentsUrl = resultJSON.getString("invite_url");
						String imageUrl = resultJSON.getString("image");
						String refferUrl = resultJSON.getString("referrer");
						
						inviteContents = contents;
						inviteUrl = contentsUrl;
						inviteImageUrl = imageUrl;
						inviteReffer = refferUrl;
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
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Dispatch covers both the down and up events of the back key; the listener is called on
		// the up event alone, once per press. The event is still passed on afterward.
		switch( event.getKeyCode() ) {
		case KeyEvent.KEYCODE_BACK:
			if (listener != null && event.getAction() == KeyEvent.ACTION_UP) {
				listener.onPopupBackpress(InviteFriendView.class);
			}
			break;
		}
		
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
        clickResourceId = v.getId();

		switch (v.getId()) {
		case R.id.img_ivfv_kakao:
			try {
				AppActionBuilder builder = new AppActionBuilder();
				builder.setUrl(inviteUrl);
				
				// The referrer is passed as the Android execution parameter of the app button, in
				// the form referrer=<value>.
				String urlForAndroid = String.format("referrer=%s", inviteReffer);
				AppActionInfo androidActionInfo = new AppActionInfo(AppActionInfo.ACTION_INFO_OS.ANDROID,
						AppActionBuilder.DEVICE_TYPE.PHONE, "", urlForAndroid);
				builder.addActionInfo(androidActionInfo);
					
				KakaoLink kakaoLink = KakaoLink.getKakaoLink(context);
				KakaoTalkLinkMessageBuilder kakaotalkBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();

				kakaotalkBuilder.addText(inviteContents);
				kakaotalkBuilder.addAppButton("슈퍼캐시 설치하기", builder.build());

				// The image is attached at 400 by 210 only when the reply gave a non-empty image
				// URL.
				if (inviteImageUrl.length() > 0) {
					kakaotalkBuilder.addImage(inviteImageUrl, 400, 210);
				}
				
				kakaoLink.sendMessage(kakaotalkBuilder, context);
				
				// The listener hears of the Kakao click only after sendMessage returns without
				// throwing; an exception skips the report.
				if (listener != null) {
					listener.onPopupClick(InviteFriendView.class, v.getId());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.img_ivfv_line:
			// The Line button only shows a not-ready toast and reports nothing to the listener.
			Toast.makeText(context, "준비 중입니다", Toast.LENGTH_SHORT).show();
			break;
		case R.id.img_ivfv_text:
			try {
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("label", inviteContents);
				clipboard.setPrimaryClip(clip);
				
				String toastMsg = "친구 초대 메세지가 클립보드에 복사되었습니다";
                // Exact class match: a subclass of InviteFriendActivity, or any other host, gets
                // the toast and no onClickOk report.
                if(context.getClass().equals(InviteFriendActivity.class)) {
                    SuperNoticeDialog dialog = new SuperNoticeDialog(context);
                    dialog.setDialogType(SuperNoticeDialog.TYPE_OK);
                    // RETURN_MESSAGE_OK is the return type handled in onClickOk.
                    dialog.setReturnType(SuperNoticeDialog.RETURN_MESSAGE_OK);
                    dialog.setOnNoticeListener(this);

                    dialog.setTxtTitle("친구초대");
                    dialog.setMessage(toastMsg);
                    dialog.show();
                } else {
                    Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		case R.id.img_ivfv_url:
			try {
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("label", inviteUrl);
				clipboard.setPrimaryClip(clip);
				
				String toastMsg = "친구 초대 url이 클립보드에 복사되었습니다";
                // Same dialog-or-toast choice as the text copy, with the invite URL as the clip
                // content.
                if(context.getClass().equals(InviteFriendActivity.class)) {
                    SuperNoticeDialog dialog = new SuperNoticeDialog(context);
                    dialog.setDialogType(SuperNoticeDialog.TYPE_OK);
                    dialog.setReturnType(SuperNoticeDialog.RETURN_MESSAGE_OK);
                    dialog.setOnNoticeListener(this);

                    dialog.setTxtTitle("친구초대");
                    dialog.setMessage(toastMsg);
                    dialog.show();
                } else {
                    Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		// Of the views registered here, only the close button lands in this case, and the host
		// uses its id to close the screen.
		default:
			if (listener != null) {
				listener.onPopupClick(InviteFriendView.class, v.getId());
			}
			break;
		}
	}

    /**
     * Called when the OK of a copy dialog is pressed; it reports the copy button's id saved in
     * clickResourceId, so the host learns of the copy only after it is confirmed.
     */
    @Override
    public void onClickOk(int returnType) {
        switch (returnType) {
            case SuperNoticeDialog.RETURN_MESSAGE_OK:
                if (listener != null) {
                    listener.onPopupClick(InviteFriendView.class, clickResourceId);
                }

                break;
        }
    }

    @Override
    public void onClickYes(int returnType) {

    }

    @Override
    public void onClickNo(int returnType) {

    }

    @Override
    public void onClickSave() {

    }
}
