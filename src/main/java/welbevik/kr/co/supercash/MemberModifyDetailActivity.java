/*
 * Shows and edits the signed-in member's profile: nickname, birth year, region, gender and marital
 * status. onCreate wires the views and sends a detail request for the stored member uid. Every
 * server reply comes back through onJsonResult_HTTP, which hands it to m_Handler, keyed by request
 * code, to fill the form, mark a nickname check or confirm a save. Birth year and region are
 * picked from SuperDropdownDialog and written back through onClickItem. Gender and marital choices
 * live in the button tags (1 selected, 0 not), and the submit branch of onClick reads those tags.
 */
package welbevik.kr.co.supercash;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The activity is its own click listener for back, submit and the four toggle buttons, its own
 * dropdown listener and its own HTTP callback. The four text fields get separate listeners,
 * defined below.
 */
public class MemberModifyDetailActivity extends BaseFontActivity implements View.OnClickListener , IDropdownDialogListener, IHttpCallback {
    private SuperApplication myApplication = null;
    /** Action bar **/
    private android.widget.ImageButton btnBack = null;

    /** 회원정보 **/
    private android.widget.EditText edtId = null;
    private android.widget.EditText edtNickName = null;
    private android.widget.EditText edtBirthday = null;
    private android.widget.EditText edtRegion = null;
    private android.widget.Button btnGenderMale = null;
    private android.widget.Button btnGenderFeMale = null;
    private android.widget.Button btnSingle = null;
    private android.widget.Button btnMarried = null;
    private android.widget.Button btnSummit = null;
    private android.widget.ImageView imgCheckNickname = null;
    private android.widget.ImageView imgCheckGender = null;
    private android.widget.ImageView imgCheckMarry = null;

    /**
     * One manager carries all three requests (detail load, nickname check, modify), so replies are
     * told apart only by the request code passed to sendRequest.
     */
    private HttpManager httpManager = null;

