/*
 * Runs the sign-up screen, which offers a plain account form, a Kakao login and a Facebook login.
 * On creation it asks the server for the two contract links and for a phone-check flag. Those
 * replies, and any later join reply, come in through onJsonResult_HTTP, which posts them to
 * m_Handler; the handler then sorts each one by its request code on the activity's thread. The
 * Kakao and Facebook callbacks read the user's id, send a join request carrying the device id and
 * a rooted flag, and store the membership type on the device. A successful join opens
 * MemberJoinDetailActivity and closes this screen, while a refused one shows the server's message.
 */
package welbevik.kr.co.supercash;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.kakao.auth.ISessionCallback;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.LoginButton;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Handles taps for all of its clickable views itself, and receives HttpManager replies as the
 * IHttpCallback registered in onCreate.
 */
public class MemberJoinActivity extends BaseFontActivity implements View.OnClickListener, IHttpCallback {

    private SuperApplication myApplication = null;
    private LoginButton btnKakaoLogin = null;
    private Button btnKakaoSubLogin = null;
    private Button btnFacebook = null;
    private Button btnJoin = null;
    private ImageButton btnBack = null;
    private HttpManager httpManager = null;

    /**
     * Added to the Kakao session in onCreate and removed in onDestroy, where it is set to null so
     * the removal and close run only once.
     */
    private KaKaoSessionCallback kakaoCallback = null;
    /**
     * Blocks a second Kakao join request once one has been sent. The profile callback sets it, and
     * it is cleared when the join reply is refused or cannot be parsed.
     */
    private boolean isKaKaoOpen = false;

    private TextView txtRoleContract = null;
    private TextView txtPersonalContract = null;
    /**
     * Server flag that decides whether the plain join needs a phone number. It starts as "Y", so
     * the plain join is allowed until the phone-check reply says otherwise, and it keeps its last
     * value if that reply fails to parse.
     */
    private String checkPhone = "Y";

