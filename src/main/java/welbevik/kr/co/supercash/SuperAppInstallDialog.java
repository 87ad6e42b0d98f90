/*
 * Popup that presents an app with its icon, title, price and description and offers install or
 * close. Callers construct it, set the four data fields and an optional IAppInstallListener
 * through the setters, then show it. onStart copies the stored values into the views, so values
 * set after the dialog has started appear only the next time it starts. The install text notifies
 * the listener, if there is one, before dismissing; the close image only dismisses.
 */
package welbevik.kr.co.supercash;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class SuperAppInstallDialog extends Dialog implements View.OnClickListener {

    private Context context = null;
    private ImageView imgIcon = null;
    private ImageView imgClose = null;
    private TextView txtAppTitle = null;
    private TextView txtAppPrice = null;
    private TextView txtAppDesc = null;
    private TextView txtAppInstall = null;

    // Data
    private String iconUrl = "";
    private String appTitle = "";
    private String appPrice = "";
    private String appDesc = "";

    // Listener
    private IAppInstallListener listener = null;

    public SuperAppInstallDialog(Context context) {
        super(context);

        this.context = context;

        // The title feature must be requested before setContentView. The transparent window
        // background replaces the default dialog background.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_app_install);

        imgIcon = (ImageView)findViewById(R.id.imgIcon);
        imgClose = (ImageView)findViewById(R.id.imgClose);
        imgClose.setOnClickListener(this);
        txtAppTitle = (TextView)findViewById(R.id.txtAppTitle);
        txtAppPrice = (TextView)findViewById(R.id.txtAppPrice);
        txtAppDesc = (TextView)findViewById(R.id.txtAppDesc);
        // Lets a long description scroll inside its TextView.
        txtAppDesc.setMovementMethod(new ScrollingMovementMethod());
        txtAppInstall = (TextView)findViewById(R.id.txtAppInstall);
        txtAppInstall.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.imgClose:
                dismiss();
                break;
            case R.id.txtAppInstall:
                // The listener is optional; without one, the tap only dismisses.
                if(listener != null) {
                    listener.onAppInstallTry();
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void onStart() {
        // Picasso loads the icon asynchronously and shows the banner placeholder until it arrives;
        // fit() sizes the image to imgIcon.
        Picasso.with(context).load(Uri.parse(iconUrl)).fit().placeholder(R.drawable.img_bg_banner).into(imgIcon);
        txtAppTitle.setText(appTitle);
        txtAppPrice.setText(appPrice);
        txtAppDesc.setText(appDesc);

        super.onStart();
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public void setAppPrice(String appPrice) {
        this.appPrice = appPrice;
    }

    public void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }

    public void setListener(IAppInstallListener listener) {
        this.listener = listener;
    }
}
