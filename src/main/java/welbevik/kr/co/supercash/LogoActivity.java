/*
 * Shows a logo screen while it works out which screen comes next. On creation it resets the badge
 * count, deletes cache files and records a screen view, then fetches the advertising ID. On
 * Marshmallow and later it first asks for READ_PHONE_STATE. With the ID in hand it sends a version
 * check. Each server reply goes through onJsonResult_HTTP into m_Handler, where the request code
 * picks the branch. A version reply may show a forced-update dialog. Otherwise, if a member ID is
 * saved, it sends a login. NextActivity then holds the logo for at least LOGO_DELAY_TIME before
 * delayRunnalbe opens the next screen.
 */
package welbevik.kr.co.supercash;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import org.json.JSONObject;

public class LogoActivity extends BaseFontActivity implements IHttpCallback,
		INoticeDialogListener {

	/**
	 * Minimum time in milliseconds the logo stays up, counted from logoStartTime.
	 */
	private final long LOGO_DELAY_TIME = 1000;
	/**
	 * Holds the login reply's return_code. It stays empty unless a login reply parsed fully, which
	 * sends a saved member to MemberMainActivity.
	 */
	private String returnCodeStatus = "";
	private long logoStartTime = 0;
	/**
	 * Set by the version-check branch from whether a saved member ID exists. When false,
	 * delayRunnalbe ignores returnCodeStatus.
	 */
	private boolean isMember = false;
	private HttpManager httpManager = null;
	private SuperApplication myApplication = null;

	/**
	 * Stays empty until GoogleAdTask finishes, and stays empty if the lookup fails. It is sent
	 * with the login request.
	 */
	private String googleAdId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Taken before super.onCreate so that layout and setup time count toward the logo delay.
		logoStartTime = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);

		myApplication = SuperApplication.getInstance();
		myApplication.setBadgeCount(0);

		myApplication.deleteCacheFiles();

		// 분석애널리틱스
		Tracker tracker = myApplication
				.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName("로딩 화면");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);

		// On Marshmallow and later the ad ID lookup, and so the whole startup chain, waits for the
		// user's answer to the permission request.
		if (MatrixUtil.isMarshmallow()) {
			int permissionCheck = ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_PHONE_STATE);
			if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
				new GoogleAdTask().execute();
			} else {
				// The request code 1001 must match the case handled in onRequestPermissionsResult.
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.READ_PHONE_STATE },
						1001);
			}
		} else {
			new GoogleAdTask().execute();
		}
	}

	// 권한에 대한 응답이 있을때 작동하는 함수
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		// A denial or an empty grantResults (a cancelled request) shows the toast and closes the
		// screen, so no request is ever sent.
		case 1001: {

			// 권한을 허용 했을 경우
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 광고 ID를 가져오는 작업 실행
				new GoogleAdTask().execute();
			} else {// 권한을 취소 했을 경우
				Toast.makeText(this, "서비스 이용시 해당 권한이 필요합니다.",
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		}
	}

	// 비동기 방식에 의해 백그라운드에서 실행되는 함수
	// 구글에서 광고 관련된 고유한 키값을 얻어오기 위한 용도로 사용됨
	private class GoogleAdTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... strings) {
			// Defaults to empty so that an IO or Play services failure still moves on to the
			// version check.
			String adid = "";

			try {
				// 정보를 얻어오는 역활을 하는 클래스 생성
				AdvertisingIdClient.Info adInfo = AdvertisingIdClient
						.getAdvertisingIdInfo(getApplicationContext());
				if (adInfo != null) {
					// Info 를 통해 고유한 id 값을 얻어온다.
					adid = adInfo.getId();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (GooglePlayServicesNotAvailableException e) {
				e.printStackTrace();
			} catch (GooglePlayServicesRepairableException e) {
				e.printStackTrace();
			}
			return adid;
		}

		@Override
		protected void onPostExecute(String s) {
			// onPostExecute runs on the main thread, so the version request starts from there.
			invokeGoogleAdvertiseId(s);
		}
	}

	/**
	 * 구글에서 제공되는 ad정보와 함께 버전체크 실행
	 */
	public void invokeGoogleAdvertiseId(String adId) {
		googleAdId = adId;

		// The reply comes back under REQUEST_CODE_APP_VERSION and is handled in m_Handler.
		String params = WebDataObject.checkAppVersion(getPackageName());
		httpManager.sendRequest(WebProtocol.getTitleUrl(this), params,
				WebProtocol.REQUEST_CODE_APP_VERSION);
	}

	@Override
	public void onClickOk(int returnType) {
		switch (returnType) {
		// Only the forced-update dialog's OK acts here. It opens the market link and closes the
		// logo screen instead of continuing.
		case SuperNoticeDialog.RETURN_APP_UPDATE:// 강제 패치시 처리
			myApplication.linkMarket();
			finish();
			break;
		}
	}

	@Override
	public void onClickYes(int dialog_type) {
	}

	@Override
	public void onClickNo(int dialog_type) {
	}

	@Override
	public void onClickSave() {
	}

	@Override
	public void onJsonResult_HTTP(String returnString, int protocol_num) {
		// Carries the request code as what and the body under "data", so the parsing and
		// navigation run on m_Handler's thread.
		Message msg = m_Handler.obtainMessage();
		msg.what = protocol_num;
		Bundle bundle = new Bundle();
		bundle.putString("data", returnString);
		msg.setData(bundle);
		m_Handler.sendMessage(msg);
	}

	private class delayRunnalbe implements Runnable {
		@Override
		public void run() {
			try {
				Intent intent;

				// With no saved ID the user goes to MemberMainActivity. With a saved ID, SUCCESS
				// leads to MainActivity, M001 to MemberJoinDetailActivity, and any other value,
				// including an empty one, to MemberMainActivity.
				if (!isMember) {
					intent = new Intent(LogoActivity.this,
							MemberMainActivity.class);
				} else {
					if (returnCodeStatus.equals(WebProtocol.RETURN_CODE_SUCCESS)) {
						intent = new Intent(LogoActivity.this, MainActivity.class);
					} else if (returnCodeStatus.equals(WebProtocol.RETURN_CODE_M001)) {
						intent = new Intent(LogoActivity.this,
								MemberJoinDetailActivity.class);
					} else {
						intent = new Intent(LogoActivity.this,
								MemberMainActivity.class);
					}
				}

				startActivity(intent);
				// Finishing removes the logo screen from the back stack.
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//원하는 액티비티로 이동하는 함수
	public void NextActivity() {
		// If replies arrive 300 ms after onCreate, the delay is 1000 - 300 = 700 ms. After 1500 ms
		// it would be -500.
		long delayTime = LOGO_DELAY_TIME
				- (System.currentTimeMillis() - logoStartTime);
		// A negative delay is clamped to 0, so the next screen opens at once.
		if (delayTime <= 0)
			delayTime = 0;
		m_Handler.postDelayed(new delayRunnalbe(), delayTime);

	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity.
	 */
	private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WebProtocol.REQUEST_CODE_APP_VERSION: {
				Bundle bundle = msg.getData();
				String returnString = bundle.getString("data");

				try {
					JSONObject jObject = new JSONObject(returnString);

					// getString throws when a key is missing, which lands in the catch and moves
					// on.
					String code = jObject.getString("return_code");
					if (code.equals(WebProtocol.RETURN_CODE_SUCCESS)) {
						String ver_code = jObject.getString("ver_code");
						String ver_name = jObject.getString("ver_name");
						String market_url = jObject.getString("market_url");
						String force = jObject.getString("force");

						myApplication.setMarketUrl(market_url);

						myApplication.writeMemberVersion(ver_code, ver_name);

						// When checkAppVersion returns true and force is "Y", the dialog is shown.
						// When it returns true and force is anything else, the code falls through
						// to the login path.
						if (myApplication.checkAppVersion()) {
							// 버전이 맞지 않음..
							if (force.equalsIgnoreCase("Y")) {
								// 강제패치
								myApplication.clearCache();
								SuperNoticeDialog dialog = new SuperNoticeDialog(
										LogoActivity.this);
								dialog.setDialogType(SuperNoticeDialog.TYPE_OK);
								dialog.setOnNoticeListener(LogoActivity.this);
								dialog.setReturnType(SuperNoticeDialog.RETURN_APP_UPDATE);
								dialog.setMessage(getString(R.string.logo_activity_999));
								dialog.show();
								// This break leaves the switch, so neither the login nor
								// NextActivity runs. From here only onClickOk moves the user on.
								break;
							}
						}

						String type = myApplication.readMemberType();
						String id = myApplication.readMemberID();
						String pw = myApplication.readMemberPW();

						// An empty saved ID means no login is attempted.
						if (id.equals("")) {
							// 아이디가 없으므로 가입 or 로그인 해야함
							isMember = false;
							NextActivity();
						} else {
							// 아이디가 있음!!
							isMember = true;
							String imei = PhoneInfo
									.GetDeviceID(LogoActivity.this);
							String model = PhoneInfo.getDeviceName();
							String version = PhoneInfo
									.getVersion(LogoActivity.this);

							String simid = PhoneInfo
									.GetSimSerialNumber(LogoActivity.this);
							String host = PhoneInfo
									.GetMacAddress(LogoActivity.this);
							Boolean isroot = PhoneInfo.isDeviceRooted();

							// 구글계쩡과 구글 아이디를 서버로 전송해서 체크를 해야한다.
							String params = WebDataObject.checkLogin(id, pw,
									type, imei, version, model,
									myApplication.getGoogleAccount(),
									googleAdId, simid, host, isroot);

							// The reply comes back under REQUEST_CODE_MEMBER_LOGIN.
							httpManager.sendRequest(
									WebProtocol.getMemberUrl(LogoActivity.this),
									params, WebProtocol.REQUEST_CODE_MEMBER_LOGIN);
						}
					} else {
						// Any other code (an app the server refuses, say) moves on as with no saved account.
						NextActivity();
					}
				} catch (Exception e) {
					e.printStackTrace();

					// The raw reply text is passed to sendErrorLog before moving on.
					myApplication.sendErrorLog(returnString);
					// A reply that cannot be read moves on as with no saved account.
					NextActivity();
				}
				break;
			}

			case WebProtocol.REQUEST_CODE_MEMBER_LOGIN: {
				Bundle bundle = msg.getData();
				String returnString = bundle.getString("data");

				try {
					JSONObject jObject = new JSONObject(returnString);

					String code = jObject.getString("return_code");
					String uid = jObject.getString("uid");
					String nickname = jObject.getString("nickname");
					String regdate = jObject.getString("regdate");

					// This is reached only if all four keys parsed. A missing uid, nickname or
					// regdate leaves returnCodeStatus empty.
					returnCodeStatus = code;

					myApplication.writeMemberUid(uid);
					myApplication.writeMemberNickname(nickname);
					myApplication.writeMemberRegdate(regdate);
					myApplication.writeDeviceId(PhoneInfo
							.GetDeviceID(LogoActivity.this));
				} catch (Exception e) {
					e.printStackTrace();
					myApplication.sendErrorLog(returnString);
				} finally {
					// The finally block schedules navigation whether or not the reply parsed.
					NextActivity();
				}
				break;
			}

			default:
				break;
			}

		}
	};
}
