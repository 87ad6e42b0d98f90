/*
 * A RelativeLayout that inflates a notice popup into itself, shows the title and message given to
 * setMsg, and reports user actions to an IPopupListener. It passes its own class with each report
 * so the listener can tell which popup fired. A tap on the parent layout or the back key reports
 * onPopupBackpress; OK reports onPopupADClick with "L" and EXEC_APP_SAVE_1 as a string. Creating
 * one also sends an analytics screen view.
 */
package welbevik.kr.co.supercash;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class PopupNoticeView extends RelativeLayout
{
    private Context context = null;
    private SuperApplication myApplication = null;

    private LayoutInflater layoutInflater = null;
    private RelativeLayout layoutParent = null;

    private TextView txtTitle = null;
    private TextView txtMessage = null;
    private Button btnOk = null;

    private String ballMoveTitle = "";
    private String ballMoveMsg = "";

    private IPopupListener listener = null;

    public void setOnPopListener(IPopupListener listener)
    {
        this.listener = listener;
    }

    /**
     * The text views are bound in the constructor, so the new title and message show as soon as
     * this is called.
     */
    public void setMsg(String title, String message)
    {
        ballMoveTitle = title;
        ballMoveMsg = message;

        txtTitle.setText(ballMoveTitle);
        txtMessage.setText(ballMoveMsg);
    }

    public PopupNoticeView(Context context)
    {
        super(context);

        this.context = context;

        myApplication = SuperApplication.getInstance();
        Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName("팝업 - 알림");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With this view as the root, the layout is attached as its children and the call returns
        // this view.
        View view = layoutInflater.inflate(R.layout.popup_notice_view, this);

        layoutParent = (RelativeLayout)view.findViewById(R.id.layoutParent);
        // A tap on the surrounding layout is reported as a back press, so the listener closes the
        // popup the same way for both.
        layoutParent.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(listener != null)
                    listener.onPopupBackpress(PopupNoticeView.class);
            }
        });

        txtTitle = (TextView)view.findViewById(R.id.txtTitle);
        txtMessage = (TextView)view.findViewById(R.id.txtMessage);
        btnOk = (Button)view.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(listener != null)
                    listener.onPopupADClick(PopupNoticeView.class, "L", String.valueOf(SuperApplication.EXEC_APP_SAVE_1));
            }
        });
    }

    /**
     * Every back key event, press and release alike, is reported to the listener. The event is
     * then passed on to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            if(listener != null)
                listener.onPopupBackpress(PopupNoticeView.class);
        }

        return super.dispatchKeyEvent(event);
    }
}
