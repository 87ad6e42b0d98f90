/*
 * Sends an account-recovery request: the email address entered and the device ID go through
 * HttpManager to the join endpoint. The JSON reply is handed via onJsonResult_HTTP to m_Handler,
 * which shows a confirmation naming the address on success, or a toast for return codes M007 and
 * M008. The confirmation's OK reaches onClickOk as RETURN_MESSAGE_OK and closes the screen. On
 * Marshmallow and later READ_PHONE_STATE is requested, and refusing it closes the screen.
 */
package welbevik.kr.co.supercash;

import android.Manifest;
import android.annotation.SuppressLint;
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

public class MemberFindAccountActivity extends BaseFontActivity implements View.OnClickListener, IHttpCallback, INoticeDialogListener {

    private final long LOGO_DELAY_TIME = 1000;

    private String userIdx = "";
    private long logoDelayTime = 0;
    private HttpManager httpManager = null;
    private SuperApplication myApplication = null;

    private ImageButton btnBack = null;
    /**
     * The address is read on submit and read again when the success reply arrives, to be shown in
     * the confirmation.
     */
    private EditText edtEmail = null;
    private Button btnSend = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logoDelayTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_account);

        myApplication = SuperApplication.getInstance();
        // Google Analytics
        Tracker t = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        t.setScreenName("아이디/비밀번호 찾기");
        t.send(new HitBuilders.AppViewBuilder().build());

        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        edtEmail = (EditText) findViewById(R.id.edt_email);

        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);

        httpManager = new HttpManager(this);
        httpManager.setOnHttpCallback(this);

        // Request code 1001 matches the branch in onRequestPermissionsResult. Older versions grant
        // the permission at install.
        if (MatrixUtil.isMarshmallow()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1001);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1001:
                // An empty result array, as for an interrupted prompt, is treated as a refusal and
                // closes the screen.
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

            case R.id.btn_send:
                // isValidEmail must pass before anything is sent. On failure, return leaves
                // onClick at once.
                String emailAddress = edtEmail.getText().toString();
                if (!SuperApplication.isValidEmail(emailAddress)) {
                    Toast.makeText(this, "이메일 형식이 틀립니다.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Goes to the join URL, tagged REQUEST_CODE_MEMBER_JOIN_FINDACCOUNT so that the
                // reply reaches the matching branch in m_Handler.
                String data = WebDataObject.findAccount(emailAddress, PhoneInfo.GetDeviceID(this));
                httpManager.sendRequest(WebProtocol.getJoinUrl(this), data, WebProtocol.REQUEST_CODE_MEMBER_JOIN_FINDACCOUNT);
                break;
        }
    }

    @Override
    public void onJsonResult_HTTP(String message, int type) {
        // The reply text is moved into a Message, with key "data" and the request code in what, so
        // handleMessage shows dialogs on the handler's thread.
        Message msg = m_Handler.obtainMessage();
        msg.what = type;
        Bundle bun = new Bundle();
        bun.putString("data", message);
        msg.setData(bun);
        m_Handler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    private Handler m_Handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            String res = null;
            switch (msg.what) {
                case WebProtocol.REQUEST_CODE_MEMBER_JOIN_FINDACCOUNT:
                    res = msg.getData().getString("data");
                    try {
                        JSONObject object = new JSONObject(res);
                        String returnCode = object.getString("return_code");
                        if (returnCode.equals(WebProtocol.RETURN_CODE_SUCCESS)) {
                            String joinMessage = String.format("<font color=#007dac>%s</font> 으로 빠른 시간 내에 답변 드리도록 하겠습니다.", edtEmail.getText().toString());
                            SuperNoticeDialog dialog = new SuperNoticeDialog(MemberFindAccountActivity.this);
                            dialog.setDialogType(SuperNoticeDialog.TYPE_OK);
                            dialog.setReturnType(SuperNoticeDialog.RETURN_MESSAGE_OK);
                            dialog.setOnNoticeListener(MemberFindAccountActivity.this);
                            dialog.setTxtTitle("아이디/비밀번호 찾기");
                            dialog.setMessage(Html.fromHtml(joinMessage));
                            dialog.show();
                        } else if (returnCode.equals(WebProtocol.RETURN_CODE_M007)) {
                            Toast.makeText(MemberFindAccountActivity.this, "이메일 형식이 틀립니다.", Toast.LENGTH_SHORT).show();
                        } else if (returnCode.equals(WebProtocol.RETURN_CODE_M008)) {
                            Toast.makeText(MemberFindAccountActivity.this, "답변 받을 이메일 주소를 입력해주세요.", Toast.LENGTH_SHORT).show();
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
        // Finishes and sets the slide animation before the superclass call, so the custom
        // transition applies.
        finish();
        overridePendingTransition(R.anim.none, R.anim.slide_to_left);
        super.onBackPressed();
    }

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
