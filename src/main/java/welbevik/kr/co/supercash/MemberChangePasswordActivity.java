/*
 * Changes the member's password. Submit checks the three fields in order, then sends the uid, the
 * current password and the new one through HttpManager. The reply passes through onJsonResult_HTTP
 * to m_Handler, which on success stores the returned uid and saves the login as type 'N' with the
 * new password, or shows the server's "msg" on failure. Members of type 'K' or 'F' instead get a
 * notice on opening that no password is set, and its OK closes the screen.
 */
package welbevik.kr.co.supercash;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;

public class MemberChangePasswordActivity extends BaseFontActivity implements View.OnClickListener, IHttpCallback, INoticeDialogListener {

	/**
	 * Application singleton supplying the member type, uid and ID and storing the login after a
	 * successful change.
	 */
	private SuperApplication	myApplication	= null;
	private HttpManager			httpManager		= null;

	private ImageButton			btnBack			= null;

	/**
	 * The current password is checked for emptiness both when the new-password field changes focus
	 * and again on submit.
	 */
	private EditText			edtCurrentPw	= null;
	private EditText			edtUserPw		= null;
	private EditText			edtUserPwConfirm	= null;

	private Button				btnSummit		= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);

		myApplication = SuperApplication.getInstance();
		// Google Analytics
		Tracker t = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		t.setScreenName("비밀번호 변경");
		t.send(new HitBuilders.AppViewBuilder().build());

		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);

		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		edtCurrentPw = (EditText) findViewById(R.id.edt_Password);
		// The option string is passed as-is to the input method as a hint to start in English
		// mode. A keyboard that does not know it ignores it.
		edtCurrentPw.setPrivateImeOptions("defaultInputmode=english;");

		edtUserPw = (EditText) findViewById(R.id.edt_user_password);
		edtUserPw.setPrivateImeOptions("defaultInputmode=english;");
		edtUserPw.setOnFocusChangeListener(pwFocusListener);

		edtUserPwConfirm = (EditText) findViewById(R.id.edt_user_password_confirm);
		edtUserPwConfirm.setPrivateImeOptions("defaultInputmode=english;");

		btnSummit = (Button) findViewById(R.id.btn_summit);
		btnSummit.setOnClickListener(this);

		// 카카오 또는 페이스북으로 로그인한 경우.
		String loginType = myApplication.readMemberType();
		// The social-login notice cannot be dismissed by back or an outside touch. Its OK, set to
		// RETURN_MESSAGE_OK with this listener, reaches onClickOk and closes the screen, so these
		// members never use the form.
		if (loginType.equals("K")) {
			SuperNoticeDialog dialog = new SuperNoticeDialog(this);
			dialog.setDialogType(SuperNoticeDialog.TYPE_OK);
			dialog.setOnNoticeListener(this);
			dialog.setReturnType(SuperNoticeDialog.RETURN_MESSAGE_OK);
			dialog.setTxtTitle("비밀번호 변경");
			dialog.setMessage("카카오톡으로 가입되었습니다.\n설정된 비밀번호가 없습니다.");
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} else if (loginType.equals("F")) {
			SuperNoticeDialog dialog = new SuperNoticeDialog(this);
			dialog.setDialogType(SuperNoticeDialog.TYPE_OK);
			dialog.setOnNoticeListener(this);
			dialog.setReturnType(SuperNoticeDialog.RETURN_MESSAGE_OK);
			dialog.setTxtTitle("비밀번호 변경");
			dialog.setMessage("페이스북으로 가입되었습니다.\n설정된 비밀번호가 없습니다.");
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	/**
	 * Fires on both focus gain and focus loss of the new-password field. It only shows a reminder
	 * and never blocks typing.
	 */
	private View.OnFocusChangeListener	pwFocusListener	= new View.OnFocusChangeListener() {

														@Override
														public void onFocusChange(View v, boolean hasFocus) {
															String currentPw = edtCurrentPw.getText().toString();
															if (currentPw.length() == 0) {
																Toast.makeText(MemberChangePasswordActivity.this, "현재 비밀번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
															}
														}
													};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.none, R.anim.slide_to_left);
			break;

		case R.id.btn_summit:
			// Each check that fails shows a toast and leaves the switch with break, so no request
			// is sent until all three pass.
			String currentPw = edtCurrentPw.getText().toString();
			if (currentPw.length() == 0) {
				Toast.makeText(this, "현재 비밀번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
				break;
			}

			String userPW = edtUserPw.getText().toString();
			// Counts characters only: "abc" (3) is rejected and "abcd" (4) passes. No upper limit
			// or character rule is applied here.
			if (userPW.length() < 4) {
				Toast.makeText(this, "비밀번호를 4자리 이상 입력해주세요.", Toast.LENGTH_SHORT).show();
				break;
			}

			String userPWConfirm = edtUserPwConfirm.getText().toString();
			// The confirmation must match exactly, including case.
			if (!userPW.equals(userPWConfirm)) {
				Toast.makeText(this, "비밀번호와 비밀번호확인이 일치하지 않습니다.", Toast.LENGTH_SHORT).show();
				break;
			}

			String request = WebDataObject.changePassword(myApplication.readMemberUid(), currentPw, userPW);
			httpManager.sendRequest(WebProtocol.getMemberUrl(this), request, WebProtocol.REQUEST_CODE_MEMBER_CHANGE_PW);
			break;
		}
	}

	@Override
	public void onJsonResult_HTTP(String message, int type) {
		Message msg = m_Handler.obtainMessage();
		msg.what = type;
		Bundle bun = new Bundle();
		bun.putString("data", message);
		msg.setData(bun);
		m_Handler.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	private Handler	m_Handler	= new Handler() {
									@Override
									public void handleMessage(final Message msg) {
										String res = null;
										switch (msg.what) {
										case WebProtocol.REQUEST_CODE_MEMBER_CHANGE_PW:
										res = msg.getData().getString("data");
										try {
											JSONObject object = new JSONObject(res);

											String returnCode = object.getString("return_code");
											if (returnCode.equals(WebProtocol.RETURN_CODE_SUCCESS)) {

												// The server's uid replaces the stored one. The
												// saved password is read from edtUserPw when the
												// reply arrives, not when the request was sent.
												String uid = object.getString("uid");
												myApplication.writeMemberUid(uid);
												myApplication.writeMemberShip("N", myApplication.readMemberID(), edtUserPw.getText().toString());

												String doneMsg = "변경 되었습니다.";
												// This notice sets no listener or return type,
												// unlike the social-login notices.
												SuperNoticeDialog dialog = new SuperNoticeDialog(MemberChangePasswordActivity.this);
												dialog.setDialogType(SuperNoticeDialog.TYPE_OK);
												dialog.setTxtTitle("비밀번호 변경");
												dialog.setMessage(doneMsg);
												dialog.show();

											} else {
												// Failure text appears only when the reply carries a
												// non-null "msg". Otherwise nothing is shown.
												if (!object.isNull("msg")) {
													String returnMsg = object.getString("msg");
													SuperNoticeDialog dialog = new SuperNoticeDialog(MemberChangePasswordActivity.this);
													dialog.setDialogType(SuperNoticeDialog.TYPE_OK);
													dialog.setTxtTitle("비밀번호 변경");
													dialog.setMessage(returnMsg);
													dialog.show();
												}
											}
										} catch (Exception e) {
											// Replies that are null or not JSON, or that lack a
											// required key such as "uid" on success, land here and
											// are sent to sendErrorLog.
											e.printStackTrace();
											myApplication.sendErrorLog(res);
										}
										break;
										}
									}
								};

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.slide_to_left);
		super.onBackPressed();
	}

	/**
	 * In this class, only the social-login notices from onCreate register this listener with
	 * RETURN_MESSAGE_OK.
	 */
	@Override
	public void onClickOk(int type) {
		switch (type) {
		case SuperNoticeDialog.RETURN_MESSAGE_OK:
			finish();
			overridePendingTransition(R.anim.none, R.anim.slide_to_left);
			break;
		}
	}

	@Override
	public void onClickYes(int type) {
		// Nothing
	}

	@Override
	public void onClickNo(int type) {
		// Nothing
	}

	// =====================================================
	// NoneClick
	// =====================================================
	@Override
	public void onClickSave() {
	}

}
