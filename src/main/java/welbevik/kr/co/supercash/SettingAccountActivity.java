/*
 * Shows the account settings screen with three entries: member info, password change and member
 * leave. Each entry's row layout and its arrow icon share one click case, so tapping either opens
 * the same screen with a right-to-left slide. The back button and the back key both close this
 * screen with the reverse slide. Opening the screen records a view on the application tracker, and
 * onStart closes it when the application reports readMemberOut as true.
 */
package welbevik.kr.co.supercash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/*
 * 계정 관리
 *
 */
public class SettingAccountActivity extends BaseFontActivity implements View.OnClickListener
{
    private SuperApplication myApplication = null;

    private ImageButton btnBack = null;
    private ImageView imgArrowMemberInfo = null;
    private ImageView imgArrowMemberPW = null;
    private ImageView imgArrowMemberOut = null;
    private RelativeLayout layoutMemberInfo = null;
    private RelativeLayout layoutMemberPW = null;
    private RelativeLayout layoutMemberOut = null;

    public static SettingAccountActivity newInstance()
    {
        SettingAccountActivity fragment_main = new SettingAccountActivity();

        return fragment_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_main);

        myApplication = SuperApplication.getInstance();

        // The tracker comes from the application singleton, so the screen name sent here is
        // recorded under the app tracker.
        Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName("계정관리");
        tracker.send(new HitBuilders.AppViewBuilder().build());


        btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        imgArrowMemberInfo = (ImageView)findViewById(R.id.imgArrowMemberInfo);
        imgArrowMemberInfo.setOnClickListener(this);

        imgArrowMemberPW = (ImageView)findViewById(R.id.imgArrowMemberPW);
        imgArrowMemberPW.setOnClickListener(this);

        imgArrowMemberOut = (ImageView)findViewById(R.id.imgArrowMemberOut);
        imgArrowMemberOut.setOnClickListener(this);

        layoutMemberInfo = (RelativeLayout)findViewById(R.id.layoutMemberInfo);
        layoutMemberInfo.setOnClickListener(this);

        layoutMemberPW = (RelativeLayout)findViewById(R.id.layoutMemberPW);
        layoutMemberPW.setOnClickListener(this);

        layoutMemberOut = (RelativeLayout)findViewById(R.id.layoutMemberOut);
        layoutMemberOut.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.imgArrowMemberInfo:
            case R.id.layoutMemberInfo:
                // Opens MemberModifyDetailActivity without finishing this screen, so going back
                // from there returns here.
                Intent i3 = new Intent(SettingAccountActivity.this, MemberModifyDetailActivity.class);
                startActivity(i3);
                overridePendingTransition(R.anim.slide_rightout, R.anim.slide_leftin);

                break;

            case R.id.imgArrowMemberPW:
            case R.id.layoutMemberPW:
                Intent i = new Intent(SettingAccountActivity.this, MemberChangePasswordActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_rightout, R.anim.slide_leftin);

                break;

            // The leave entry opens MemberAccountOutActivity; when the user returns after the
            // member-out flag is set, onStart below closes this screen.
            case R.id.imgArrowMemberOut:
            case R.id.layoutMemberOut:
                Intent i2 = new Intent(SettingAccountActivity.this, MemberAccountOutActivity.class);
                startActivity(i2);
                overridePendingTransition(R.anim.slide_rightout, R.anim.slide_leftin);
                break;

            case R.id.btnBack:
                finish();
                overridePendingTransition(R.anim.slide_leftout, R.anim.slide_rightin);

                break;


        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Runs on each start, including returns from the screens opened above, so a completed
        // leave also closes account settings.
        if(myApplication.readMemberOut() == true)
        {
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {

        // finish is called before super.onBackPressed so that the reverse slide can be set through
        // overridePendingTransition for this close.
        finish();
        overridePendingTransition(R.anim.slide_leftout, R.anim.slide_rightin);
        super.onBackPressed();

    }
}
