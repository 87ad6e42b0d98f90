/*
 * Offers a rewarded video ad. The constructor initializes the VunglePub SDK and picks the image
 * and message from whether an ad is playable at that moment. Tapping the image checks playability
 * again and, if an ad is ready, plays it as an incentivized ad tied to the member uid. Both the
 * image tap and the OK button close the dialog.
 */
package welbevik.kr.co.supercash;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vungle.publisher.AdConfig;
import com.vungle.publisher.VunglePub;

public class SuperVideoAdDialog extends Dialog implements View.OnClickListener {

    // Context Info
    private Context context					        = null;
    private SuperApplication myApplication          = null;

    // Layout Info
    private ImageView imgVideo                      = null;
    private TextView txtMessage                     = null;

    private Button btnOk                            = null;

    /*---------------------------------------------------------------------------------------------
	 * @ 레이아웃 설정
	 *---------------------------------------------------------------------------------------------*/
    public SuperVideoAdDialog(Context context) {
        super(context);
        this.context = context;
        // Kept for the member uid that is sent as the reward user id.
        this.myApplication = SuperApplication.getInstance();

        // 레이아웃 설정
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_video_ad);

        imgVideo = (ImageView)findViewById(R.id.imgVideo);
        imgVideo.setOnClickListener(this);

        txtMessage = (TextView)findViewById(R.id.txtMessage);
        // Applies the app's shared font to the message text only.
        MatrixUtil.setGlobalFont(context, txtMessage);

        btnOk = (Button)findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);

        VunglePub vunglePub = VunglePub.getInstance();

        // initialize the publisher SDK
        vunglePub.init(context, "YOUR_VUNGLE_APP_ID");

        // check for ad playability
        if (vunglePub.isAdPlayable() == true) {
            imgVideo.setImageResource(R.drawable.img_video_open);
            txtMessage.setText(context.getString(R.string.video_message_ok));

        } else {
            imgVideo.setImageResource(R.drawable.img_video_close);
            txtMessage.setText(context.getString(R.string.video_message_no));
        }
    }

    /*---------------------------------------------------------------------------------------------
     * @ 클릭 이벤트
     *---------------------------------------------------------------------------------------------*/
    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.btnOk:
                dismiss();
                break;

            case R.id.imgVideo:
                VunglePub vunglePub = VunglePub.getInstance();

                // Checked again because availability may have changed since the constructor; with
                // no ad ready, the tap just closes the dialog.
                if (vunglePub.isAdPlayable() == true) {
                    // enable incentivized ads
                    final AdConfig overrideConfig = new AdConfig();
                    overrideConfig.setIncentivized(true);

                    // user id for the reward callback
                    overrideConfig.setIncentivizedUserId(MatrixUtil.urlEncode(myApplication.readMemberUid()));

                    // customize incentivized cancel dialog text
                    overrideConfig.setIncentivizedCancelDialogTitle("경고!");
                    overrideConfig.setIncentivizedCancelDialogBodyText("이 광고를 건너뛰시겠습니까? 보상을 받지 못할 수 있습니다.");
                    overrideConfig.setIncentivizedCancelDialogCloseButtonText("닫기 ");
                    overrideConfig.setIncentivizedCancelDialogKeepWatchingButtonText("계속하기");

                    vunglePub.playAd(overrideConfig);
                }
                // Dismisses after starting playback, and also when no ad was playable.
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
