/*
 * Shows the ad and partnership inquiry screen, whose submit button opens an email composer
 * addressed to the email_to string resource. Server responses that arrive through the
 * IHttpCallback hook are handed to m_Handler, keyed by request code. There, member-join and
 * id-check results are parsed and either shown as toasts or lead on to MemberJoinDetailActivity.
 * The back button and the back key close the screen with the reverse slide animation.
 */
package welbevik.kr.co.supercash;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

import org.json.JSONObject;

/*
 * 광고/제휴 문의
 *
 */
public class SettingAdActivity  extends BaseFontActivity implements View.OnClickListener, IHttpCallback, INoticeDialogListener
{
    private SuperApplication myApplication = null;

    private HttpManager httpManager = null;


    private ImageButton btnBack = null;
    private ImageButton btnSummit = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_main);

        myApplication = SuperApplication.getInstance();

        Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName("광고/제휴 문의");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        // The HttpManager reports results back to this activity through onJsonResult_HTTP.
        httpManager = new HttpManager(this);
        httpManager.setOnHttpCallback(this);


        btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        btnSummit = (ImageButton)findViewById(R.id.btnSummit);
        btnSummit.setOnClickListener(this);



    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btnBack:
                finish();
                overridePendingTransition(R.anim.slide_leftout, R.anim.slide_rightin);
                break;

            case R.id.btnSummit:

                String strEmail = getString(R.string.email_to);

                // EXTRA_EMAIL expects an array of addresses, so the single configured address is
                // wrapped in a one-element array; the subject and body start empty.
                String[] mailto = {strEmail};

                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("text/plain");
                email.putExtra(Intent.EXTRA_EMAIL, mailto);
                email.putExtra(Intent.EXTRA_SUBJECT, "");
                email.putExtra(Intent.EXTRA_TEXT, "");


                PackageManager pm = this.getPackageManager();
                // MATCH_DEFAULT_ONLY limits the matches to activities that accept an implicit
                // ACTION_SEND with the default category.
                List<ResolveInfo> matches = pm.queryIntentActivities(email, PackageManager.GET_RESOLVED_FILTER | PackageManager.MATCH_DEFAULT_ONLY);
                // prefer the Gmail app when it is installed
                for (ResolveInfo info : matches)
                    if (info.activityInfo.packageName.equals("com.google.android.gm")) {
                        String className = info.activityInfo.name;

                        String packageName = info.activityInfo.packageName;
                        // Making the intent explicit sends it straight to that activity with no
                        // chooser; if several matches belong to that package, the last one found
                        // wins.
                        email.setClassName(packageName, className);
                    }

                // If no app on the device can handle the intent, startActivity throws
                // ActivityNotFoundException.
                startActivity(email);

                break;
        }
    }

    @Override
    public void onJsonResult_HTTP(String _result, int _method)
    {
        // Re-posts the result through m_Handler, so parsing, toasts and screen changes run on the
        // thread that created the activity rather than the caller's thread; msg.what carries the
        // request code, and the JSON text travels under the key "data".
        Message msg = m_Handler.obtainMessage();
        msg.what = _method;
        Bundle bundle = new Bundle();
        bundle.putString("data", _result);
        msg.setData(bundle);
        m_Handler.sendMessage(msg);
    }

    private Handler m_Handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                // A join result with RETURN_CODE_SUCCESS stores the returned uid, opens
                // MemberJoinDetailActivity and then finishes this screen; codes J001 and J002 each
                // show a toast, and any other code does nothing.
                case WebProtocol.REQUEST_CODE_MEMBER_JOIN :
                {
                    String joinResult = msg.getData().getString("data");

                    try
                    {
                        JSONObject json = new JSONObject(joinResult);
                        String strReturn = json.getString("return_code");

                        if(strReturn.equals(WebProtocol.RETURN_CODE_SUCCESS))
                        {
                            String uid = json.getString("uid");
                            myApplication.writeMemberUid(uid);

                            Intent intent = new Intent(SettingAdActivity.this, MemberJoinDetailActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_rightout, R.anim.slide_leftin);
                            finish();
                        }
                        else if(strReturn.equals(WebProtocol.RETURN_CODE_J001))
                        {
                            Toast.makeText(SettingAdActivity.this, "아이디를 입력해주세요.", Toast.LENGTH_SHORT).show();
                        }
                        else if(strReturn.equals(WebProtocol.RETURN_CODE_J002))
                        {
                            Toast.makeText(SettingAdActivity.this, "중복된 아이디가 있습니다", Toast.LENGTH_SHORT).show();
                        }

                    }
                    catch (Exception e)
                    {
                        // Unparsable JSON or a missing return_code or uid ends up here, and the
                        // raw response text is passed to sendErrorLog.
                        e.printStackTrace();

                        myApplication.sendErrorLog(joinResult);
                    }


                    break;
                }

                case WebProtocol.REQUEST_CODE_MEMBER_JOIN_IDCHECK :
                    String result = msg.getData().getString("data");

                    try
                    {
                        JSONObject json = new JSONObject(result);
                        String strReturn = json.getString("return_code");

                        // For the id check, any code other than RETURN_CODE_SUCCESS shows the same
                        // toast as the J002 join case.
                        if(strReturn.equals(WebProtocol.RETURN_CODE_SUCCESS))
                        {

                            Toast.makeText(SettingAdActivity.this, "사용 가능한 아이디입니다.", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(SettingAdActivity.this, "중복된 아이디가 있습니다", Toast.LENGTH_SHORT).show();
                        }

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();

                        myApplication.sendErrorLog(result);
                    }


                    break;



            }
        }
    };

    @Override
    public void onBackPressed()
    {
        // finish comes first so that the reverse slide set by overridePendingTransition applies to
        // this close before the default back handling runs.
        finish();
        overridePendingTransition(R.anim.slide_leftout, R.anim.slide_rightin);
        super.onBackPressed();

    }

    @Override
    public void onClickOk(int type)
    {

    }

    @Override
    public void onClickYes(int type)
    {

    }

    @Override
    public void onClickSave()
    {

    }

    @Override
    public void onClickNo(int type)
    {

    }
}