    /**  Event **/
    private View.OnClickListener idOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            hideKeyboard();
            // hideKeyboard has just made the id field non-focusable, so focus must be restored
            // before requestFocus can work. The keyboard is shown by hand because onCreate gives
            // this field TYPE_NULL input.
            edtId.setFocusable(true);
            edtId.setFocusableInTouchMode(true);
            edtId.requestFocus();
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edtId, InputMethodManager.SHOW_IMPLICIT);
        }
    };
    private View.OnClickListener nicknameOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            hideKeyboard();
            // hideKeyboard on the line above always clears focusability, so this branch runs on
            // every click, not only the first.
            if(!edtNickName.isFocusable()) {
                edtNickName.setFocusable(true);
                edtNickName.setFocusableInTouchMode(true);
                edtNickName.requestFocus();
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edtNickName, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    };
    private View.OnClickListener birthdayOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            hideKeyboard();
            ArrayList<String> years = new ArrayList<String>();
            // Builds 102 entries running from 2001 down to 1900, so the newest year is listed
            // first.
            for(int i = 2001; i >= 1900; i--){
                years.add(String.valueOf(i));
            }
            String[] items = years.toArray(new String[years.size()]);
            SuperDropdownDialog dialog = new SuperDropdownDialog(MemberModifyDetailActivity.this);
            dialog.setDialogListener(MemberModifyDetailActivity.this);
            dialog.setReturnType(SuperDropdownDialog.RETURN_BIRTHDAY);
            dialog.setCustomTitle("출생년도");
            dialog.setItems(items);
            // When a year is already filled in, the dialog is told to preselect it; an empty field
            // leaves the dialog's own default.
            if(edtBirthday.getText().toString().length() > 0){
                dialog.setSelectedText(edtBirthday.getText().toString());
            }
            dialog.show();

            // 닉네임 중복 확인
            if(edtNickName.getText().toString().length() > 0){
                // A nickname duplicate check is also sent whenever the birthday field is tapped
                // and a nickname is present. Its reply is handled in the
                // REQUEST_CODE_MEMBER_JOIN_NICKCHECK case of m_Handler.
                String query = WebDataObject.checkNickname(edtNickName.getText().toString());
                httpManager.sendRequest(WebProtocol.getMemberUrl(MemberModifyDetailActivity.this), query, WebProtocol.REQUEST_CODE_MEMBER_JOIN_NICKCHECK);
            }
        }
    };
    private View.OnClickListener regionOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            hideKeyboard();
            // The region choices come from a string-array resource rather than a list built in
            // code; a preselect is applied the same way as for the birth year.
            String[] items= getResources().getStringArray(2131492868);
            SuperDropdownDialog dialog = new SuperDropdownDialog(MemberModifyDetailActivity.this);
            dialog.setDialogListener(MemberModifyDetailActivity.this);
            dialog.setReturnType(SuperDropdownDialog.RETURN_REGION);
            dialog.setCustomTitle("지역");
            dialog.setItems(items);
            if(edtRegion.getText().toString().length() > 0){
                dialog.setSelectedText(edtRegion.getText().toString());
            }
            dialog.show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130968622);

        myApplication = SuperApplication.getInstance();
        // Records one screen-view hit for this screen on the app tracker each time the activity is
        // created.
        Tracker myTracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        myTracker.setScreenName("회원정보 수정");
        myTracker.send(new HitBuilders.AppViewBuilder().build());

        httpManager = new HttpManager(this);
        // The callback is registered before any request is sent, so the detail request at the end
        // of onCreate already reports back here.
        httpManager.setOnHttpCallback(this);

        /** Get resources **/
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        edtId = (android.widget.EditText) findViewById(R.id.edtId);
        // TYPE_NULL keeps the soft keyboard from opening on its own; only idOnClickListener brings
        // it up for this field.
        edtId.setInputType(InputType.TYPE_NULL);
        edtId.setOnClickListener(idOnClickListener);

        edtNickName = (android.widget.EditText) findViewById(R.id.edtNickName);
        edtNickName.setOnClickListener(nicknameOnClickListener);
        imgCheckNickname = (android.widget.ImageView) findViewById(R.id.imgCheckNickname);

        edtBirthday = (android.widget.EditText) findViewById(R.id.edtBirthday);
        // Birth year and region are also TYPE_NULL, so they change only through the dropdown
        // dialogs and onClickItem.
        edtBirthday.setInputType(InputType.TYPE_NULL);
        edtBirthday.setOnClickListener(birthdayOnClickListener);

        edtRegion = (android.widget.EditText) findViewById(R.id.edtRegion);
        edtRegion.setInputType(InputType.TYPE_NULL);
        edtRegion.setOnClickListener(regionOnClickListener);

        btnGenderMale = (android.widget.Button) findViewById(R.id.btnGenderMale);
        btnGenderMale.setOnClickListener(this);

        btnGenderFeMale = (android.widget.Button) findViewById(R.id.btnGenderFeMale);
        btnGenderFeMale.setOnClickListener(this);

        imgCheckGender  = (android.widget.ImageView) findViewById(R.id.imgCheckGender);

        btnSingle = (android.widget.Button) findViewById(R.id.btnSingle);
        btnSingle.setOnClickListener(this);

        btnMarried = (android.widget.Button) findViewById(R.id.btnMarried);
        btnMarried.setOnClickListener(this);

        btnSummit = (android.widget.Button) findViewById(R.id.btnSummit);
        btnSummit.setOnClickListener(this);

        imgCheckMarry  = (android.widget.ImageView) findViewById(R.id.imgCheckMarry);

        // 회원정보 상세정보 받아온다.
        String query = WebDataObject.detailMemberInfo(myApplication.readMemberUid());
        // The form stays empty until this reply arrives. Pressing submit before then stops at the
        // first check, the empty nickname.
        httpManager.sendRequest(WebProtocol.getMemberUrl(this), query, WebProtocol.REQUEST_CODE_MEMBER_INFO_DETAIL);
    }

    /**
     * Makes both typed fields non-focusable and hides the keyboard for each. Every field listener
     * calls it first, so only one field is ever in edit mode at a time.
     */
    private void hideKeyboard(){

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        edtId.setFocusable(false);
        imm.hideSoftInputFromWindow(edtId.getWindowToken(), 0);
        edtNickName.setFocusable(false);
        imm.hideSoftInputFromWindow(edtNickName.getWindowToken(), 0);
    }

    @Override
    public void onClickItem(int returnCode, String value) {
        // The return code set on the dialog decides which field receives the chosen text; any
        // other code is ignored.
        switch (returnCode){
            case SuperDropdownDialog.RETURN_BIRTHDAY:
                edtBirthday.setText(value);
                break;
            case SuperDropdownDialog.RETURN_REGION:
                edtRegion.setText(value);
                break;
        }
    }

    public void onClick(View v) {
        // Only the id field loses focus and keyboard here; the nickname field keeps its state when
        // a button is pressed.
        edtId.setFocusable(false);
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtId.getWindowToken(), 0);

        switch(v.getId()) {
            case R.id.btnBack:
                this.finish();
                overridePendingTransition(2131034129, 2131034131);
                break;
            // 회원정보 수정 확인
            case R.id.btnSummit:{
                // 닉네임 확인
                String nickName = edtNickName.getText().toString();
                // Checks run in this order: nickname, birth year, region, gender, marital status.
                // The first empty one shows a toast and leaves the switch, so no request is sent.
                if(nickName.length() == 0){
                    Toast.makeText(this, "닉네임을 입력해주세요", Toast.LENGTH_SHORT).show();
                    break;
                }
                // 출생년도 확인
                String birthday = edtBirthday.getText().toString();
                if(birthday.length() == 0){
                    Toast.makeText(this, "출생년도를 입력해주세요", Toast.LENGTH_SHORT).show();
                    break;
                }
                // 지역 확인
                String region = edtRegion.getText().toString();
                if(region.length() == 0){
                    Toast.makeText(this, "지역을 입력해주세요", Toast.LENGTH_SHORT).show();
                    break;
                }
                // 성별 확인
                String gender = "";
                // Tags hold boxed Integers set by setTag(1) or setTag(0), so equals(1) matches
                // only a selected button. Both tags stay null until a toggle is pressed or the
                // detail reply sets them. Example: after tapping male, the male tag is 1 and
                // gender becomes "M".
                if(btnGenderMale.getTag() != null && btnGenderMale.getTag().equals(1)){
                    gender = "M";
                }
                else if(btnGenderFeMale.getTag() != null && btnGenderFeMale.getTag().equals(1)){
                    gender = "F";
                }
                if(gender.length() == 0){
                    Toast.makeText(this, "성별을 선택해주세요", Toast.LENGTH_SHORT).show();
                    break;
                }

                // 결혼여부
                String married = "";
                // Same pattern for marital status: btnSingle selected gives "S" and btnMarried
                // selected gives "M". With neither set, married stays "" and the toast below stops
                // the save.
                if(btnSingle.getTag() != null && btnSingle.getTag().equals(1)){
                    married = "S";
                }
                else if(btnMarried.getTag() != null && btnMarried.getTag().equals(1)){
                    married = "M";
                }
                if(married.length() == 0){
                    Toast.makeText(this, "결혼여부를 선택해주세요", Toast.LENGTH_SHORT).show();
                    break;
                }

                // 회원정보 수정 요청
                String query = WebDataObject.modifyMemberDetailInfo(myApplication.readMemberUid(), nickName, birthday, gender, region, married);
                // Sends the five validated values with the member uid. The reply is shown by the
                // REQUEST_CODE_MEMBER_MODIFY_DETAIL case of m_Handler.
                httpManager.sendRequest(WebProtocol.getMemberUrl(this), query, WebProtocol.REQUEST_CODE_MEMBER_MODIFY_DETAIL);
                break;
            }
            case R.id.btnGenderMale:
                // Each toggle sets its own tag to 1 and its partner's to 0, keeping the pair
                // exclusive for the submit checks. It then swaps the text colours and backgrounds
                // to match.
                btnGenderMale.setTag(1);
                btnGenderFeMale.setTag(0);
                btnGenderMale.setTextColor(Color.parseColor("#ffffff"));
                btnGenderMale.setBackgroundResource(2130837668);
                btnGenderFeMale.setTextColor(Color.parseColor("#cccccc"));
                btnGenderFeMale.setBackgroundResource(2130837665);
                // Shows the same check image the detail load sets once a gender is known.
                imgCheckGender.setImageResource(2130837792);
                break;
            case R.id.btnGenderFeMale:
                btnGenderMale.setTag(0);
                btnGenderFeMale.setTag(1);
                btnGenderFeMale.setTextColor(Color.parseColor("#ffffff"));
                btnGenderFeMale.setBackgroundResource(2130837668);
                btnGenderMale.setTextColor(Color.parseColor("#cccccc"));
                btnGenderMale.setBackgroundResource(2130837665);
                imgCheckGender.setImageResource(2130837792);
                break;
            case R.id.btnSingle:
                btnSingle.setTag(1);
                btnMarried.setTag(0);
                btnSingle.setTextColor(Color.parseColor("#ffffff"));
                btnSingle.setBackgroundResource(2130837668);
                btnMarried.setTextColor(Color.parseColor("#cccccc"));
                btnMarried.setBackgroundResource(2130837665);
                imgCheckMarry.setImageResource(2130837792);
                break;
            case R.id.btnMarried:
                btnSingle.setTag(0);
                btnMarried.setTag(1);
                btnMarried.setTextColor(Color.parseColor("#ffffff"));
                btnMarried.setBackgroundResource(2130837668);
                btnSingle.setTextColor(Color.parseColor("#cccccc"));
                btnSingle.setBackgroundResource(2130837665);
                imgCheckMarry.setImageResource(2130837792);
                break;
        }
    }

    @Override
    public void onJsonResult_HTTP(String data, int requestCode) {
        // Packs the raw reply string and its request code into a Message, so the JSON is parsed
        // and the views are touched on the handler's thread, not the caller's.
        Message msg = m_Handler.obtainMessage();
        msg.what = requestCode;

        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        msg.setData(bundle);
        m_Handler.sendMessage(msg);
    }

    /**
     * The no-argument Handler attaches to the looper of the thread that builds the activity, which
     * is the main thread, so the view updates below run there.
     */
    private Handler m_Handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            Bundle bundle = null;
            String data = "";
            switch(msg.what){
                // 닉네임 중복 확인 결과
                case WebProtocol.REQUEST_CODE_MEMBER_JOIN_NICKCHECK:{
                    bundle = msg.getData();
                    data = bundle.getString("data");
                    try {
                        JSONObject jobj = new JSONObject(data);
                        // A reply without return_code, or one that is not JSON, throws here; the
                        // catch logs the stack trace and sends the raw data to sendErrorLog.
                        String returnCode = jobj.getString("return_code");

                        if(returnCode.equals(WebProtocol.RETURN_CODE_SUCCESS))
                        {
                            // Only a success code marks the nickname as checked. Any other code
                            // shows the duplicate toast and leaves the image as it was.
                            imgCheckNickname.setImageResource(2130837792);
                        }
                        else{
                            Toast.makeText(MemberModifyDetailActivity.this, "중복된 닉네임이 있습니다.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(data);
                    }
                    break;
                }
                // 회원정보 상세정보 받아온다.
                case WebProtocol.REQUEST_CODE_MEMBER_INFO_DETAIL:{
                    bundle = msg.getData();
                    data = bundle.getString("data");
                    try {
                        JSONObject jobj = new JSONObject(data);
                        String returnCode = jobj.getString("return_code");

                        if(returnCode.equals(WebProtocol.RETURN_CODE_SUCCESS))
                        {
                            // All five keys are read with getString, so if any one is missing the
                            // catch below runs and none of the fields is filled.
                            String nickName = jobj.getString("nickname");
                            String birth = jobj.getString("birth");
                            String region = jobj.getString("region");
                            String sex = jobj.getString("sex");
                            String married = jobj.getString("married");

                            edtNickName.setText(nickName);
                            Editable e = edtNickName.getText();
                            // Moves the cursor to the end of the loaded nickname, so any typing
                            // extends the current value.
                            Selection.setSelection(e, e.length());
                            // The loaded nickname is shown as already checked, with no duplicate
                            // request sent for it.
                            imgCheckNickname.setImageResource(2130837792);

                            edtBirthday.setText(birth);
                            edtRegion.setText(region);

                            // Any sex value other than "M" selects female. For example, an empty
                            // string sets btnGenderFeMale's tag to 1.
                            if(sex.equals("M"))
                            {
                                btnGenderMale.setTag(1);
                                btnGenderFeMale.setTag(0);

                                btnGenderMale.setTextColor(Color.parseColor("#ffffff"));
                                btnGenderMale.setBackgroundResource(2130837668);
                                btnGenderFeMale.setTextColor(Color.parseColor("#cccccc"));
                                btnGenderFeMale.setBackgroundResource(2130837665);
                            }
                            else{
                                btnGenderMale.setTag(0);
                                btnGenderFeMale.setTag(1);

                                btnGenderMale.setTextColor(Color.parseColor("#cccccc"));
                                btnGenderMale.setBackgroundResource(2130837665);
                                btnGenderFeMale.setTextColor(Color.parseColor("#ffffff"));
                                btnGenderFeMale.setBackgroundResource(2130837668);
                            }
                            imgCheckGender.setImageResource(2130837792);

                            // Any married value other than "S" selects married, in the same way as
                            // for gender.
                            if(married.equals("S"))
                            {
                                btnSingle.setTag(1);
                                btnMarried.setTag(0);
                                btnSingle.setTextColor(Color.parseColor("#ffffff"));
                                btnSingle.setBackgroundResource(2130837668);
                                btnMarried.setTextColor(Color.parseColor("#cccccc"));
                                btnMarried.setBackgroundResource(2130837665);
                            }
                            else{
                                btnSingle.setTag(0);
                                btnMarried.setTag(1);
                                btnSingle.setTextColor(Color.parseColor("#cccccc"));
                                btnSingle.setBackgroundResource(2130837665);
                                btnMarried.setTextColor(Color.parseColor("#ffffff"));
                                btnMarried.setBackgroundResource(2130837668);
                            }
                            imgCheckMarry.setImageResource(2130837792);
                        }
                        else{
                            // On failure, a toast shows only when the reply has a non-null msg;
                            // otherwise nothing is shown.
                            if(!jobj.isNull("msg"))
                            {
                                String returnMsg = jobj.getString("msg");
                                Toast.makeText(MemberModifyDetailActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(data);
                    }
                    break;
                }
                // 회원정보 수정 결과
                case WebProtocol.REQUEST_CODE_MEMBER_MODIFY_DETAIL:{
                    bundle = msg.getData();
                    data = bundle.getString("data");
                    try {
                        JSONObject jobj = new JSONObject(data);
                        String returnCode = jobj.getString("return_code");

                        if(returnCode.equals(WebProtocol.RETURN_CODE_SUCCESS))
                        {
                            // A successful save shows a single-button notice, and the activity
                            // stays open with the values as they were submitted.
                            SuperNoticeDialog dialog = new SuperNoticeDialog(MemberModifyDetailActivity.this);
                            dialog.setDialogType(SuperNoticeDialog.TYPE_OK);
                            dialog.setTxtTitle("회원정보");
                            dialog.setMessage("변경 되었습니다");
                            dialog.show();
                        }
                        else{
                            if(!jobj.isNull("msg"))
                            {
                                String returnMsg = jobj.getString("msg");
                                Toast.makeText(MemberModifyDetailActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(data);
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // overridePendingTransition is called right after finish so the custom exit animation
        // applies to this close, matching the back button in onClick.
        this.finish();
        overridePendingTransition(2131034129, 2131034131);
        super.onBackPressed();
    }
}
