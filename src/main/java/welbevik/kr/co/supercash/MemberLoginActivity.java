/*
 * Signs a member in by ID and password, by Kakao, or by Facebook, and every route ends in the same
 * member-login request sent through HttpManager. Each request carries a membership type ("N", "K"
 * or "F"), device details from PhoneInfo, and the advertising ID that GoogleAdTask fetches in the
 * background. The server reply comes back through onJsonResult_HTTP and is reposted to m_Handler.
 * The handler stores the uid, then uses the return code to open the main screen, open the detail
 * screen, or show a toast. onCreate sets up the Facebook and Kakao sessions and then closes both,
 * and onActivityResult forwards results to both SDKs. isKaKaoOpen keeps a Kakao session from
 * sending more than one login until a reply refuses it or fails to parse.
 */
package welbevik.kr.co.supercash;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphUser;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.kakao.auth.ISessionCallback;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.LoginButton;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class MemberLoginActivity extends BaseFontActivity implements View.OnClickListener, View.OnTouchListener, IHttpCallback {

    private SuperApplication myApplication = null;
    private HttpManager httpManager = null;

    private ImageButton btnBack = null;

    // Kakao Login
    private LoginButton btnKakaoLogin = null;
    private ImageButton btnKakaoSubLogin = null;

    // Facebook Login
    private ImageButton btnFacebook = null;

    private KaKaoSessionCallback kakaoCallback = null;

    private EditText edtUserId = null;
    private EditText edtUserPw = null;
    private Button btnLogin = null;
    private TextView txtFindAccount = null;

    /**
     * Set when a Kakao profile starts a login request, so later profile callbacks send nothing. It
     * is cleared only when the reply is refused or cannot be parsed.
     */
    private boolean isKaKaoOpen = false;
    /**
     * Stays empty until GoogleAdTask finishes. A login sent before then, or after the lookup
     * fails, carries an empty ad ID.
     */
    private String googleAdId = "";

    /**
     * Created in a field initializer while the activity is built on the main thread, so replies
     * reposted here are handled on the UI thread, where toasts and starting activities are
     * allowed.
     */
    private Handler m_Handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WebProtocol.REQUEST_CODE_MEMBER_LOGIN:
                    // A missing or malformed body makes the JSONObject constructor or
                    // getString("return_code") throw, which lands in the catch below.
                    final String result = msg.getData().getString("data");
                    try {
                        JSONObject object = new JSONObject(result);
                        String returnCode = object.getString("return_code");

                        // The uid is saved before the return code is checked, so it is stored even
                        // for an M001 reply or a refused login.
                        if (!object.isNull("uid")) {
                            String returnUid = object.getString("uid");
                            myApplication.writeMemberUid(returnUid);
                        }

                        if (returnCode.equals(WebProtocol.RETURN_CODE_SUCCESS)) {
                            // If either field is missing, getString throws. The catch then logs
                            // the reply and re-enables Kakao, and the screen does not navigate.
                            String nickname = object.getString("nickname");
                            String returnDate = object.getString("regdate");

                            // 닉네임과 가입일자를 저장한다.
                            myApplication.writeMemberNickname(nickname);
                            myApplication.writeMemberRegdate(returnDate);

                            // 로그인 성공 시 메인화면으로 이동
                            Intent intent = new Intent(MemberLoginActivity.this, MainActivity.class);
                            startActivity(intent);

                            overridePendingTransition(2131034128, 2131034130);
                            // Finishing after startActivity takes the login screen off the back
                            // stack, so Back from the next screen does not return here.
                            finish();

                        }else if (returnCode.equals(WebProtocol.RETURN_CODE_M001)) {
                            // 추가 회원 정보 입력 화면으로 이동
                            Intent intent = new Intent(MemberLoginActivity.this, MemberJoinDetailActivity.class);
                            startActivity(intent);

                            overridePendingTransition(2131034128, 2131034130);
                            finish();

                        }else{
                            // Any code other than success or M001 ends up here. Because "msg" is
                            // optional, a reply without it shows an empty toast.
                            String returnMsg = "";
                            if (!object.isNull("msg")) {
                                returnMsg = object.getString("msg");
                            }

                            Toast.makeText(MemberLoginActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
                            // a refused Kakao login can be tried again
                            isKaKaoOpen = false;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // The raw reply text goes to the error log rather than the parsed object,
                        // because parsing may be what failed.
                        myApplication.sendErrorLog(result);
                        isKaKaoOpen = false;
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shared by restoreSession, OpenRequest and openActiveSession, so Facebook state changes from
     * every open path reach onSessionStateChange.
     */
    private Session.StatusCallback facebookStatusCallback = new Session.StatusCallback(){
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130968620);

        myApplication = SuperApplication.getInstance();
        // A screen view is sent once per onCreate, including when the activity is recreated.
        Tracker mGoogleTracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);

        mGoogleTracker.setScreenName("로그인 화면");
        mGoogleTracker.send(new HitBuilders.AppViewBuilder().build());

        btnBack = (ImageButton) findViewById(R.id.btn_complete);
        btnBack.setOnClickListener(this);

        btnKakaoLogin = (LoginButton) findViewById(R.id.kakao_login_button);
        btnKakaoSubLogin = (ImageButton) findViewById(R.id.btn_kaka_button);
        btnKakaoSubLogin.setOnClickListener(this);

        btnFacebook = (ImageButton) findViewById(R.id.btn_facebook);
        btnFacebook.setOnClickListener(this);

        edtUserId = (EditText) findViewById(R.id.edt_login_id);
        edtUserPw = (EditText) findViewById(R.id.edt_login_pw);

        btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);

        txtFindAccount = (TextView) findViewById(R.id.txt_find_account);
        txtFindAccount.setOnClickListener(this);
        // OR-ing adds the underline while keeping the paint flags the TextView already has.
        txtFindAccount.setPaintFlags(txtFindAccount.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The callback is registered here, before any request this screen sends.
        httpManager = new HttpManager(this);
        httpManager.setOnHttpCallback(this);

        // 페이스북 로그인 초기화
        facebookInit(savedInstanceState);

        // 카카오 로그인 초기화
        kakaoCallback = new KaKaoSessionCallback();
        // The callback is added before checkAndImplicitOpen, so an open that happens during that
        // call still reaches onSessionOpened.
        com.kakao.auth.Session.getCurrentSession().addCallback(kakaoCallback);
        com.kakao.auth.Session.getCurrentSession().checkAndImplicitOpen();

        // Both SDK sessions are closed on entry. The Kakao callback stays registered for a later
        // explicit login. Because facebookInit left an active Facebook session, closing it means
        // facebookSessionOpen later takes its openActiveSession branch.
        if(com.kakao.auth.Session.getCurrentSession() != null){
            com.kakao.auth.Session.getCurrentSession().close();
        }

        if(Session.getActiveSession() != null){
            Session.getActiveSession().close();
        }

        // 화면 진입 시 키패드가 올라오지 않도록 설정
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // advertise 키값 받아오기
        new GoogleAdTask().execute();

        if (MatrixUtil.isMarshmallow()) {
            // 권한 제어하기
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1001 must match the case in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1001);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1001:
                // An empty result array, for example from an interrupted request, counts as a
                // denial. A denial shows a toast and closes the screen; a grant does nothing
                // further.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(this, "서비스 이용시 해당 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
                    finish();
                    overridePendingTransition(2131034129, 2131034131);
                }
                break;
        }
    }

    /**
     * Called from GoogleAdTask.onPostExecute. The stored value is picked up by whichever login
     * request is built next.
     */
    public void invokeGoogleAdvertiseId( String adId ) {
        googleAdId = adId;
    }

    public void facebookSessionOpen(){
        List<String> permissions = Arrays.asList("public_profile", "email");
        Session session = Session.getActiveSession();

        try {
            // A session that is neither opened nor closed, such as a freshly created one, is
            // opened in place with an OpenRequest. A closed or already-open session goes through
            // openActiveSession with the login UI allowed.
            if( session.isOpened() == false && session.isClosed() == false ){
                Session.OpenRequest request = new Session.OpenRequest(this);
                request.setPermissions(permissions);
                request.setCallback(facebookStatusCallback);
                session.openForRead(request);
            }else{
                Session.openActiveSession(this, true, permissions, facebookStatusCallback);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This button behaves the same as onBackPressed: it returns to MemberMainActivity and
            // finishes this screen.
            case R.id.btn_complete:
                Intent intent = new Intent(MemberLoginActivity.this, MemberMainActivity.class);
                startActivity(intent);

                overridePendingTransition(2131034129, 2131034131);
                finish();
                break;
            case R.id.txt_find_account:
                Intent accountIntent = new Intent(MemberLoginActivity.this, MemberFindAccountActivity.class);
                // This screen is not finished here, so Back from the account finder returns to it.
                startActivity(accountIntent);

                overridePendingTransition(2131034128, 2131034130);

                break;

            case R.id.btn_login: {
                String userID = edtUserId.getText().toString();
                // Input is not trimmed, so a single space counts as an ID. An empty field stops
                // the login before anything is stored or sent.
                if (userID.length() == 0) {
                    Toast.makeText(this, "아이디를 입력하세요", Toast.LENGTH_SHORT).show();
                    break;
                }

                String userPW = edtUserPw.getText().toString();
                if (userPW.length() == 0) {
                    Toast.makeText(this, "비밀번호를 입력하세요", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The credentials are stored before the request is sent, so they stay saved even
                // if the server refuses them.
                myApplication.writeMemberShip("N", userID, userPW);

                //기기 정보 수집
                String deviceId = PhoneInfo.GetDeviceID(this);
                String deviceName = PhoneInfo.getDeviceName();
                String simSerial = PhoneInfo.GetSimSerialNumber(this);
                String macAddress = PhoneInfo.GetMacAddress(this);
                Boolean isRooted = PhoneInfo.isDeviceRooted();
                myApplication.writeDeviceId(deviceId);

                // The "N" type matches the writeMemberShip call above. The social routes pass an
                // empty password instead.
                String memberLogin = WebDataObject.checkLogin(userID, userPW, "N", deviceId, PhoneInfo.getVersion(this), deviceName,
                        myApplication.getGoogleAccount(), googleAdId, simSerial, macAddress, isRooted);

                // The reply returns through onJsonResult_HTTP with this request code, which
                // m_Handler switches on.
                httpManager.sendRequest(WebProtocol.getMemberUrl(this), memberLogin, WebProtocol.REQUEST_CODE_MEMBER_LOGIN);
            }
            break;

            case R.id.btn_kaka_button: {
                // Forwards the tap to the Kakao LoginButton so the SDK runs its own login flow.
                // Success is reported to KaKaoSessionCallback.
                btnKakaoLogin.performClick();
            }
            break;

            case R.id.btn_facebook:
                facebookSessionOpen();
                break;

            default:
                break;
        }
    }

    /**
     * Makes sure a Facebook session is active: an existing one is kept, otherwise one is restored
     * from saved state, otherwise a new one is created, and the result is set as the active
     * session.
     */
    private void facebookInit(Bundle savedInstanceState){
        // 액세스 토큰 로그는 디버그 빌드에서만 남긴다.
        if (BuildConfig.DEBUG) {
            com.facebook.Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
        }

        Session session = Session.getActiveSession();
        if (session == null) {
            if (savedInstanceState != null) {
                session = Session.restoreSession(this, null, facebookStatusCallback, savedInstanceState);
            }

            if (session == null) {
                session = new Session(this);
            }

            Session.setActiveSession(session);
        }
    }

    private void onSessionStateChange(Session session, SessionState state, Exception exception){

        // The Graph "me" request is sent only when both the reported state and the session itself
        // are open. A closed state does nothing.
        if (state.isOpened() && session.isOpened()){
            Request.newMeRequest(session, facebookGraphUserCallback).executeAsync();

        }else if (state.isClosed()){

        }
    }

    private  Request.GraphUserCallback facebookGraphUserCallback = new Request.GraphUserCallback() {
        @Override
        public void onCompleted(GraphUser user, Response response) {
            // A null user, as from a failed Graph request, ends the flow without any message.
            if (user != null){
               try{
                   String userId = user.getId();
                   user.getName();
                   // The Facebook user ID is stored as type "F" with an empty password, the same
                   // shape the Kakao path uses with "K".
                   myApplication.writeMemberShip("F", userId, "");

                   String deviceId = PhoneInfo.GetDeviceID(MemberLoginActivity.this);
                   String deviceName = PhoneInfo.getDeviceName();
                   String simSerial = PhoneInfo.GetSimSerialNumber(MemberLoginActivity.this);
                   String macAddress = PhoneInfo.GetMacAddress(MemberLoginActivity.this);
                   Boolean isRooted = PhoneInfo.isDeviceRooted();
                   myApplication.writeDeviceId(deviceId);

                   String memberLogin = WebDataObject.checkLogin(userId, "", "F", deviceId, PhoneInfo.getVersion(MemberLoginActivity.this), deviceName,
                           myApplication.getGoogleAccount(), googleAdId, simSerial, macAddress, isRooted);

                   httpManager.sendRequest(WebProtocol.getMemberUrl(MemberLoginActivity.this), memberLogin, WebProtocol.REQUEST_CODE_MEMBER_LOGIN);
               }catch(Exception e){
                   e.printStackTrace();
                   Toast.makeText(MemberLoginActivity.this, getString(2131230832), Toast.LENGTH_SHORT).show();
               }
            }
        }
    };

    @Override
    public void onJsonResult_HTTP(String jsonMsg, int type) {
        // The reply is wrapped in a Message whose what is the request code and whose body sits
        // under "data", the key m_Handler reads. It is then queued, so handling happens on the
        // handler's thread after this callback returns.
        Message msg = m_Handler.obtainMessage();
        msg.what = type;
        Bundle bun = new Bundle();
        bun.putString("data", jsonMsg);
        msg.setData(bun);
        m_Handler.sendMessage(msg);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results go to the Facebook session and then the Kakao session, so a login
        // screen opened by either SDK can report back to the flow that started it.
        Session.getActiveSession().onActivityResult(this, requestCode,resultCode, data);
        com.kakao.auth.Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing the callback stops the Kakao session from calling into a destroyed activity.
        // Nulling the field makes a repeated call skip this step.
        if(kakaoCallback != null) {
            com.kakao.auth.Session.getCurrentSession().removeCallback(kakaoCallback);
            kakaoCallback = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always leads to MemberMainActivity, whatever came before this screen.
        Intent intent = new Intent(MemberLoginActivity.this, MemberMainActivity.class);
        startActivity(intent);

        overridePendingTransition(2131034129, 2131034131);
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                if(v.isSelected() == false)
                    v.setSelected(true);
            }
            break;

            case MotionEvent.ACTION_UP:
            {
                if(v.isSelected() == true)
                    v.setSelected(false);
            }
            break;

            default:
                break;
        }
        return false;
    }

    /////////////////////////////////////////////////////////////// KAKAO Login
    /**
     * 세션 오픈 콜백
     *
     */
    private class KaKaoSessionCallback implements ISessionCallback {
        @Override
        public void onSessionOpened() {

            UserManagement.requestMe(new MeResponseCallback() {

                @Override
                public void onFailure(ErrorResult errorResult) {
                    // The ErrorResult is appended to the message through its string form.
                    String message = "failed to get user info. msg=" + errorResult;
                    Toast.makeText(MemberLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSessionClosed(ErrorResult errorResult) {
                }

                @Override
                public void onSuccess(UserProfile userProfile) {
                    // Check-and-set on the UI callback, so only the first profile per attempt
                    // sends a login. The flag stays true after a successful reply navigates away.
                    if( isKaKaoOpen == false){
                        isKaKaoOpen = true;

                        // The numeric Kakao ID is turned into a string for checkLogin and
                        // writeMemberShip.
                        String userId = String.valueOf(userProfile.getId());
                        userProfile.getNickname();

                        myApplication.writeMemberShip("K", userId, "");

                        String deviceId = PhoneInfo.GetDeviceID(MemberLoginActivity.this);
                        String deviceName = PhoneInfo.getDeviceName();
                        String simSerial = PhoneInfo.GetSimSerialNumber(MemberLoginActivity.this);
                        String macAddress = PhoneInfo.GetMacAddress(MemberLoginActivity.this);
                        Boolean isRooted = PhoneInfo.isDeviceRooted();
                        myApplication.writeDeviceId(deviceId);

                        String memberLogin = WebDataObject.checkLogin(userId, "", "K", deviceId, PhoneInfo.getVersion(MemberLoginActivity.this), deviceName,
                                myApplication.getGoogleAccount(), googleAdId, simSerial, macAddress, isRooted);

                        httpManager.sendRequest(WebProtocol.getMemberUrl(MemberLoginActivity.this), memberLogin, WebProtocol.REQUEST_CODE_MEMBER_LOGIN);
                    }
                }

                @Override
                public void onNotSignedUp() {

                }
            });
        }

        @Override
        public void onSessionOpenFailed(KakaoException exception) {

        }
    }

    /**
     * Fetches the advertising ID with a blocking Play Services call in doInBackground. A null info
     * or any of the three caught exceptions leaves the ID empty, and onPostExecute stores the
     * value on the main thread.
     */
    private class GoogleAdTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            String adId = "";

            AdvertisingIdClient.Info idInfo = null;
            try {
                idInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                if( idInfo != null ){
                    adId = idInfo.getId();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }

            return adId;
        }

        @Override
        protected void onPostExecute(String adid) {
            invokeGoogleAdvertiseId(adid);
        }

    }
}
