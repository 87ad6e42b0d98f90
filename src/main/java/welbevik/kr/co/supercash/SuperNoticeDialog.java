/*
 * A reusable notice box with three button layouts: OK only, Yes/No confirm, or OK plus a save-cash
 * image. Callers set the type, texts, return type and listener, then call show(). show() waits out
 * the delay, and onStart() switches the button rows and hides empty message views before the
 * window starts. Each button and the save image report to the INoticeDialogListener, passing the
 * return type where the callback takes one, and then dismiss the dialog.
 */
package welbevik.kr.co.supercash;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SuperNoticeDialog extends Dialog implements View.OnClickListener {

    /**
     * Layout choices that onStart reads through getDialogType.
     */
    public static final int TYPE_OK                         = 1;        // OK 타입
    public static final int TYPE_CONFIRM                    = 2;        // Confirm 타입
    public static final int TYPE_NO_CASH                    = 3;        // 캐시 없음 타잎 (저장하기 추가됨)

    /**
     * Codes a caller can store with setReturnType; the dialog never interprets them and only hands
     * them back in onClickOk, onClickNo and onClickYes.
     */
    public static final int RETURN_APP_UPDATE               = 800;      // 업데이트 연결
    public static final int RETURN_MESSAGE_OK               = 801;      // 리턴값 없음
    public static final int RETURN_GOOGLE_REVIEW            = 802;      // 구글플레이 연결
    public static final int RETURN_ACTIVITY_BACK            = 803;      // 액티비티 종료

    public static final int RETURN_MEMBER_ID                = 810;      // 아이디 입력
    public static final int RETURN_POSTING_SUCCESS          = 811;      // 포스팅 완료
    public static final int RETURN_POSTING_FAIL             = 812;      // 포스팅 실패

    public static final int RETURN_GOODS_PURCHASE           = 813;      // 영화 예매권
    public static final int RETURN_GOODS_PURCHASE_SUCCESS   = 814;      // 교환 성공
    public static final int RETURN_GOODS_PURCHASE_FAIL      = 815;      // 교환 실패

    // Context Info
    private Context context                             = null;

    // Layout Info
    private TextView txtTitle                           = null;
    private TextView txtMessage                         = null;
    private TextView txtSubMessage                      = null;
    
    private LinearLayout layoutOk                       = null;
    private LinearLayout layoutConfirm                  = null;
    private Button btnOk                                = null;
    private Button btnConfirmNo                         = null;
    private Button btnConfirmYes                        = null;
    private ImageView imgSaveCash						= null;
    /**
     * Divider view; only TYPE_CONFIRM changes it, making it INVISIBLE.
     */
    private View viewLine								= null;
    
    // Dialog Info
    private int noticeType                              = TYPE_OK;
    /**
     * Echoed to the listener on OK, Yes and No; 0 until setReturnType is called.
     */
    private int customType							    = 0;
    private long delayTime                              = 0;

    // Dialog Listener
    private INoticeDialogListener listener              = null;


    /*---------------------------------------------------------------------------------------------
	 * @ 레이아웃 설정
	 *---------------------------------------------------------------------------------------------*/
    public SuperNoticeDialog(Context context) {
        super(context);
        this.context = context;

        // 레이아웃 설정
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_notice);

        // Find Layout
        txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtMessage = (TextView)findViewById(R.id.txtMessage);
        txtSubMessage = (TextView)findViewById(R.id.txtSubMessage);

        layoutOk = (LinearLayout)findViewById(R.id.layoutOk);
        layoutConfirm = (LinearLayout)findViewById(R.id.layoutConfirm);
        viewLine = findViewById(R.id.viewLine);

        btnOk = (Button)findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);
        btnConfirmNo = (Button)findViewById(R.id.btnConfirmNo);
        btnConfirmNo.setOnClickListener(this);
        btnConfirmYes = (Button)findViewById(R.id.btnConfirmYes);
        btnConfirmYes.setOnClickListener(this);
        imgSaveCash = (ImageView)findViewById(R.id.imgSaveCash);
        // All four controls go through onClick, which tells them apart by view id.
        imgSaveCash.setOnClickListener(this);
    }

    /*---------------------------------------------------------------------------------------------
	 * @ SETUP
	 *---------------------------------------------------------------------------------------------*/
    public void setDialogType(int dialogType){
        this.noticeType = dialogType;
    }

    public int getDialogType(){
        return this.noticeType;
    }

    public void setReturnType(int type){
        this.customType = type;
    }
    
    public int getReturnType(){
        return this.customType;
    }


    public void setMessage(String message){
        // The text is set at once, and onStart hides the view only if it is still empty, so set
        // the message before show().
        this.txtMessage.setText(message);
    }

    /**
     * Takes styled text, such as a Spanned built from HTML.
     */
    public void setMessage(Spanned message){
        this.txtMessage.setText(message);
    }

    public void setSubMessage(String subMessage){
        this.txtSubMessage.setText(subMessage);
    }

    public void setOnNoticeListener(INoticeDialogListener listener){
        this.listener = listener;
    }

    public void setTxtTitle(String value) {
        this.txtTitle.setText(value);
    }
    
    public void setDelayShow(long delayTime) {
    	this.delayTime = delayTime;
    }

    public void setOkText(String value) {
        this.btnOk.setText(value);
    }

    public void setConfirmYesText(String value) {
        this.btnConfirmYes.setText(value);
    }

    public void setConfirmNoText(String value) {
        this.btnConfirmNo.setText(value);
    }

    /*---------------------------------------------------------------------------------------------
     * @ 클릭 이벤트
     *---------------------------------------------------------------------------------------------*/
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnOk:
                if(listener != null){
                    // The listener runs before dismiss(), while the dialog is still showing.
                    listener.onClickOk(customType);
                }
            	dismiss();
                break;

            case R.id.btnConfirmNo:
                if(listener != null){
                    listener.onClickNo(customType);
                }
            	dismiss();
                break;

            case R.id.btnConfirmYes:
                if(listener != null){
                    listener.onClickYes(customType);
                }
                dismiss();
                break;
                
            case R.id.imgSaveCash:
            	if(listener != null){
            		// onClickSave takes no return type, so the listener gets no code saying which
            		// dialog sent it.
            		listener.onClickSave();
            	}
                dismiss();
            	break;

            default:
                break;
        }
    }

    /**
     * The delay set with setDelayShow is slept here, just before the dialog shows.
     */
    @Override
    public void show() {
        try {
            // Blocks the thread that called show() for delayTime milliseconds.
            Thread.sleep(delayTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.show();
    }

    @Override
    protected void onStart() {
        // Runs before super.onStart() so the visibilities are in place when the window starts; a
        // type other than the three constants leaves the rows as inflated.
        if(getDialogType() == TYPE_OK){
            layoutOk.setVisibility(View.VISIBLE);
            layoutConfirm.setVisibility(View.GONE);
            imgSaveCash.setVisibility(View.GONE);

        } else if(getDialogType() == TYPE_CONFIRM){
        	viewLine.setVisibility(View.INVISIBLE);
            layoutOk.setVisibility(View.GONE);
            layoutConfirm.setVisibility(View.VISIBLE);
            imgSaveCash.setVisibility(View.GONE);
            
        } else if(getDialogType() ==  TYPE_NO_CASH){
        	layoutOk.setVisibility(View.VISIBLE);
            layoutConfirm.setVisibility(View.GONE);
            imgSaveCash.setVisibility(View.VISIBLE); 
        }
        
        // These views are only ever set to GONE here, never back to VISIBLE, so a reused dialog
        // keeps them hidden even after text is added later.
        if(txtMessage.length() == 0){
        	txtMessage.setVisibility(View.GONE);
        }
        
        if(txtSubMessage.length() == 0){
        	txtSubMessage.setVisibility(View.GONE);
        }
        
        super.onStart();
    }
}
