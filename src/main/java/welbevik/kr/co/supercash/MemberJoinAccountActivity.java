/*
 * Runs the account step of sign-up. It collects an ID, a password and its confirmation, checks
 * them on the device, asks the user to confirm in a dialog, and then sends the join request. When
 * focus moves into the password field, the ID is sent to the server for a duplicate check, and
 * oldUserId remembers it so the same ID is not checked twice. Server replies come in through
 * onJsonResult_HTTP and are passed to m_Handler by request code. A successful join stores the
 * membership data and opens the detail step, while back navigation returns to the first sign-up
 * screen.
 */
package welbevik.kr.co.supercash;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;

public class MemberJoinAccountActivity extends BaseFontActivity implements View.OnClickListener, IHttpCallback, INoticeDialogListener{

	private SuperApplication myApplication = null;
	private HttpManager httpManager = null;
	private ImageButton btnBack = null; // 이전 버튼
	private EditText edtUserId = null; // 아이디
	private EditText edtUserPw = null; // 비밀번호
	private EditText edtUserPwConfirm = null; // 비밀번호 확인
	private Button btnSummit = null; // 다음 버튼
	/**
	 * Holds the last ID sent for the duplicate check, so that focusing the password field again
	 * with an unchanged ID sends no new request.
	 */
	private String oldUserId = ""; // 중복체크하기 위해서..
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130968618);
		myApplication = SuperApplication.getInstance();
		
		/** 구글 트렉커 */
		Tracker t = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		t.setScreenName("회원가입 - 계정입력");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		// Registering this activity as the callback means every reply from this manager comes back
		// through onJsonResult_HTTP.
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);
		
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		// 아이디
		edtUserId = (EditText)findViewById(R.id.edtUserId);
		edtUserId.setPrivateImeOptions("defaultInputmode=english;");
		
		// 비밀번호
		edtUserPw = (EditText)findViewById(R.id.edtUserPw);
		edtUserPw.setPrivateImeOptions("defaultInputmode=english;");
		edtUserPw.setOnFocusChangeListener(pwFocusListener);
		
		// 비밀번호 확인
		edtUserPwConfirm = (EditText)findViewById(R.id.edtUserPwConfirm);
		edtUserPwConfirm.setPrivateImeOptions("defaultInputmode=english;");
		
		btnSummit = (Button)findViewById(R.id.btnSummit);
		btnSummit.setOnClickListener(this);
		
		// check permission
		if (MatrixUtil.isMarshmallow()) {
			// The request code 1001 must match the case handled in onRequestPermissionsResult.
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.READ_PHONE_STATE }, 1001);
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		switch (requestCode) {
		case 1001:
			// An empty grantResults array counts as a denial, so the screen closes in that case
			// too.
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				// 권한이 부여된 경우...
			} else {
				Toast.makeText(this, "서비스 이용시 해당 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
				finish();
				overridePendingTransition(2131034129, 2131034131);
			}
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack: {
			// 이전 버튼
			
			// 회원가입 1단계
			Intent intent = new Intent(MemberJoinAccountActivity.this, MemberJoinActivity.class);
			startActivity(intent);

			//트랜지션효과
			overridePendingTransition(2131034129, 2131034131);
			finish();
			
		} break;
		case R.id.btnSummit: {
			// 다음 버튼
			
			// 아이디 체크
			String userID = edtUserId.getText().toString();
			// Each check that fails shows a toast and breaks out of this case, so later checks and
			// the dialog are skipped; for example, "ab1" has 3 characters and stops here, while
			// "abc1" goes on to the Hangul check.
			if (userID.length() < 4) {
				Toast.makeText(MemberJoinAccountActivity.this, "아이디를 4자리 이상 입력해주세요.", Toast.LENGTH_SHORT).show();
				break;
			}

			// 아이디에 한글체크
			String reghangul = ".*[ㄱ-ㅎㅏ-ㅣ가-힣]+.*";
			if (userID.matches(reghangul))
			{
				Toast.makeText(MemberJoinAccountActivity.this, "아이디는 한글이 불가능합니다.", Toast.LENGTH_SHORT).show();
				break;
			}

			// 아이디에 영문체크
			String regex = ".*[A-Za-z]+.*";
			if (!userID.matches(regex)) {
				Toast.makeText(MemberJoinAccountActivity.this, "아이디에 영문을 포함해주세요.", Toast.LENGTH_SHORT).show();
				break;
			}

			// 비밀번호 체크
			String userPW = edtUserPw.getText().toString();
			if (userPW.length() < 4) {
				Toast.makeText(MemberJoinAccountActivity.this, "비밀번호를 4자리 이상 입력해주세요.", Toast.LENGTH_SHORT).show();
				break;
			}

			// 비밀번호 확인 체크
			String userPWConfirm = edtUserPwConfirm.getText().toString();
			if (!userPW.equals(userPWConfirm)) {
				Toast.makeText(MemberJoinAccountActivity.this, "비밀번호와 비밀번호확인이 일치하지 않습니다.", Toast.LENGTH_SHORT).show();
				break;
			}
			
			// The user's answer comes back in onClickYes under RETURN_MEMBER_ID, and only there is
			// the join request sent.
			String joinMessage = String.format("<font color=#007dac>%s</font>로 가입하시겠습니까?", userID);
			SuperNoticeDialog dialog = new SuperNoticeDialog(this);
			dialog.setDialogType(SuperNoticeDialog.TYPE_CONFIRM);
			dialog.setOnNoticeListener(this);
			dialog.setReturnType(SuperNoticeDialog.RETURN_MEMBER_ID);
			dialog.setTxtTitle("회원가입");
			dialog.setMessage(Html.fromHtml(joinMessage));
			dialog.show();
			
		} break;
		}
	}
	
	@Override
	public void onJsonResult_HTTP(String result, int type) {
		// The raw body is wrapped in a Message whose what field is the request code and whose
		// bundle key is "data", so handleMessage below runs on the handler's thread and picks its
		// branch by request code.
		Message msg = m_Handler.obtainMessage();
		msg.what = type;
		Bundle bundle = new Bundle();
		bundle.putString("data", result);
		msg.setData(bundle);
		m_Handler.sendMessage(msg);
	}
	
	// 핸들러
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WebProtocol.REQUEST_CODE_MEMBER_JOIN_IDCHECK: {
				// 회원가입 아이디 중복확인
				String result = msg.getData().getString("data");
				// A body that isn't valid JSON, or that has no return_code, throws and lands in
				// the catch block.
				try {
					JSONObject json = new JSONObject(result);
					String returnCode = json.getString("return_code");
					if (returnCode.equals(WebProtocol.RETURN_CODE_SUCCESS)) {
						// 성공
						Toast.makeText(MemberJoinAccountActivity.this, "사용 가능한 아이디입니다.", Toast.LENGTH_SHORT).show();
					} else {
						if (!json.isNull("msg")) {
							String returnMsg = json.getString("msg");
							Toast.makeText(MemberJoinAccountActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					// Clearing oldUserId lets the next focus on the password field send the check
					// again for the same ID.
					oldUserId = "";
					e.printStackTrace();
					
					myApplication.sendErrorLog(result);
				}
			} break;
			case WebProtocol.REQUEST_CODE_MEMBER_JOIN: {
				// 회원가입이 성공되면
				String result = msg.getData().getString("data");
				try {
					JSONObject json = new JSONObject(result);
					String returnCode = json.getString("return_code");
					
					// The uid is written whenever the reply contains one, even when return_code is
					// not success.
					if (!json.isNull("uid")) {
						String uid = json.getString("uid");
						
						// uid를 기록
						myApplication.writeMemberUid(uid);
					}
					
					if (returnCode.equals(WebProtocol.RETURN_CODE_SUCCESS)) {
						// 성공
						// 멤버쉽 정보를 기록한다.
						myApplication.writeMemberShip("N", edtUserId.getText().toString(), edtUserPw.getText().toString());
						// 세부정보창으로 이동
						Intent intent = new Intent(MemberJoinAccountActivity.this, MemberJoinDetailActivity.class);
						startActivity(intent);
						overridePendingTransition(2131034128, 2131034130);
						finish();
						
					} else if (returnCode.equals(WebProtocol.RETURN_CODE_J001)) {
						// 아이디를 입력하지 않으면
						Toast.makeText(MemberJoinAccountActivity.this, "아이디를 입력해주세요.", Toast.LENGTH_SHORT).show();
						
					} else if (returnCode.equals(WebProtocol.RETURN_CODE_J002)) {
						// 중복된 아이디가 있으면
						Toast.makeText(MemberJoinAccountActivity.this, "중복된 아이디가 있습니다", Toast.LENGTH_SHORT).show();
						
					} else {
						// A reply with an unknown code and no msg shows nothing to the user.
						if (!json.isNull("msg")) {
							String returnMsg = json.getString("msg");
							Toast.makeText(MemberJoinAccountActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					
					myApplication.sendErrorLog(result);
				}
			} break;
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		// 백키를 눌렀을때
		// 회원가입 1단계
		Intent intent = new Intent(MemberJoinAccountActivity.this, MemberJoinActivity.class);
		startActivity(intent);

		//트랜지션효과
		overridePendingTransition(2131034129, 2131034131);
		finish();
		
		super.onBackPressed();
	}

    private View.OnFocusChangeListener pwFocusListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			String userID = edtUserId.getText().toString();
			
			// An empty ID shows the toast on every focus change, both when focus is gained and
			// when it is lost.
			if (userID.length() == 0) {
				Toast.makeText(MemberJoinAccountActivity.this, "아이디를 입력해주세요.", Toast.LENGTH_SHORT).show();
				
				return;
			}
			
			if (!userID.equals(oldUserId)) {
				// A request is sent only when focus is gained and the ID differs from the last one
				// checked; for example, "abcd" is checked once, refocusing with "abcd" sends
				// nothing, and changing it to "abce" sends a new check.
				if (hasFocus) {
					oldUserId = userID;
					
					// 아이디 중복확인 서버 요청
					String params = WebDataObject.joinIDCheck(userID);
					httpManager.sendRequest(WebProtocol.getJoinUrl(MemberJoinAccountActivity.this),
							params, WebProtocol.REQUEST_CODE_MEMBER_JOIN_IDCHECK);
				}
			}
		}
	};

	@Override
	public void onClickYes(int type) {
		switch (type) {
		case SuperNoticeDialog.RETURN_MEMBER_ID: {
			// YES
			String userID = edtUserId.getText().toString();
			String userPW = edtUserPw.getText().toString();
			// The device ID is stored locally before the request is sent, whatever the server
			// later answers.
			String deviceId = PhoneInfo.GetDeviceID(this);
			Boolean isRoot = PhoneInfo.isDeviceRooted();
			
			// 디바이스 기록
			myApplication.writeDeviceId(deviceId);
			
			// 회원가입 서버 요청
			String params = WebDataObject.joinSuperCash(userID, userPW, deviceId, isRoot);
			httpManager.sendRequest(WebProtocol.getJoinUrl(MemberJoinAccountActivity.this), params, WebProtocol.REQUEST_CODE_MEMBER_JOIN);
		} break;
		}
	}

	/**
	 * The other dialog answers are ignored, so declining the confirmation leaves the fields as
	 * they are and sends nothing.
	 */
	@Override
	public void onClickNo(int type) {
		
	}

	@Override
	public void onClickOk(int type) {
		
	}

	@Override
	public void onClickSave() {
		
	}
}
