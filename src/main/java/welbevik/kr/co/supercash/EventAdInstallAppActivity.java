/*
 * Detail screen for an app-install event that loads the event from the server, starts the install
 * through a server-supplied link and later claims the reward once the app is present. onCreate
 * requests the detail and, on Marshmallow and later, the phone-state permission. btnJoin asks the
 * server for a link and opens it; btnSave checks that the package is installed and sends a save
 * request. Replies pass through onJsonResult_HTTP to m_Handler, whose branches share
 * appPackageName, linkUrl and eventUserState. A successful save re-requests the detail so the
 * finished layout can appear.
 */
package welbevik.kr.co.supercash;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class EventAdInstallAppActivity  extends BaseFontActivity implements View.OnClickListener, IHttpCallback {
    public static String KEY_OBJECT = "KEY_OBJECT";

    private SuperApplication myApplication = null;
    private HttpManager httpManager = null;

    private ImageButton btnBack = null;

    private ImageView imgIcon = null;

    private TextView txtAppTitle = null;
    private TextView txtAppSubTitle = null;
    private TextView txtCash = null;
    private ImageView imgAppLogo = null;
    private TextView txtAppDesc = null;

    private LinearLayout layoutAppCheck = null;
    private Button btnJoin = null;
    private Button btnSave = null;
    private LinearLayout layoutAppFinish = null;
    private TextView txtPartDesc = null;

    /**
     * Stays empty until an install reply supplies a link. btnJoin uses its emptiness to tell a
     * first attempt from a repeat.
     */
    private String linkUrl = "";
    /**
     * Package name taken from the detail reply's app_name field. Until that reply arrives it is
     * empty, and both installed checks in onClick run against it.
     */
    private String appPackageName = "";

    private EventAdItem eventAdItem = null;

    /**
     * "2" means finished and shows layoutAppFinish; any other value shows layoutAppCheck.
     */
    private String eventUserState = "0";

    private Handler m_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 이벤트 상세
                case WebProtocol.REQUEST_CODE_EVENT_DETAIL: {
                    Bundle bunble = msg.getData();
                    String returnData = bunble.getString("data");

                    try {
                        JSONObject jsonObject = new JSONObject(returnData);

                        String returnCode = jsonObject.getString("return_code");

                        if( returnCode.equals(WebProtocol.RETURN_CODE_SUCCESS) )
                        {
                            // The type value is discarded, but getString still requires the key.
                            // Every field is read before any view changes, so one missing key
                            // skips all updates and the reply goes to the error log.
                            jsonObject.getString("type");
                            String cash = jsonObject.getString("cash");
                            String title = jsonObject.getString("title");
                            String subtitle = jsonObject.getString("subtitle");
                            String imageUrl = jsonObject.getString("image_url");
                            String iconUrl = jsonObject.getString("icon_url");
                            String desContent = jsonObject.getString("contents");
                            String desPartContent = jsonObject.getString("memo");
                            String packageName = jsonObject.getString("app_name");

                            eventUserState = jsonObject.getString("user_state");

                            txtCash.setText(cash);
                            txtAppTitle.setText(title);
                            txtAppSubTitle.setText(subtitle);

                            appPackageName = packageName;

                            // Picasso loads both images asynchronously, and fit() scales each one
                            // to its image view.
                            Picasso.with(EventAdInstallAppActivity.this)
                                    .load(Uri.parse(iconUrl))
                                    .fit()
                                    .into(imgIcon);

                            Picasso.with(EventAdInstallAppActivity.this)
                                    .load(Uri.parse(imageUrl))
                                    .fit()
                                    .into(imgAppLogo);

                            txtAppDesc.setText(desContent);
                            txtPartDesc.setText(desPartContent);

                            if( eventUserState.equals("2") )
                            {
                                layoutAppCheck.setVisibility(View.GONE);
                                layoutAppFinish.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                layoutAppCheck.setVisibility(View.VISIBLE);
                                layoutAppFinish.setVisibility(View.GONE);
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(returnData);
                    }
                }
                break;

                // 앱설치 저장
                case WebProtocol.REQUEST_CODE_EVENT_SAVE: {
                    Bundle bunble = msg.getData();
                    String returnData = bunble.getString("data");

                    try {
                        JSONObject jsonObject = new JSONObject(returnData);

                        String returnCode = jsonObject.getString("return_code");
                        // title and msg are read before the code is checked. A reply lacking
                        // either key shows no dialog and triggers no refresh.
                        String returnTitle = jsonObject.getString("title");
                        String returnMsg = jsonObject.getString("msg");

                        if( returnCode.equals(WebProtocol.RETURN_CODE_SUCCESS) )
                        {
                            // On success the detail is fetched again so that its user_state can
                            // switch the view to the finished layout. The dialog below is shown
                            // for success and failure alike.
                            String uid = myApplication.readMemberUid();
                            String url = WebProtocol.getEventUrl(EventAdInstallAppActivity.this);
                            String data = WebDataObject.detailEvent(uid, eventAdItem.getAdIdx());
                            httpManager.sendRequest(url, data, WebProtocol.REQUEST_CODE_EVENT_DETAIL);
                        }

                        // Turns the literal two-character sequence backslash-n sent by the server
                        // into real line breaks. For example, a msg of line1\nline2 as plain text
                        // displays on two lines.
                        returnMsg = returnMsg.replace("\\n", "\n");

                        SuperNoticeDialog dialog = new SuperNoticeDialog(EventAdInstallAppActivity.this);
                        dialog.setDialogType(SuperNoticeDialog.TYPE_OK);
                        dialog.setTxtTitle(returnTitle);
                        dialog.setMessage(returnMsg);
                        dialog.show();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(returnData);
                    }
                }
                break;

                // 참여하기
                case WebProtocol.REQUEST_CODE_EVENT_INSTALL: {
                    Bundle bunble = msg.getData();
                    String returnData = bunble.getString("data");

                    try {
                        JSONObject jsonObject = new JSONObject(returnData);

                        // A missing return_code or url key aborts before any browser is opened,
                        // and so does any return_code but S000, whose title and msg are shown.
                        if( !jsonObject.getString("return_code").equals(WebProtocol.RETURN_CODE_SUCCESS) )
                        {
                            SuperNoticeDialog dialog = new SuperNoticeDialog(EventAdInstallAppActivity.this);
                            dialog.setDialogType(SuperNoticeDialog.TYPE_OK);
                            dialog.setTxtTitle(jsonObject.optString("title"));
                            dialog.setMessage(jsonObject.optString("msg").replace("\\n", "\n"));
                            dialog.show();
                            // This break leaves the switch, so no link is stored or opened.
                            break;
                        }

                        String returnUrl = jsonObject.getString("url");

                        // Once stored, the link lets a later btnJoin tap skip the
                        // already-installed check.
                        linkUrl = returnUrl;

                        // ACTION_VIEW hands the link to whichever app handles that URI. If no app
                        // can open it, the thrown exception is caught and logged like a bad reply.
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                        startActivity(webIntent);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(returnData);
                    }
                }
                break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_ad_install_app);

        this.myApplication = SuperApplication.getInstance();

        Tracker t = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        t.setScreenName("이벤트 앱설치");
        t.send(new HitBuilders.AppViewBuilder().build());

        this.httpManager = new HttpManager(this);
        this.httpManager.setOnHttpCallback(this);

        this.btnBack = (ImageButton)findViewById(R.id.btnBack);
        this.btnBack.setOnClickListener(this);

        this.imgIcon = (ImageView)findViewById(R.id.imgIcon);

        this.txtAppTitle = (TextView)findViewById(R.id.txtAppTitle);
        this.txtAppSubTitle = (TextView)findViewById(R.id.txtAppSubTitle);
        this.txtCash = (TextView)findViewById(R.id.txtCash);
        this.imgAppLogo = (ImageView)findViewById(R.id.imgAppLogo);
        this.txtAppDesc = (TextView)findViewById(R.id.txtAppDesc);

        this.layoutAppCheck = (LinearLayout)findViewById(R.id.layoutAppCheck);
        this.layoutAppFinish = (LinearLayout)findViewById(R.id.layoutAppFinish);
        this.btnJoin = (Button)findViewById(R.id.btnJoin);
        this.btnJoin.setOnClickListener(this);
        this.btnSave = (Button)findViewById(R.id.btnSave);
        this.btnSave.setOnClickListener(this);
        this.txtPartDesc = (TextView)findViewById(R.id.txtPartDesc);

        if( this.getIntent() != null )
        {
            // Every later request also sends this item's adIdx.
            this.eventAdItem = (EventAdItem)this.getIntent().getSerializableExtra(KEY_OBJECT);

            String uid = myApplication.readMemberUid();
            String url = WebProtocol.getEventUrl(this);
            String data = WebDataObject.detailEvent(uid, this.eventAdItem.getAdIdx());
            httpManager.sendRequest(url, data, WebProtocol.REQUEST_CODE_EVENT_DETAIL);

            // Request code 1001 links this request to onRequestPermissionsResult. The detail
            // request has already gone out, so the screen loads while the prompt is open.
            if( MatrixUtil.isMarshmallow() &&
                    ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)
                            != PackageManager.PERMISSION_GRANTED )
                ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.READ_PHONE_STATE }, 1001);
        }
        else {
            this.finish();
            this.overridePendingTransition(R.anim.anim_slid_no, R.anim.anim_slide_down);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);

        switch (requestCode) {
            case 1001: {
                // An empty result array counts as a denial, and a denial shows the toast and
                // closes the screen.
                if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                }
                else {
                    Toast.makeText(EventAdInstallAppActivity.this, "서비스 이용시 해당 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
                    this.finish();
                    this.overridePendingTransition(R.anim.anim_slid_no, R.anim.anim_slide_down);
                }
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch( v.getId() )
        {
            case R.id.btnBack: {
                this.finish();
                this.overridePendingTransition(R.anim.anim_slid_no, R.anim.anim_slide_down);
            }
            break;

            case R.id.btnJoin: {
                // The block applies only while linkUrl is empty and the package is already
                // installed. For example, a first tap with the app present shows the
                // already-installed dialog, but once an install reply has set linkUrl, taps send
                // the request even with the app installed.
                if( this.linkUrl.length() == 0 && MatrixUtil.isInstalledPackage(this, this.appPackageName) )
                {
                    SuperNoticeDialog dialog = new SuperNoticeDialog(this);
                    dialog.setDialogType(SuperNoticeDialog.TYPE_OK);
                    dialog.setTxtTitle("해당 앱을 이미 설치하셨습니다.");
                    dialog.setMessage("이미 앱을 설치한 경우 참여하실 수 없습니다.");
                    dialog.setSubMessage("다른 이벤트에 참여해주세요.");
                    dialog.show();
                }
                else {
                    // The client id is the member's registration date and the device id joined by
                    // an underscore, then passed through MatrixUtil.encodeBase64. btnSave builds
                    // it the same way.
                    String cuid = String.format("%s_%s", myApplication.readMemberRegdate(), PhoneInfo.GetDeviceID(this));
                    cuid = MatrixUtil.encodeBase64(cuid);

                    String uid = myApplication.readMemberUid();
                    String url = WebProtocol.getEventUrl(this);
                    // Also sends the stored advertising id. The reply is handled in the
                    // REQUEST_CODE_EVENT_INSTALL branch.
                    String data = WebDataObject.linkInstallEvent(uid, eventAdItem.getAdIdx(), cuid, myApplication.readGoogleAdId(), "");
                    httpManager.sendRequest(url, data, WebProtocol.REQUEST_CODE_EVENT_INSTALL);
                }
            }
            break;

            case R.id.btnSave: {
                // The save request goes out only when the package named by appPackageName is
                // installed; otherwise the not-installed dialog is shown.
                if( MatrixUtil.isInstalledPackage(this, appPackageName) )
                {
                    String cuid = String.format("%s_%s", myApplication.readMemberRegdate(), PhoneInfo.GetDeviceID(this));
                    cuid = MatrixUtil.encodeBase64(cuid);

                    String uid = myApplication.readMemberUid();
                    String url = WebProtocol.getEventUrl(this);
                    String data = WebDataObject.saveInstallEvent(uid, eventAdItem.getAdIdx(), cuid);
                    httpManager.sendRequest(url, data, WebProtocol.REQUEST_CODE_EVENT_SAVE);
                }
                else {
                    SuperNoticeDialog dialog = new SuperNoticeDialog(this);
                    dialog.setDialogType(SuperNoticeDialog.TYPE_OK);
                    dialog.setTxtTitle("이벤트");
                    dialog.setMessage("앱이 설치 되지 않았습니다.");
                    dialog.show();
                }
            }
            break;
        }
    }

    @Override
    public void onJsonResult_HTTP(String result, int requestCode) {
        // Wraps the reply and its request code in a message so that m_Handler handles it on its
        // own thread. A code with no branch in handleMessage is ignored.
        Message msg = m_Handler.obtainMessage();
        msg.what = requestCode;

        Bundle bunble;
        bunble = new Bundle();
        bunble.putString("data", result);

        msg.setData(bunble);

        m_Handler.sendMessage(msg);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        this.finish();
        this.overridePendingTransition(R.anim.anim_slid_no, R.anim.anim_slide_down);

        super.onBackPressed();
    }
}
