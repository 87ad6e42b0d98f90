/*
 * Guide screen that sends an analytics screen view when created. It lets the user go back, which
 * finishes with a slide-down exit animation, or tap the settings image to open
 * SettingPopupActivity with a slide-up animation.
 */
package welbevik.kr.co.supercash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class PopupInfoActivity extends BaseFontActivity implements View.OnClickListener
{
    private SuperApplication myApplication = null;

    private ImageButton btnBack = null;
    private ImageView imgSettingPopup = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_info);

        myApplication = SuperApplication.getInstance();
        Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName("팝업 이용 가이드");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        imgSettingPopup = (ImageView)findViewById(R.id.imgSettingPopup);
        imgSettingPopup.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnBack:
                finish();
                // The transition set right after finish applies to this screen's exit.
                overridePendingTransition(2131034129, R.anim.slide_down_out);
                break;

            case R.id.imgSettingPopup:
                Intent intent = new Intent(PopupInfoActivity.this, SettingPopupActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up_in, R.anim.nope);
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Finishes and sets the same exit animation as the back button before the default handling
        // runs, so the back key and the button close the screen the same way.
        finish();
        overridePendingTransition(2131034129, R.anim.slide_down_out);
        super.onBackPressed();
    }
}
