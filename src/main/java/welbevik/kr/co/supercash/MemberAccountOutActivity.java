/*
 * Handles membership withdrawal in two confirmed steps. Submit opens a confirm dialog, and its yes
 * answer reaches onClickYes, which sends the uid and an encoded auth string through HttpManager.
 * The reply comes back through onJsonResult_HTTP to m_Handler on the main thread, and a success
 * code shows an OK notice whose answer reaches onClickOk. Only then is local state cleared: a
 * Kakao unlink is started for type 'K', stored member data is blanked, the background service is
 * stopped and the task is replaced by ExitActivity. READ_PHONE_STATE is requested on Marshmallow
 * and later, and refusing it closes the screen.
 */
package welbevik.kr.co.supercash;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;

import org.json.JSONObject;

public class MemberAccountOutActivity extends BaseFontActivity implements View.OnClickListener, IHttpCallback, INoticeDialogListener {

	/**
	 * Application singleton read and written throughout: stored member fields, the analytics
	 * tracker and sendErrorLog for replies that fail to parse.
	 */
	private SuperApplication	myApplication	= null;
	private HttpManager			httpManager		= null;

	private ImageButton			btnBack			= null;
	private Button				btnPopup		= null;

	private Button				btnSummit		= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_out);

		myApplication = SuperApplication.getInstance();
		// Google Analytics
		Tracker t = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		t.setScreenName("회원탈퇴");
		t.send(new HitBuilders.AppViewBuilder().build());

		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);

		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		btnPopup = (Button) findViewById(R.id.btn_popup2);
		btnPopup.setOnClickListener(this);

		btnSummit = (Button) findViewById(R.id.btn_summit);
		btnSummit.setOnClickListener(this);

		// Request code 1001 ties this prompt to the branch in onRequestPermissionsResult. Before
		// Marshmallow the permission is granted at install, so no prompt appears.
		if (MatrixUtil.isMarshmallow()) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[] {
					Manifest.permission.READ_PHONE_STATE
				}, 1001);
			}
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case 1001:
			// An empty grantResults array, as when the prompt is interrupted, counts as a refusal,
			// so the screen closes after a short notice.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Permission Granted
			} else {
				Toast.makeText(this, "서비스 이용시 해당 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
				finish();
				overridePendingTransition(R.anim.none, R.anim.slide_to_left);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.none, R.anim.slide_to_left);
			break;

		case R.id.btn_summit:
			SuperNoticeDialog dialog = new SuperNoticeDialog(this);
			dialog.setDialogType(SuperNoticeDialog.TYPE_CONFIRM);
			dialog.setOnNoticeListener(this);
			dialog.setReturnType(SuperNoticeDialog.RETURN_MESSAGE_OK);
			dialog.setTxtTitle("회원탈퇴");
			dialog.setMessage("탈퇴 하시겠습니까?");
			dialog.show();
			break;

		case R.id.btn_popup2:
			Intent intent = new Intent(MemberAccountOutActivity.this, SettingPopupActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_from_right, R.anim.none);
			break;
		}
	}

	@Override
	public void onJsonResult_HTTP(String message, int type) {
		// The reply text is put under key "data" and the request code goes in what, so
		// handleMessage can pick the branch and build dialogs on the handler's thread.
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
										case WebProtocol.REQUEST_CODE_MEMBER_WITHDRAW:
										res = msg.getData().getString("data");
										try {
											JSONObject object = new JSONObject(res);

											String returnCode = object.getString("return_code");
											// Any return_code other than success is dropped
											// silently: no notice is shown, and nothing is cleared
											// locally.
											if (returnCode.equals(WebProtocol.RETURN_CODE_SUCCESS)) {

												SuperNoticeDialog dialog = new SuperNoticeDialog(MemberAccountOutActivity.this);
												dialog.setDialogType(SuperNoticeDialog.TYPE_OK);
												dialog.setOnNoticeListener(MemberAccountOutActivity.this);
												dialog.setReturnType(SuperNoticeDialog.RETURN_MESSAGE_OK);
												dialog.setTxtTitle("회원탈퇴");
												dialog.setMessage("탈퇴 되었습니다.");
												dialog.show();
											}
										} catch (Exception e) {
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

	@Override
	public void onClickOk(int type) {
		switch (type) {
		case SuperNoticeDialog.RETURN_MESSAGE_OK:

			// 카카오 회원탈퇴.
			if (myApplication.readMemberType().equals("K")) {
				UserManagement.requestUnlink(new UnLinkResponseCallback() {

					@Override
					public void onSessionClosed(final ErrorResult errorResult) {
					}

					@Override
					public void onNotSignedUp() {
					}

					@Override
					public void onFailure(final ErrorResult errorResult) {
					}

					@Override
					public void onSuccess(final Long userId) {
					}
				});
			}

			// Marks the member as withdrawn, blanks uid, registration date, nickname and saved
			// login, resets cash to "0", and clears the app-init flag.
			myApplication.writeMemberOut(true);
			myApplication.writeMemberUid("");
			myApplication.writeMemberRegdate("");
			myApplication.writeAppInit(false);
			myApplication.writeMemberNickname("");
			myApplication.writeMemberShip("", "", "");
			myApplication.writeMyCash("0");
			myApplication.hideAlwaysNotification();

			Intent serviceIntent = new Intent(this, SuperCashService.class);
			stopService(serviceIntent);

			Intent intent = new Intent(MemberAccountOutActivity.this, ExitActivity.class);
			// CLEAR_TASK with NEW_TASK removes every activity in the task before ExitActivity
			// starts, and EXCLUDE_FROM_RECENTS keeps it out of recents, so no member screen can be
			// returned to.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();

			break;
		}
	}

	@Override
	public void onClickYes(int type) {
		switch (type) {
		case SuperNoticeDialog.RETURN_MESSAGE_OK:
			// The auth value is "<regdate>_<device id>", for example "R_D" for a registration date
			// "R" and device id "D". It is Base64-encoded before it is sent with the uid.
			String authString = String.format("%s_%s", myApplication.readMemberRegdate(), PhoneInfo.GetDeviceID(this));
			String encodedAuth = MatrixUtil.encodeBase64(authString);

			String data = WebDataObject.withDraw(myApplication.readMemberUid(), encodedAuth);
			httpManager.sendRequest(WebProtocol.getMemberUrl(this), data, WebProtocol.REQUEST_CODE_MEMBER_WITHDRAW);
			break;
		}
	}

	/**
	 * Declining the confirm leaves the screen and all stored data unchanged.
	 */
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