    /**
     * Receives each raw JSON reply under the "data" key, with msg.what holding the request code
     * that was given to sendRequest. The handler is created with the activity, so handleMessage
     * runs on its thread and may update views and show toasts.
     */
    private android.os.Handler m_Handler = new android.os.Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case WebProtocol.REQUEST_CODE_MEMBER_JOIN:{
                    String result = msg.getData().getString("data");
                    try {
                        JSONObject object = new JSONObject(result);
                        // getString throws when return_code is absent, and the catch below handles
                        // that like an unreadable reply.
                        String returnCode = object.getString("return_code");

                        // The uid is saved whenever the reply carries one, even if the join itself
                        // is refused.
                        if(!object.isNull("uid")){
                            String uid = object.getString("uid");
                            myApplication.writeMemberUid(uid);
                        }

                        if(returnCode.equals(WebProtocol.RETURN_CODE_SUCCESS)){
                            Intent intent = new Intent(MemberJoinActivity.this, MemberJoinDetailActivity.class);
                            startActivity(intent);
                            overridePendingTransition(2131034128, 2131034130);
                            finish();
                        }else{
                            if(!object.isNull("msg")){
                                String errorMsg = object.getString("msg");
                                Toast.makeText(MemberJoinActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                            }
                            // a refused Kakao join can be tried again
                            isKaKaoOpen = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        // The raw reply text goes into the error log, and the Kakao flag is
                        // cleared so the user can try again.
                        myApplication.sendErrorLog(result);
                        isKaKaoOpen = false;
                    }

                    break;
                }
                case WebProtocol.REQUEST_CODE_MEMBER_CONTRACT: {
                    String result = msg.getData().getString("data");
                    try {
                        JSONObject object = new JSONObject(result);
                        String returnCode = object.getString("return_code");

                        // Any return code other than success leaves both tags null, so both
                        // contract links stay inert.
                        if(returnCode.equals(WebProtocol.RETURN_CODE_SUCCESS)){
                            String info_url = object.getString("info_url");
                            String account_url = object.getString("account_url");

                            // The URLs are kept as view tags and read back in onClick; until this
                            // response succeeds the tags are null and a tap on a link opens nothing.
                            txtRoleContract.setTag(info_url);
                            txtPersonalContract.setTag(account_url);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(result);
                    }
                    break;
                }
                case WebProtocol.REQUEST_CODE_MEMBER_CHECK_PHONE: {
                    String result = msg.getData().getString("data");
                    try {
                        JSONObject object = new JSONObject(result);
                        String returnCode = object.getString("return_code");

                        // Overwrites the flag that the join button reads, without checking the
                        // return code first. If "check" is missing, the exception leaves the
                        // earlier value in place.
                        checkPhone = object.getString("check");

                    } catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(result);
                    }
                    break;
                }
            }
        }
    };
    
    /**
     * The restore in facebookInit and both open paths in onClick use this one callback, so every
     * Facebook state change goes through onSessionStateChange.
     */
    private Session.StatusCallback facebookStatusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
        	onSessionStateChange(session, state, exception);
        }
    };
    
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130968617);

        // Records a screen view for this screen with the application's analytics tracker.
        myApplication = SuperApplication.getInstance();
        Tracker t = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        t.setScreenName("회원가입 화면");
        t.send(new HitBuilders.AppViewBuilder().build());

        btnBack = (ImageButton) findViewById(R.id.btn_main);
        btnBack.setOnClickListener(this);

        btnKakaoLogin = (LoginButton) findViewById(R.id.btn_kakao_login);
        btnKakaoSubLogin = (Button) findViewById(R.id.btn_kakao_sub_login);
        btnKakaoSubLogin.setOnClickListener(this);
        btnFacebook = (Button) findViewById(R.id.btn_facebook);
        btnFacebook.setOnClickListener(this);
        btnJoin = (Button) findViewById(R.id.btn_join);
        btnJoin.setOnClickListener(this);

        txtRoleContract = (TextView)findViewById(R.id.txt_role_contract);
        txtRoleContract.setOnClickListener(this);
        txtRoleContract.setPaintFlags(txtRoleContract.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        txtPersonalContract = (TextView)findViewById(R.id.txt_personal_contract);
        txtPersonalContract.setOnClickListener(this);
        txtPersonalContract.setPaintFlags(txtPersonalContract.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);;

        // The callback has to be set before the two requests below are sent, so that their replies
        // reach onJsonResult_HTTP.
        httpManager = new HttpManager(MemberJoinActivity.this);
        httpManager.setOnHttpCallback(this);

        // Makes sure an active Facebook session exists before it is closed below and before the
        // Facebook button reads it in onClick.
        facebookInit(savedInstanceState);

        kakaoCallback = new KaKaoSessionCallback();
        // The callback is added before checkAndImplicitOpen, so a cached Kakao session can report
        // onSessionOpened to it.
        com.kakao.auth.Session.getCurrentSession().addCallback(kakaoCallback);
        com.kakao.auth.Session.getCurrentSession().checkAndImplicitOpen();

        // Both SDK sessions are then closed, which leaves any later join to come from a login the
        // user starts on this screen.
        if(com.kakao.auth.Session.getCurrentSession() != null){
            com.kakao.auth.Session.getCurrentSession().close();
        }

        if (Session.getActiveSession() != null){
            Session.getActiveSession().close();
        }

        // The two requests go out back to back. Their replies may come in either order, since each
        // one is sorted by its own request code.
        String param = WebDataObject.getContractUrl();
        httpManager.sendRequest(WebProtocol.getTitleUrl(this), param, WebProtocol.REQUEST_CODE_MEMBER_CONTRACT);

        param = WebDataObject.customParamsAct("join_pcheck");
        httpManager.sendRequest(WebProtocol.getJoinUrl(this), param, WebProtocol.REQUEST_CODE_MEMBER_CHECK_PHONE);

        // On platforms where isMarshmallow is true, the screen asks for the phone-state permission
        // if it has not been granted. The answer comes back to onRequestPermissionsResult under
        // code 1001.
        if(MatrixUtil.isMarshmallow()) {
            if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE)	!= PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,new String[] {Manifest.permission.READ_PHONE_STATE}, 1001);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1001: {
                // An empty grantResults counts as a denial too, so that case also closes the
                // screen after the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                } else {
                    // Permission Denied
                    Toast.makeText(this, "서비스 이용시 해당 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
                    finish();
                    overridePendingTransition(2131034129, 2131034131);
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_main:{
                Intent intent = new Intent(this, MemberMainActivity.class);
                startActivity(intent);
                overridePendingTransition(2131034129, 2131034131);
                finish();
                break;
            }
            case R.id.btn_join:{

                // Read on every tap, but only needed when the server has switched the phone check
                // on.
                String strPhone	 = PhoneInfo.GetPhoneNumber(MemberJoinActivity.this);
                boolean isNext = false;

                // With checkPhone "Y" the account form opens whatever the phone number is. With
                // "N" and an empty number, only the toast appears and the screen stays.
                if(checkPhone.equals("Y")){
                    isNext = true;
                }else {
                    if(strPhone.length() > 0) {
                        isNext = true;
                    } else {
                        Toast.makeText(this, "카카오톡 및 페이스북 가입을 이용해주세요.", Toast.LENGTH_SHORT).show();
                    }
                }

                if(isNext) {
                    Intent intent = new Intent(this, MemberJoinAccountActivity.class);
                    startActivity(intent);
                    overridePendingTransition(2131034128, 2131034130);
                    finish();
                }
                break;
            }
            case R.id.btn_kakao_sub_login:{
                // The visible sub button passes the tap on to the Kakao LoginButton, which starts
                // the Kakao login. Its result reaches KaKaoSessionCallback.
                btnKakaoLogin.performClick();
                break;
            }
            case R.id.btn_facebook:{
                // onCreate made a session active and then closed it. A closed session takes the
                // else branch, where openActiveSession builds and opens a new session with the
                // same permissions.
                Session session = Session.getActiveSession();
                try {
                    // Only a session that is neither open nor closed, such as a freshly created
                    // one, is opened in place for read.
                    if (!session.isOpened() &&
                            !session.isClosed()) {
                        Session.OpenRequest openReq = new Session.OpenRequest(this);
                        openReq.setPermissions(Arrays.asList("public_profile", "email"));
                        openReq.setCallback(facebookStatusCallback);
                        session.openForRead(openReq);
                    } else {
                        Session.openActiveSession(this, true, Arrays.asList("public_profile", "email"), facebookStatusCallback);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            case R.id.txt_role_contract:{
                // The tag holds the info_url stored by the contract reply.
                String url = (String)txtRoleContract.getTag();
                if (url == null) {
                    // the contract URLs have not come yet
                    break;
                }

                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra(WebActivity.KEY_TITLE, "이용약관");
                intent.putExtra(WebActivity.KEY_URL, url);

                startActivity(intent);
                overridePendingTransition(2131034128, 2131034130);
                break;
            }
            case R.id.txt_personal_contract:{
                // The tag holds the account_url stored by the contract reply.
                String url = (String)txtPersonalContract.getTag();
                if (url == null) {
                    // the contract URLs have not come yet
                    break;
                }

                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra(WebActivity.KEY_TITLE, "개인정보 취급방침");
                intent.putExtra(WebActivity.KEY_URL, url);

                startActivity(intent);
                overridePendingTransition(2131034128, 2131034130);
                break;
            }
        }
    }

    /**
     * 팩스북 초기화
     * @param savedInstanceState
     */
    private void facebookInit(Bundle savedInstanceState) {

    	// Restores a saved session first and otherwise creates a new one. The result becomes
    	// active only when no session is active yet, and an existing active session is left as it
    	// is.
    	Session session = Session.getActiveSession();

    	if(session == null) {
    		if(savedInstanceState != null) {
    			session = Session.restoreSession(this, null, facebookStatusCallback, savedInstanceState);
    		}
    		
    		if(session == null) {
    			session = new Session(this);
    		}
    		
    		Session.setActiveSession(session);
    	}
    }
    
    
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
    	// The profile is requested only when both the reported state and the session are open. The
    	// me request runs asynchronously and hands the user to facebookGraphUserCallback.
    	if(state.isOpened() && session.isOpened()) {
    		Request.newMeRequest(session, facebookGraphUserCallback).executeAsync();
    	} else if(state.isClosed()) {
    	}
    }
    
    private Request.GraphUserCallback facebookGraphUserCallback = new Request.GraphUserCallback() {
        @
        Override
        public void onCompleted(GraphUser user, Response response) {
            // A null user sends nothing and shows no message.
            if (user != null) {
                try {
                    String userid = user.getId();
                    String userName = user.getName();

                    // The device id is saved locally and also sent with the join, together with
                    // the rooted flag.
                    String strDeviceID = PhoneInfo.GetDeviceID(MemberJoinActivity.this);
                    Boolean isRoot = PhoneInfo.isDeviceRooted();

                    myApplication.writeDeviceId(strDeviceID);
                    String param = WebDataObject.joinFacebook(userid, strDeviceID, isRoot);
                    httpManager.sendRequest(WebProtocol.getJoinUrl(MemberJoinActivity.this), param, WebProtocol.REQUEST_CODE_MEMBER_JOIN);

                    // Membership type "F" and the Facebook id are stored as soon as the request is
                    // sent, without waiting for the server's answer.
                    myApplication.writeMemberShip("F", userid, "");
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while building or sending the join request shows a resource
                    // string message instead.
                    Toast.makeText(MemberJoinActivity.this, getString(2131230832), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    public void onJsonResult_HTTP(String message, int key) {
        // Wraps the reply and its request code into a Message, so that parsing and all UI work
        // happen in m_Handler.
        Message msg = m_Handler.obtainMessage();
        msg.what = key;

        Bundle data = new Bundle();
        data.putString("data", message);
        msg.setData(data);

        m_Handler.sendMessage(msg);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Each activity result goes to both SDKs, so whichever login screen returned can finish
    	// its sign-in. The Facebook call depends on facebookInit having set an active session.
    	Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        com.kakao.auth.Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data);

    	super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back leads to MemberMainActivity with the same transition as the on-screen back button.
        Intent intent = new Intent(this, MemberMainActivity.class);
        startActivity(intent);
        overridePendingTransition(2131034129, 2131034131);
        finish();

        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes this screen's Kakao callback and closes the Kakao session, so a later open does
        // not report to a destroyed activity.
        if(kakaoCallback != null) {
            com.kakao.auth.Session.getCurrentSession().removeCallback(kakaoCallback);
            com.kakao.auth.Session.getCurrentSession().close();
            kakaoCallback = null;
        }

    }

    /**
     * Listens to the shared Kakao session. Once it opens, this callback fetches the profile and
     * turns it into a join request.
     */
    private class KaKaoSessionCallback implements ISessionCallback {

        @Override
        public void onSessionOpened() {
            // requestMe fetches the logged-in user's profile and reports the outcome through one
            // of the callbacks below.
            UserManagement.requestMe(new MeResponseCallback() {

                @Override
                public void onFailure(ErrorResult errorResult) {
                    // The toast shows the error result's own text, and no join request is sent.
                    String message = "failed to get user info. msg=" + errorResult;
                    Toast.makeText(MemberJoinActivity.this, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSessionClosed(ErrorResult errorResult) {
                }

                @Override
                public void onSuccess(UserProfile userProfile) {
                    // Only the first successful profile lookup triggers the join request
                    if(!isKaKaoOpen) {
                        // The flag is cleared when the server refuses the join, so it can be
                        // tried again.
                        isKaKaoOpen = true;
                        // The numeric Kakao id is sent to the server as a string and is also used
                        // as the stored member id.
                        String userid = String.valueOf(userProfile.getId());
                        String userName = userProfile.getNickname();

                        String strDeviceID = PhoneInfo.GetDeviceID(MemberJoinActivity.this);
                        Boolean isRoot = PhoneInfo.isDeviceRooted();

                        myApplication.writeDeviceId(strDeviceID);
                        String param = WebDataObject.joinKakao(userid, strDeviceID, isRoot);
                        httpManager.sendRequest(WebProtocol.getJoinUrl(MemberJoinActivity.this), param, WebProtocol.REQUEST_CODE_MEMBER_JOIN);

                        // Membership type "K" is stored as soon as the request is sent, without
                        // waiting for the server's reply.
                        myApplication.writeMemberShip("K", userid, "");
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
}
