/*
 * Turns a server message object into a toast or a notice dialog, through one shared instance from
 * getInstance. show reads msg_type and optional fields, each defaulting to an empty string. An
 * "error" type becomes a short toast of desc1; any other type becomes a SuperNoticeDialog that
 * reports button presses to the caller's listener with the given code. The next_layer value from
 * the message is kept for getNextLayer.
 */
package welbevik.kr.co.supercash;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONObject;

public class MessageManager implements INoticeDialogListener {
    private static MessageManager appInstance = null;
    private Context context = null;

    /**
     * Builds the instance on the first call and returns that same object afterwards.
     */
    public static MessageManager getInstance(){
        if(appInstance == null){
            appInstance = new MessageManager();
        }
        return appInstance;
    }

    public void show(Context context, INoticeDialogListener callback, JSONObject jData, int code){
        try
        {
            this.context = context.getApplicationContext();

            // msg_type is required: if it is missing, getString throws, the catch prints the
            // trace, and nothing is shown.
            String msgType = jData.getString("msg_type");
            String buttonType = "";
            String title = "";
            String message = "";
            String subMessage = "";
            String btnNo = "";
            String btnYes = "";
            if(!jData.isNull("button_type")) { buttonType = jData.getString("button_type"); }
            if(!jData.isNull("title")) { title = jData.getString("title"); }
            if(!jData.isNull("next_layer")){ nextLayer = jData.getString("next_layer"); }
            if(!jData.isNull("img_flag")){
                jData.getString("img_flag");
            }
            // The literal two-character sequence backslash-n is turned into a real line break for
            // desc1 and desc2.
            if(!jData.isNull("desc1")) { message = jData.getString("desc1").replace("\\n", "\n"); }
            if(!jData.isNull("desc2")) { subMessage = jData.getString("desc2").replace("\\n", "\n"); }
            // When desc3 is present it replaces desc2 as the sub-message, without the line-break
            // conversion.
            if(!jData.isNull("desc3")) { subMessage = jData.getString("desc3"); }
            if(!jData.isNull("no")) { btnNo = jData.getString("no"); }
            if(!jData.isNull("yes")) { btnYes = jData.getString("yes"); }

            if(msgType.equals("error")){
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
            else{
                SuperNoticeDialog dialog = new SuperNoticeDialog(context);
                dialog.setOnNoticeListener(callback);
                dialog.setReturnType(code);
                // Only button_type "1" gives a single OK button; any other value, an empty one
                // included, gives a yes/no dialog with the server's button labels.
                if(buttonType.equals(NEXT_LAYER_1)){
                    dialog.setDialogType(SuperNoticeDialog.TYPE_OK);
                }
                else{
                    dialog.setDialogType(SuperNoticeDialog.TYPE_CONFIRM);
                    dialog.setConfirmNoText(btnNo);
                    dialog.setConfirmYesText(btnYes);
                }
                dialog.setTxtTitle(title);
                dialog.setMessage(message);
                dialog.setSubMessage(subMessage);

                dialog.show();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final int MSG_RETURN_COIN = 5001;
    public static final String NEXT_LAYER_0 = "0";
    public static final String NEXT_LAYER_1 = "1";
    public static final String NEXT_LAYER_2 = "2";
    public static final String NEXT_LAYER_3 = "3";
    public static final String NEXT_LAYER_4 = "4";
    public static final String NEXT_LAYER_5 = "5";
    public static final String NEXT_LAYER_6 = "6";
    public static final String NEXT_LAYER_7 = "7";
    public static final String NEXT_LAYER_8 = "8";
    public static final String NEXT_LAYER_9 = "9";

    private String nextLayer = "";

    /**
     * Set only when a message contains next_layer, so a later message without that field leaves
     * the earlier value in place.
     */
    public String getNextLayer() { return nextLayer;    }




    @Override
    public void onClickYes(int returnCode) {

    }

    @Override
    public void onClickNo(int returnCode) {

    }

    @Override
    public void onClickOk(int returnCode) {

    }


    @Override
    public void onClickSave() {

    }
}
