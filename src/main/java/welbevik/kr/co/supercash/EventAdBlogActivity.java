/*
 * Screen where a signed-in member submits a blog address for one event and sees its review state.
 * onCreate reads the EventAdItem extra and requests the blog status, and a tap on the submit image
 * either validates and sends the URL or reopens the input. Server replies reach onJsonResult_HTTP,
 * are reposted to m_Handler and handled there by request code. Both reply kinds end in
 * changeUserState, which stores the state string in userBlogState and updates the status image,
 * URL field and submit button.
 */
package welbevik.kr.co.supercash;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class EventAdBlogActivity extends BaseFontActivity implements View.OnClickListener, IHttpCallback {
    public static String KEY_OBJECT = "KEY_OBJECT";

    private SuperApplication myApplication = null;
    private HttpManager httpManager = null;

    private ImageButton btnBack = null;

    private ImageView imgBlogStatus = null;
    private EditText edtBlogUrl =null;
    private ImageView imgSummit = null;

    private String linkUrl = "";
    private String appPackageName = "";

    private EventAdItem eventAdItem = null;

    /**
     * Last state from the server, or "0" set locally when the member reopens input after state
     * "1". onClick reads it to decide whether a tap submits or reopens.
     */
    private String userBlogState = "";

    /**
     * Built with no Looper argument, so it is bound to the thread that creates the activity and
     * runs the reply handling, including view updates, on that thread.
     */
    private Handler m_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WebProtocol.REQUEST_CODE_EVENT_BLOG_STATUS: {
                    String returnData = msg.getData().getString("data");

                    try {
                        JSONObject jsonObject = new JSONObject(returnData);

                        String returnCode = jsonObject.getString("return_code");
                        // A return code other than success leaves the screen unchanged.
                        if( returnCode.equals(WebProtocol.RETURN_CODE_SUCCESS) )
                        {
                            String userState = jsonObject.getString("user_state");
                            // The value is discarded, but getString throws when the key is absent.
                            // A reply without nickname therefore skips the update and goes to the
                            // error log.
                            jsonObject.getString("nickname");
                            String url = jsonObject.getString("blog_url");

                            changeUserState(userState);

                            edtBlogUrl.setText(url);
                        }
                    }
                    catch (Exception e) {
                        // JSON that does not parse, or that lacks a required key, is reported by
                        // sending the raw reply text through sendErrorLog.
                        e.printStackTrace();
                        myApplication.sendErrorLog(returnData);
                    }
                }
                break;

                case WebProtocol.REQUEST_CODE_EVENT_BLOG_SUMMIT: {
                    String returnData = msg.getData().getString("data");

                    try {
                        JSONObject jsonObject = new JSONObject(returnData);
                        String returnCode = jsonObject.getString("return_code");
                        if (returnCode.equals(WebProtocol.RETURN_CODE_SUCCESS)) {
                            String userState = jsonObject.getString("user_state");

                            changeUserState(userState);

                            SuperNoticeDialog dialog = new SuperNoticeDialog(EventAdBlogActivity.this);
                            dialog.setDialogType(SuperNoticeDialog.TYPE_OK);
                            dialog.setTxtTitle("이벤트");
                            dialog.setMessage("등록 되었습니다.");
                            dialog.show();
                        }
                        else {
                            // isNull is true both for a missing key and for a JSON null, so the
                            // toast appears only when the reply carries a real message.
                            if( !jsonObject.isNull("msg") ) {
                                String returnMsg = jsonObject.getString("msg");

                                Toast.makeText(EventAdBlogActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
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
        setContentView(R.layout.activity_event_ad_blog);

        this.myApplication = SuperApplication.getInstance();

        Tracker t = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        t.setScreenName("이벤트 블로그");
        t.send(new HitBuilders.AppViewBuilder().build());

        this.httpManager = new HttpManager(this);
        this.httpManager.setOnHttpCallback(this);

        this.btnBack = (ImageButton)findViewById(R.id.btnBack);
        this.btnBack.setOnClickListener(this);

        this.imgBlogStatus = (ImageView)findViewById(R.id.imgBlogStatus);
        this.edtBlogUrl = (EditText)findViewById(R.id.edtBlogUrl);
        this.imgSummit = (ImageView)findViewById(R.id.imgSummit);
        this.imgSummit.setOnClickListener(this);

        if( this.getIntent() != null )
        {
            // The ad arrives as a serialized EventAdItem under KEY_OBJECT. The status request sent
            // next is what fills the URL field and sets the first state.
            this.eventAdItem = (EventAdItem)this.getIntent().getSerializableExtra(KEY_OBJECT);

            String uid = myApplication.readMemberUid();
            String url = WebProtocol.getEventUrl(this);
            String data = WebDataObject.blogStatusEvent(uid, this.eventAdItem.getAdIdx());
            httpManager.sendRequest(url, data, WebProtocol.REQUEST_CODE_EVENT_BLOG_STATUS);
        }
        else {
            this.finish();
            this.overridePendingTransition(R.anim.anim_slid_no, R.anim.anim_slide_down);
        }
    }

    @Override
    public void onClick(View v) {
        switch( v.getId() )
        {
            case R.id.btnBack:
            {
                this.finish();
                this.overridePendingTransition(R.anim.anim_slid_no, R.anim.anim_slide_down);
            }
            break;

            case R.id.imgSummit:
            {
                // State "1" hides the URL field, so the first tap only shows it again and switches
                // the button to confirm. Setting "0" makes the next tap validate and submit.
                if( userBlogState.equals("1") )
                {
                    edtBlogUrl.setVisibility(View.VISIBLE);
                    edtBlogUrl.setEnabled(true);
                    imgSummit.setEnabled(true);
                    imgSummit.setImageResource(R.drawable.event_blog_confirm_btn);

                    userBlogState = "0";
                }
                else
                {
                    // The pattern requires http or https, a host, an optional port and at least
                    // one slash after the host. Text with a scheme and host but nothing after it
                    // fails, while the same text followed by a slash and a path passes.
                    String strRegex = "^(https?):\\/\\/([^:\\/\\s]+)(:([^\\/]*))?((\\/[^\\s/\\/]+)*)?\\/([^#\\s\\?]*)(\\?([^#\\s]*))?(#(\\w*))?$";

                    Pattern regex = Pattern.compile(strRegex);
                    String strUrl = edtBlogUrl.getText().toString();

                    boolean isUrl = regex.matcher(strUrl).matches();

                    // Empty input, or text that is not an http(s) URL, is rejected before sending.
                    if( strUrl.length() == 0 || !isUrl )
                    {
                        Toast.makeText(EventAdBlogActivity.this, "블로그 URL을 입력하세요.", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        String uid = myApplication.readMemberUid();
                        String url = WebProtocol.getEventUrl(this);
                        // Sends the URL exactly as typed. The reply's user_state then drives
                        // changeUserState and the confirmation dialog.
                        String data = WebDataObject.blogSummitEvent(uid, eventAdItem.getAdIdx(), "", strUrl);
                        httpManager.sendRequest(url, data, WebProtocol.REQUEST_CODE_EVENT_BLOG_SUMMIT);
                    }
                }
            }
            break;
        }
    }

    /**
     * A state string outside "0" to "4" is still stored but leaves every view as it was. Only
     * state "1" hides the URL field, and no branch here shows it again; only the reopen tap in
     * onClick does. State "2" disables both the field and the button, and states "3" and "4" give
     * the same view.
     */
    public void changeUserState(String userState)
    {
        this.userBlogState = userState;

        if( userState.equals("0") )
        {
            this.imgBlogStatus.setVisibility(View.GONE);

            this.imgSummit.setEnabled(true);
            this.imgSummit.setImageResource(R.drawable.event_blog_confirm_btn);
        }
        else if( userState.equals("1") ) {
            this.imgBlogStatus.setVisibility(View.VISIBLE);
            this.imgBlogStatus.setImageResource(R.drawable.event_blog_fail_img);

            this.edtBlogUrl.setVisibility(View.GONE);

            this.imgSummit.setEnabled(true);
            this.imgSummit.setImageResource(R.drawable.event_blog_retry_btn);
        }
        else if( userState.equals("2") ) {
            this.imgBlogStatus.setVisibility(View.GONE);

            this.edtBlogUrl.setEnabled(false);

            this.imgSummit.setEnabled(false);
            this.imgSummit.setImageResource(R.drawable.event_blog_finish_btn);
        }
        else if( userState.equals("3") ) {
            this.imgBlogStatus.setVisibility(View.VISIBLE);
            this.imgBlogStatus.setImageResource(R.drawable.event_blog_preview_img);

            this.imgSummit.setEnabled(true);
            this.imgSummit.setImageResource(R.drawable.event_blog_retry_btn);
        }
        else if( userState.equals("4") ) {
            this.imgBlogStatus.setVisibility(View.VISIBLE);
            this.imgBlogStatus.setImageResource(R.drawable.event_blog_preview_img);

            this.imgSummit.setEnabled(true);
            this.imgSummit.setImageResource(R.drawable.event_blog_retry_btn);
        }
    }

    @Override
    public void onJsonResult_HTTP(String result, int requestCode) {
        // Posting through m_Handler moves the handling onto the handler's thread whichever thread
        // calls back. The request code goes into what so that handleMessage can choose the branch.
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
