/*
 * Lets a member exchange their cash balance for a bank payout. onCreate shows the stored balance
 * and, once READ_PHONE_STATE is granted on Marshmallow and later, asks the server for the member's
 * saved exchange details; the picker fields open SuperDropdownDialog lists and the submit button
 * validates the form and sends an exchange request. Both requests go through HttpManager, whose
 * onJsonResult_HTTP callback forwards the JSON to m_Handler, which parses it by request code and
 * fills fields, shows a SuperNoticeDialog or shows a toast. Dialog callbacks with the OK return
 * types, or the save choice, close the screen.
 */
package welbevik.kr.co.supercash;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;

/**
 * Acts as its own click, dropdown, HTTP and notice-dialog listener, so every callback lands in the
 * methods below.
 */
public class CashChangeActivity extends BaseFontActivity implements
        View.OnClickListener ,
        IDropdownDialogListener ,
        IHttpCallback ,
        INoticeDialogListener {

    private SuperApplication myApplication = null;

    /**
     * Created in onCreate with this activity as callback; both requests reuse it.
     */
    private HttpManager httpManager = null;

    private ImageButton btnBack = null;
    private TextView txtMyCash = null;
    private EditText edtCash = null;
    private EditText edtName = null;
    private EditText edtUserCode = null;
    private EditText edtBankUserName = null;
    private EditText edtBankName = null;
    private EditText edtBankAddress = null;
    private Button btnSummit = null;

    /**
     * Created on the thread that builds the activity, so the parsing and view updates below run
     * there rather than on whatever thread HttpManager calls back from. msg.what is the request
     * code and the response text is under the key data.
     */
    private Handler m_Handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Response to the saved-details query sent by sendExchangeState.
                case WebProtocol.REQUEST_CODE_EXCHANGE_STATE :
                {
                    Bundle msgData = msg.getData();
                    String contents = msgData.getString("data");

                    try {
                        JSONObject jsonObject = new JSONObject(contents);
                        String strRetCode = jsonObject.getString("return_code");
                        // On success the form is pre-filled only when userInfo is present and not
                        // JSON null; otherwise the fields stay empty for the member to fill in.
                        if(strRetCode.equals(WebProtocol.RETURN_CODE_SUCCESS)) {
                            if(!jsonObject.isNull("userInfo")) {
                                // Each getString throws JSONException if its key is missing, which
                                // drops to the catch below; since all five are read before any
                                // setText, one missing key leaves every field unset.
                                JSONObject objUserInfo = jsonObject.getJSONObject("userInfo");
                                String strName = objUserInfo.getString("name");
                                String strUserCode = objUserInfo.getString("security_no");
                                String strBankUserName = objUserInfo.getString("depositor");
                                String strBankName = objUserInfo.getString("bank");
                                String strBankAddress = objUserInfo.getString("account_no");

                                edtName.setText(strName);
                                // The cursor is moved to the end of each typable pre-filled field;
                                // the bank name field takes no typing, so it is skipped.
                                Editable etext = edtName.getText();
                                Selection.setSelection(etext, etext.length());

                                edtUserCode.setText(strUserCode);
                                etext = edtUserCode.getText();
                                Selection.setSelection(etext, etext.length());

                                edtBankUserName.setText(strBankUserName);
                                etext = edtBankUserName.getText();
                                Selection.setSelection(etext, etext.length());

                                edtBankName.setText(strBankName);
                                edtBankAddress.setText(strBankAddress);
                                etext = edtBankAddress.getText();
                                Selection.setSelection(etext, etext.length());
                            }
                        }
                        else if(strRetCode.equals("C001")) {
                            String strTitle = jsonObject.getString("title");
                            String strMsg = jsonObject.getString("msg");
                            // The server text carries literal backslash-n pairs, turned into real
                            // line breaks here; for example the four characters a, backslash, n, b
                            // become a, a newline and b.
                            strMsg = strMsg.replace("\\n", "\n");

                            SuperNoticeDialog dlg = new SuperNoticeDialog(CashChangeActivity.this);
                            dlg.setDialogType(SuperNoticeDialog.TYPE_NO_CASH);
                            dlg.setOnNoticeListener(CashChangeActivity.this);
                            dlg.setReturnType(3);
                            dlg.setTxtTitle(strTitle);
                            dlg.setMessage(strMsg);
                            dlg.setCancelable(false);
                            dlg.setCanceledOnTouchOutside(false);
                            dlg.show();
                        }
                        else if(strRetCode.equals("C001")) {
                            String strTitle = jsonObject.getString("title");
                            String strMsg = jsonObject.getString("msg");
                            strMsg = strMsg.replace("\\n", "\n");

                            SuperNoticeDialog dlg = new SuperNoticeDialog(CashChangeActivity.this);
                            dlg.setDialogType(SuperNoticeDialog.TYPE_NO_CASH);
                            dlg.setOnNoticeListener(CashChangeActivity.this);
                            dlg.setReturnType(SuperNoticeDialog.RETURN_MESSAGE_OK);
                            dlg.setTxtTitle(strTitle);
                            dlg.setMessage(strMsg);
                            dlg.setCancelable(false);
                            dlg.setCanceledOnTouchOutside(false);
                            dlg.show();
                        }
                        else if(strRetCode.equals("C009")) {
                            String strMsg = jsonObject.getString("msg");
                            strMsg = strMsg.replace("\\n", "\n");

                            SuperNoticeDialog dlg = new SuperNoticeDialog(CashChangeActivity.this);
                            dlg.setDialogType(SuperNoticeDialog.TYPE_OK);
                            dlg.setOnNoticeListener(CashChangeActivity.this);
                            dlg.setReturnType(SuperNoticeDialog.RETURN_MESSAGE_OK);
                            dlg.setTxtTitle("현금 교환");
                            dlg.setMessage(strMsg);
                            dlg.setCancelable(false);
                            dlg.setCanceledOnTouchOutside(false);
                            dlg.show();
                        }
                        else {
                            if(!jsonObject.isNull("msg")) {
                                String strMsg = jsonObject.getString("msg");
                                Toast.makeText(CashChangeActivity.this, strMsg, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        myApplication.sendErrorLog(contents);
                    }

                } break;

                // Response to the exchange request sent from the submit button.
                case WebProtocol.REQUEST_CODE_EXCHANGE_REQUEST : {
                    Bundle msgData = msg.getData();
                    String contents = msgData.getString("data");

                    try {
                        JSONObject jsonObject = new JSONObject(contents);
                        String strRetCode = jsonObject.getString("return_code");
                        if(strRetCode.equals(WebProtocol.RETURN_CODE_SUCCESS)) {
                            // The success dialog has a fixed title and a fixed message saying
                            // requests are paid together by the following Tuesday and allowed once
                            // a week; its RETURN_MESSAGE_OK return type makes OK close the screen,
                            // and unlike the state dialogs it can be cancelled.
                            SuperNoticeDialog dlg = new SuperNoticeDialog(CashChangeActivity.this);
                            dlg.setDialogType(SuperNoticeDialog.TYPE_OK);
                            dlg.setOnNoticeListener(CashChangeActivity.this);
                            dlg.setReturnType(SuperNoticeDialog.RETURN_MESSAGE_OK);
                            dlg.setTxtTitle("현금 교환이 신청되었습니다.");
                            dlg.setMessage("월~일요일 신청된 교환 건은 다음주\n화요일 이내에 일괄 지급됩니다.\n(주 1회 신청 가능)");
                            dlg.show();
                        }
                        else if(strRetCode.equals("C001")) {
                            String strTitle = jsonObject.getString("title");
                            String strMsg = jsonObject.getString("msg");

                            SuperNoticeDialog dlg = new SuperNoticeDialog(CashChangeActivity.this);
                            dlg.setDialogType(SuperNoticeDialog.TYPE_NO_CASH);
                            dlg.setOnNoticeListener(CashChangeActivity.this);
                            dlg.setTxtTitle(strTitle);
                            dlg.setMessage(strMsg);
                            dlg.show();
                        }
                        else if(strRetCode.equals("C009")) {
                            String strTitle = jsonObject.getString("title");
                            String strMsg = jsonObject.getString("msg");

                            SuperNoticeDialog dlg = new SuperNoticeDialog(CashChangeActivity.this);
                            dlg.setDialogType(SuperNoticeDialog.TYPE_NO_CASH);
                            dlg.setOnNoticeListener(CashChangeActivity.this);
                            // Here RETURN_MESSAGE_OK is set, so pressing OK closes the screen.
                            dlg.setReturnType(SuperNoticeDialog.RETURN_MESSAGE_OK);
                            dlg.setTxtTitle(strTitle);
                            dlg.setMessage(strMsg);
                            dlg.show();
                        }
                        else {
                            if(!jsonObject.isNull("msg")) {
                                String strMsg = jsonObject.getString("msg");
                                Toast.makeText(CashChangeActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        myApplication.sendErrorLog(contents);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2130968602);

        myApplication = SuperApplication.getInstance();

        Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName("현금교환");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        httpManager = new HttpManager(this);
        httpManager.setOnHttpCallback(this);

        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        txtMyCash = (TextView) findViewById(R.id.txtMyCash);
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "font/NeoSans-Bold.otf");
        txtMyCash.setTypeface(typeFace);
        // readMyCash returns text; an empty value leaves the view's layout default. A value such
        // as 12345 is shown as 12,345.0, with one decimal and grouping separators from the default
        // locale; Float.valueOf throws NumberFormatException for non-numeric text.
        String strMyCash = myApplication.readMyCash();
        if (strMyCash.length() > 0) {
            strMyCash = String.format("%,.1f", Float.valueOf(strMyCash));
            txtMyCash.setText(strMyCash);
        }

        edtCash = (EditText) findViewById(R.id.edtCash);
        // TYPE_NULL keeps the keyboard from opening, so the amount can only be set through the
        // dropdown opened in onClick.
        edtCash.setInputType(InputType.TYPE_NULL);
        edtCash.setOnClickListener(this);

        edtName = (EditText) findViewById(R.id.edtName);
        edtUserCode = (EditText) findViewById(R.id.edtUserCode);
        edtBankUserName = (EditText) findViewById(R.id.edtBankUserName);
        edtBankName = (EditText) findViewById(R.id.edtBankName);
        // The bank field works the same way, with its own list.
        edtBankName.setInputType(InputType.TYPE_NULL);
        edtBankName.setOnClickListener(this);
        edtBankAddress = (EditText) findViewById(R.id.edtBankAddress);

        btnSummit = (Button) findViewById(R.id.btnSummit);
        btnSummit.setOnClickListener(this);

        // On Marshmallow and later the state request waits for READ_PHONE_STATE, since it includes
        // PhoneInfo.GetDeviceID; code 1001 must match the case in onRequestPermissionsResult.
        // Older versions send it directly.
        if(MatrixUtil.isMarshmallow()) {
            int permissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            if(permissionResult == PackageManager.PERMISSION_GRANTED) {
                sendExchangeState();
            }
            else {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_PHONE_STATE }, 1001 );
            }
        }
        else {
            sendExchangeState();
        }
    }

    /**
     * Builds the auth value as registration date, an underscore and the device ID, passed through
     * MatrixUtil.encodeBase64; for example R and D give R_D before encoding. It is sent with the
     * member UID, and the reply arrives in m_Handler under REQUEST_CODE_EXCHANGE_STATE.
     */
    protected void sendExchangeState() {
        String strMemberRegdate = myApplication.readMemberRegdate();
        String strDeviceID = PhoneInfo.GetDeviceID(this);
        String strAuthString = String.format("%s_%s", strMemberRegdate, strDeviceID);
        String strEncodedAuthString = MatrixUtil.encodeBase64(strAuthString);

        String strMemberId = myApplication.readMemberUid();
        String strParameters = WebDataObject.exchangeStateCash(strMemberId, strEncodedAuthString);
        httpManager.sendRequest(WebProtocol.getExchangeUrl(this), strParameters, WebProtocol.REQUEST_CODE_EXCHANGE_STATE);
    }

    /**
     * Only request code 1001 is handled. Granting sends the state request; denial, or an empty
     * result when the prompt was interrupted, shows a toast and closes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1001:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendExchangeState();
                }
                else {
                    Toast.makeText(CashChangeActivity.this, "서비스 이용시 해당 권한이 필요합니다.", Toast.LENGTH_SHORT).show();

                    this.finish();
                    // Applies the screen's exit animation pair from resources; every close path in
                    // this activity uses the same pair.
                    overridePendingTransition(2131034129, 2131034131);
                }

                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack : {
                this.finish();
                overridePendingTransition(2131034129, 2131034131);
            } break;

            // Opens the amount list from resources; the chosen item comes back through onClickItem
            // as RETURN_CASH.
            case R.id.edtCash : {
                String[] arItems = getResources().getStringArray(2131492866);
                SuperDropdownDialog dlg = new SuperDropdownDialog(this);
                dlg.setDialogListener(this);
                dlg.setReturnType(SuperDropdownDialog.RETURN_CASH);
                dlg.setCustomTitle("신청금액");
                dlg.setItems(arItems);
                dlg.show();
            } break;

            // Same for the bank list, returned as RETURN_BANK.
            case R.id.edtBankName : {
                String[] arItems = getResources().getStringArray(2131492865);
                SuperDropdownDialog dlg = new SuperDropdownDialog(this);
                dlg.setDialogListener(this);
                dlg.setReturnType(SuperDropdownDialog.RETURN_BANK);
                dlg.setCustomTitle("은행");
                dlg.setItems(arItems);
                dlg.show();
            } break;

            // Checks the fields in form order and stops at the first empty one with a toast, so no
            // request is sent until all six are filled.
            case R.id.btnSummit : {
                // The currency sign and grouping commas are removed, so an item shown as ₩10,000
                // is sent as 10000.
                String strCash = edtCash.getText().toString();
                strCash = strCash.replace("₩", "");
                strCash = strCash.replace(",", "");
                if(strCash.length() == 0) {
                    Toast.makeText(CashChangeActivity.this, "금액을 선택하세요", Toast.LENGTH_SHORT).show();
                    return;
                }

                String strName = edtName.getText().toString();
                if(strName.length() == 0) {
                    Toast.makeText(CashChangeActivity.this, "이름을 입력하세요", Toast.LENGTH_SHORT).show();
                    return;
                }

                String strUserCode = edtUserCode.getText().toString();
                // Dashes are removed from the ID number and the account number before the empty
                // check, so a value made only of dashes counts as empty.
                strUserCode = strUserCode.replace("-", "");
                if(strUserCode.length() == 0) {
                    Toast.makeText(CashChangeActivity.this, "주민번호를 입력하세요", Toast.LENGTH_SHORT).show();
                    return;
                }

                String strBankUserName = edtBankUserName.getText().toString();
                if(strBankUserName.length() == 0) {
                    Toast.makeText(CashChangeActivity.this, "예금주를 입력하세요", Toast.LENGTH_SHORT).show();
                    return;
                }

                String strBankName = edtBankName.getText().toString();
                if(strBankName.length() == 0) {
                    Toast.makeText(CashChangeActivity.this, "은행을 선택하세요", Toast.LENGTH_SHORT).show();
                    return;
                }

                String strBankAddress = edtBankAddress.getText().toString();
                strBankAddress = strBankAddress.replace("-", "");
                if(strBankAddress.length() == 0) {
                    Toast.makeText(CashChangeActivity.this, "계좌번호를 입력하세요", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Same auth value as sendExchangeState; the reply arrives in m_Handler under
                // REQUEST_CODE_EXCHANGE_REQUEST.
                String strMemberRegdate = myApplication.readMemberRegdate();
                String strDeviceID = PhoneInfo.GetDeviceID(this);
                String strAuthString = String.format("%s_%s", strMemberRegdate, strDeviceID);
                String strEncodedAuthString = MatrixUtil.encodeBase64(strAuthString);

                String strMemberId = myApplication.readMemberUid();
                String strParameters = WebDataObject.exchangeRequestCash(strMemberId, strEncodedAuthString,
                        strCash, strName, strUserCode, strBankUserName, strBankName, strBankAddress);
                httpManager.sendRequest(WebProtocol.getExchangeUrl(this), strParameters, WebProtocol.REQUEST_CODE_EXCHANGE_REQUEST);
            } break;
        }
    }

    /**
     * Called for either request; the request code becomes msg.what so m_Handler can pick the
     * matching case, and the JSON text travels in the bundle under data.
     */
    @Override
    public void onJsonResult_HTTP(String jsonData, int requestCode) {
        Message msg = m_Handler.obtainMessage();
        msg.what = requestCode;
        final Bundle b = new Bundle();
        b.putString("data", jsonData);
        msg.setData(b);
        m_Handler.sendMessage(msg);
    }

    @Override
    public void onBackPressed() {
        this.finish();
        overridePendingTransition(2131034129, 2131034131);

        super.onBackPressed();
    }

    /**
     * Return type 3, used by the C001 state dialog, and RETURN_MESSAGE_OK both close the screen;
     * other return types do nothing.
     */
    @Override
    public void onClickOk(int returnType) {
        switch (returnType) {
            case 3 :
            case SuperNoticeDialog.RETURN_MESSAGE_OK : {
                this.finish();
                overridePendingTransition(2131034129, 2131034131);
            } break;
        }
    }

    /**
     * Yes and no choices are ignored on this screen.
     */
    @Override
    public void onClickYes(int returnType) {

    }

    @Override
    public void onClickNo(int returnType) {

    }

    /**
     * Records EXEC_APP_SAVE_1 through writeExecActivity, then closes the screen.
     */
    @Override
    public void onClickSave() {
        myApplication.writeExecActivity(String.valueOf(SuperApplication.EXEC_APP_SAVE_1));
        this.finish();
        overridePendingTransition(2131034129, 2131034131);
    }

    /**
     * Writes the picked text back into the field that opened the list; unknown return types are
     * ignored.
     */
    @Override
    public void onClickItem(int returnType, String strItemName) {
        switch (returnType) {
            case SuperDropdownDialog.RETURN_CASH : {
                edtCash.setText(strItemName);
            } break;

            case SuperDropdownDialog.RETURN_BANK : {
                edtBankName.setText(strItemName);
            } break;
        }
    }
}
