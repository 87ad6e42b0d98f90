/*
 * Shows a popup screen that hosts TabSaveFragment and closes with a reverse slide animation.
 * onCreate records a screen view on the application tracker, wires the close button and adds the
 * fragment. An optional IPopupListener, set through setOnPopListener, is told about close-button
 * taps and back-key events before the screen goes away. onStart closes the screen whenever the
 * application reports readMemberOut as true.
 */
package welbevik.kr.co.supercash;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class PopupSaveActivity extends FragmentActivity implements View.OnClickListener  {

    private SuperApplication myApplication = null;
    private HttpManager httpManager = null;
    private ImageButton btnClose = null;
    private IPopupListener listener = null;

    private Handler m_Handler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {

        }
    };



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_save);


        myApplication = SuperApplication.getInstance();
        Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName("적립화면 - 캐시(팝업)");
        tracker.send(new HitBuilders.AppViewBuilder().build());







        btnClose = (ImageButton)findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);


        // The fragment is placed in layoutBody under the tag "save", so it can be found later by
        // that tag; commit schedules the add rather than running it at once.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.layoutBody, TabSaveFragment.newInstance(), "save");
        ft.commit();


    }

    public void setOnPopListener(IPopupListener _listener)
    {
        listener = _listener;
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.btnClose:
                if(listener != null) {
                    // The listener receives InviteFriendActivity.class and the close button's id;
                    // the screen finishes whether or not a listener is set.
                    listener.onPopupClick(InviteFriendActivity.class, view.getId());
                }

                finish();
                overridePendingTransition(R.anim.slide_leftout, R.anim.slide_rightin);


                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // dispatchKeyEvent sees both the press and the release of a key, so the listener is called
        // for each back event, and super still runs so normal back handling follows.
        switch (event.getKeyCode())
        {
            case KeyEvent.KEYCODE_BACK:
                if(listener != null)
                    listener.onPopupBackpress(InviteFriendActivity.class);

        }

        return super.dispatchKeyEvent(event);
    }


    @Override
    protected void onStart()
    {
        super.onStart();


        // Checked on every start, including a return from another screen, so the popup closes if
        // the member-out flag was set in the meantime.
        if(myApplication.readMemberOut() == true)
        {
            finish();
        }
    }


    @Override
    public void onBackPressed()
    {

        finish();
        overridePendingTransition(R.anim.slide_leftout, R.anim.slide_rightin);
        super.onBackPressed();

    }
}
