/*
 * Collects the rest of a member's signup profile (nickname, birth year, region, gender, marital
 * status and an optional referrer) on one screen and posts it, with device details, to the join
 * endpoint through HttpManager. Birth year and region are picked in SuperDropdownDialog instances
 * that report back through onClickItem. Gender and marital choices live as Integer tags (1
 * selected, 0 not) on paired buttons and are read back when the form is submitted. Network replies
 * enter through onJsonResult_HTTP and are handed to m_Handler as Messages keyed by request code. A
 * background GoogleAdTask fills googleAdId after onCreate, so a submit made before it finishes
 * sends the empty starting value.
 */
package welbevik.kr.co.supercash;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as its own click listener, dropdown result listener and HTTP callback, so every dialog and
 * request on this screen reports back into this one instance.
 */
public class MemberJoinDetailActivity extends BaseFontActivity implements View.OnClickListener, IDropdownDialogListener, IHttpCallback {

    private SuperApplication myApplication = null;
    private ImageButton btnBack = null;
    private TextView txtTitle = null;
    private EditText edtNickName = null;
    private EditText edtBirthday = null;
    private EditText edtRegion = null;
    private EditText edtRecommend = null;
    private Button btnGenderMale = null;
    private Button btnGenderFeMale = null;
    private Button btnSingle = null;
    private Button btnMarried = null;
    private Button btnSummit = null;
    private ImageView imgCheckNickname = null;
    private ImageView imgCheckGender = null;
    private ImageView imgCheckMarry = null;

    private HttpManager httpManager = null;
    /**
     * Stays empty until GoogleAdTask delivers a value, and stays empty for good if the lookup
     * failed; it is read only when the join request is built.
     */
    private String googleAdId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130968619);

        // application
        myApplication = SuperApplication.getInstance();
        // A screen view hit is sent on every onCreate, so a recreated activity reports the screen
        // again.
        Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName("회원정보 입력");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        // HTTP
        httpManager = new HttpManager(this);
        httpManager.setOnHttpCallback(this);

        btnBack = (ImageButton)findViewById(R.id.btn_navi_back);
        btnBack.setOnClickListener(this);

        txtTitle = (TextView)findViewById(R.id.txt_navi_title);

        edtNickName = (EditText)findViewById(R.id.edt_detail_nick);
        // The nickname field gains focus only through this listener, because hideKeyboard turns
        // its focusability off.
        edtNickName.setOnClickListener(nicknameOnClickListener);
        imgCheckNickname = (ImageView)findViewById(R.id.img_detail_nick_ok);

        edtBirthday = (EditText)findViewById(R.id.edt_detail_birthday);
        // TYPE_NULL keeps the soft keyboard from opening, so this value can only come from the
        // birth-year dropdown.
        edtBirthday.setInputType(InputType.TYPE_NULL);
        edtBirthday.setOnClickListener(birthdayOnClickListener);

        edtRegion = (EditText)findViewById(R.id.edt_detail_region);
        // Same as the birthday field: no typing, and the value is set only by the region
        // dropdown's onClickItem callback.
        edtRegion.setInputType(InputType.TYPE_NULL);
        edtRegion.setOnClickListener(regionOnClickListener);

        edtRecommend = (EditText)findViewById(R.id.edt_detail_recommend);
        edtRecommend.setOnClickListener(recommendOnClickListener);
        edtRecommend.setOnEditorActionListener(recommendEditorActionListener);
        // Prefills the referrer with the value the application has stored; the user can still
        // overwrite it before submitting.
        String referNickName = myApplication.readAppRefer();
        edtRecommend.setText(referNickName);

        btnGenderMale = (Button)findViewById(R.id.btn_detail_gender_male);
        btnGenderMale.setOnClickListener(this);
        btnGenderFeMale = (Button)findViewById(R.id.btn_detail_gender_female);
        btnGenderFeMale.setOnClickListener(this);
        imgCheckGender = (ImageView)findViewById(R.id.img_detail_gender_ok);

        btnSingle = (Button)findViewById(R.id.btn_detail_single_y);
        btnSingle.setOnClickListener(this);
        btnMarried = (Button)findViewById(R.id.btn_detail_single_n);
        btnMarried.setOnClickListener(this);

        btnSummit = (Button)findViewById(R.id.btn_navi_right);
        btnSummit.setOnClickListener(this);
        imgCheckMarry = (ImageView)findViewById(R.id.img_detail_single_ok);

        // The advertising ID lookup runs in an AsyncTask because AdvertisingIdClient may not be
        // called on the main thread.
        GoogleAdTask googleAdTask = new GoogleAdTask();
        googleAdTask.execute();

        // 권한 요청
        if (MatrixUtil.isMarshmallow()) {
            String permission = Manifest.permission.READ_PHONE_STATE;
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] { permission }, 1001);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1001: {
                // An empty grantResults array (an interrupted request) falls into the else branch,
                // so it closes the screen just as a denial does.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(this, "서비스 이용시 해당 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
                    // Unlike the back paths, this finishes without starting MemberJoinActivity.
                    finish();
                    overridePendingTransition(2131034129, 2131034131);
                }
                return;
            }
        }
    }

    // 광고 ID 콜백
    public void invokeGoogleAdvertiseId(String adId) {
        // Called from onPostExecute on the main thread, so the write and the read during submit
        // happen on the same thread.
        googleAdId = adId;
    }

    /**
     * Turns off focusability of both typed fields as well as hiding the keyboard; the nickname and
     * referrer listeners must switch focusability back on before they can request focus again.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        edtRecommend.setFocusable(false);
        imm.hideSoftInputFromWindow(edtRecommend.getWindowToken(), 0);
        edtNickName.setFocusable(false);
        imm.hideSoftInputFromWindow(edtNickName.getWindowToken(), 0);
    }

    // dropdown listener
    @Override
    public void onClickItem(int type, String item) {
        // The type says which dialog produced the item; any other type is ignored.
        switch (type) {
            case SuperDropdownDialog.RETURN_BIRTHDAY: {
                edtBirthday.setText(item);
                break;
            }
            case SuperDropdownDialog.RETURN_REGION: {
                edtRegion.setText(item);
                break;
            }
        }
    }

    // click event 처리
    public void onClick(View v) {
        // Every click first takes focus and the keyboard away from the referrer field, so tapping
        // a toggle while typing a referrer closes the keyboard.
        edtRecommend.setFocusable(false);
        InputMethodManager imm = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtRecommend.getWindowToken(), 0);

        switch (v.getId()) {
            case R.id.btn_navi_back: {
                // Starts MemberJoinActivity explicitly and finishes, rather than relying on the
                // back stack, matching onBackPressed.
                Intent intent = new Intent(this, MemberJoinActivity.class);
                startActivity(intent);
                overridePendingTransition(2131034129, 2131034131);
                finish();
                break;
            }
            case R.id.btn_navi_right: {
                String nickName = edtNickName.getText().toString();
                // Checks run in order (nickname, birth year, region, gender, marital status), and
                // the first empty value shows a toast and returns before any request is sent.
                if (nickName.length() == 0) {
                    Toast.makeText(this, "닉네임을 입력해주세요", Toast.LENGTH_SHORT).show();
                    return;
                }

                String birthday = edtBirthday.getText().toString();
                if (birthday.length() == 0) {
                    Toast.makeText(this, "출생년도를 입력해주세요", Toast.LENGTH_SHORT).show();
                    return;
                }

                String region = edtRegion.getText().toString();
                if (region.length() == 0) {
                    Toast.makeText(this, "지역을 입력해주세요", Toast.LENGTH_SHORT).show();
                    return;
                }

                String gender = "";
                // Tags are boxed Integers, so equals(1) is true only for a tag of exactly 1; an
                // untouched button has a null tag and a deselected one has 0. Male is tested
                // first, but the toggle cases never leave both tagged 1.
                if (btnGenderMale.getTag() != null && btnGenderMale.getTag().equals(1)) {
                    gender = "M";
                } else if (btnGenderFeMale.getTag() != null && btnGenderFeMale.getTag().equals(1)) {
                    gender = "F";
                }
                if (gender.length() == 0) {
                    Toast.makeText(this, "성별을 선택해주세요", Toast.LENGTH_SHORT).show();
                    return;
                }

                String married = "";
                if (btnSingle.getTag() != null && btnSingle.getTag().equals(1)) {
                    married = "S";
                } else if (btnMarried.getTag() != null && btnMarried.getTag().equals(1)) {
                    married = "M";
                }
                if (married.length() == 0) {
                    Toast.makeText(this, "결혼여부를 선택해주세요", Toast.LENGTH_SHORT).show();
                    return;
                }

                // A disabled Button delivers no clicks, so repeat taps within 1000 ms are dropped;
                // the delayed Runnable re-enables it whether or not a reply has arrived.
                if (btnSummit.isEnabled()) {
                    btnSummit.setEnabled(false);
                    m_Handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btnSummit.setEnabled(true);
                        }
                    }, 1000);
                }

                String recommend = edtRecommend.getText().toString();
                String simSerial = PhoneInfo.GetSimSerialNumber(this);
                String macAddress = PhoneInfo.GetMacAddress(this);

                // Fourteen values are passed positionally, so their order must match the parameter
                // order of WebDataObject.joinDetail; recommend may be empty, since it is the one
                // field not validated.
                String postDatas = WebDataObject.joinDetail(
                        myApplication.readMemberUid(), nickName, birthday, region,
                        gender, married, recommend,
                        PhoneInfo.GetSimOperatorName(this), PhoneInfo.GetPhoneNumber(this), myApplication.getGoogleAccount(),
                        PhoneInfo.getVersion(this), googleAdId, simSerial, macAddress);
                // The reply comes back through onJsonResult_HTTP tagged
                // REQUEST_CODE_MEMBER_JOIN_DETAIL and is handled in m_Handler.
                httpManager.sendRequest(WebProtocol.getJoinUrl(this), postDatas, WebProtocol.REQUEST_CODE_MEMBER_JOIN_DETAIL);
                break;
            }
            case R.id.btn_detail_gender_male: {
                // Both tags of the pair are always set together and opposite, so after the first
                // tap exactly one gender button carries 1; the check image then stays set.
                btnGenderMale.setTag(1);
                btnGenderFeMale.setTag(0);
                btnGenderMale.setTextColor(Color.parseColor("#ffffff"));
                btnGenderMale.setBackgroundResource(2130837668);
                btnGenderFeMale.setTextColor(Color.parseColor("#cccccc"));
                btnGenderFeMale.setBackgroundResource(2130837665);
                imgCheckGender.setImageResource(2130837792);
                break;
            }
            case R.id.btn_detail_gender_female: {
                // Mirror of the male case with the roles swapped.
                btnGenderMale.setTag(0);
                btnGenderFeMale.setTag(1);
                btnGenderFeMale.setTextColor(Color.parseColor("#ffffff"));
                btnGenderFeMale.setBackgroundResource(2130837668);
                btnGenderMale.setTextColor(Color.parseColor("#cccccc"));
                btnGenderMale.setBackgroundResource(2130837665);
                imgCheckGender.setImageResource(2130837792);
                break;
            }
            case R.id.btn_detail_single_y: {
                // Same toggle scheme as gender: btnSingle tagged 1 is sent as "S" and btnMarried
                // tagged 1 as "M".
                btnSingle.setTag(1);
                btnMarried.setTag(0);
                btnSingle.setTextColor(Color.parseColor("#ffffff"));
                btnSingle.setBackgroundResource(2130837668);
                btnMarried.setTextColor(Color.parseColor("#cccccc"));
                btnMarried.setBackgroundResource(2130837665);
                imgCheckMarry.setImageResource(2130837792);
                break;
            }
            case R.id.btn_detail_single_n: {
                // Mirror of the single case with the roles swapped.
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
    }

    // http 수신
    @Override
    public void onJsonResult_HTTP(String data, int type) {
        // Copies the raw reply text into a Bundle and uses the request code as msg.what, so
        // handleMessage can pick the response branch and do its UI work on the handler's thread.
        Message msg = m_Handler.obtainMessage();
        msg.what = type;
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        msg.setData(bundle);
        m_Handler.sendMessage(msg);
    }

    // Back key
    public void onBackPressed() {
        // Starts MemberJoinActivity and finishes before calling super, so the screen closes
        // through this path and not only through the default back behaviour.
        Intent intent = new Intent(this, MemberJoinActivity.class);
        startActivity(intent);
        overridePendingTransition(2131034129, 2131034131);
        finish();
        super.onBackPressed();
    }

    // Google 광고 ID 요청
    private class GoogleAdTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            // Returns an empty string when Play services are missing, need repair or the I/O
            // fails, since each of those exceptions is caught and only logged.
            String adId = "";
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                if (adInfo != null) {
                    adId = adInfo.getId();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }
            return adId;
        }

        @Override
        protected void onPostExecute(String adid) {
            // onPostExecute runs on the main thread, which lets the callback update the activity
            // field directly.
            invokeGoogleAdvertiseId(adid);
        }
    }

    // 닉네임 클릭
    private View.OnClickListener nicknameOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // hideKeyboard first strips focusability from both fields, then only the nickname
            // field is made focusable again and given focus so the soft keyboard opens on it.
            hideKeyboard();
            edtNickName.setFocusable(true);
            edtNickName.setFocusableInTouchMode(true);
            edtNickName.requestFocus();
            edtNickName.setCursorVisible(true);
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(edtNickName, InputMethodManager.SHOW_IMPLICIT);
        }
    };

    // 생일 클릭
    private View.OnClickListener birthdayOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard();
            ArrayList<String> birthday = new ArrayList<>();
            // Lists years from 2001 down to 1900 inclusive, newest first: 2001 - 1900 + 1 = 102
            // entries.
            for (int i=2001; i>=1900; i--) {
                birthday.add(String.valueOf(i));
            }
            String[] items = birthday.toArray(new String[birthday.size()]);

            SuperDropdownDialog dropdownDialog = new SuperDropdownDialog(MemberJoinDetailActivity.this);
            dropdownDialog.setDialogListener(MemberJoinDetailActivity.this);
            dropdownDialog.setReturnType(SuperDropdownDialog.RETURN_BIRTHDAY);
            dropdownDialog.setCustomTitle("출생년도");
            dropdownDialog.setItems(items);
            // Preselects the year already chosen so the dialog opens on it; with an empty field
            // nothing is preselected.
            if (edtBirthday.getText().toString().length() > 0) {
                dropdownDialog.setSelectedText(edtBirthday.getText().toString());
            }
            dropdownDialog.show();

            // Opening the birth-year dialog also fires a nickname duplicate check when a nickname
            // has been typed; its reply is handled in the NICKCHECK case of m_Handler.
            if (edtNickName.getText().toString().length() > 0) {
                String postDatas = WebDataObject.checkNickname(edtNickName.getText().toString());
                httpManager.sendRequest(WebProtocol.getJoinUrl(MemberJoinDetailActivity.this), postDatas, WebProtocol.REQUEST_CODE_MEMBER_JOIN_NICKCHECK);
            }
        }
    };

    // 지역 클릭
    private View.OnClickListener regionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard();
            // Region choices come from a string array resource and not from a list built in code,
            // unlike the birth years.
            String[] items = getResources().getStringArray(2131492868);

            SuperDropdownDialog dropdownDialog = new SuperDropdownDialog(MemberJoinDetailActivity.this);
            dropdownDialog.setDialogListener(MemberJoinDetailActivity.this);
            dropdownDialog.setReturnType(SuperDropdownDialog.RETURN_REGION);
            dropdownDialog.setCustomTitle("지역");
            dropdownDialog.setItems(items);
            if (edtRegion.getText().toString().length() > 0) {
                dropdownDialog.setSelectedText(edtRegion.getText().toString());
            }
            dropdownDialog.show();
        }
    };

    // 추천인
    private View.OnClickListener recommendOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts only while the field is not focusable (after hideKeyboard, onClick or the
            // editor action turned it off); a tap while the field is already in edit mode goes to
            // default handling.
            if (!edtRecommend.isFocusable()) {
                hideKeyboard();
                edtRecommend.setFocusable(true);
                edtRecommend.setFocusableInTouchMode(true);
                edtRecommend.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(edtRecommend, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    };

    // 추천인 입력 완료
    private TextView.OnEditorActionListener recommendEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Ends editing on either a hardware Enter key event or the IME Done action; returning
            // false leaves the default handling of the action in place.
            if((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                edtRecommend.setFocusable(false);
                InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(edtRecommend.getWindowToken(), 0);
            }
            return false;
        }
    };

    // 핸들러
    private Handler m_Handler = new Handler() {
        // Runs on the thread whose looper the Handler was created on, so the view and toast calls
        // below happen there and not on the HTTP callback's thread.
        public void handleMessage(Message msg) {
            final Bundle bundle = msg.getData();
            String resultStr = bundle.getString("data");

            switch (msg.what) {
                case WebProtocol.REQUEST_CODE_MEMBER_JOIN_NICKCHECK: {
                    try {
                        JSONObject mainData = new JSONObject(resultStr);
                        String returnCode = mainData.getString("return_code");
                        // The check image is set only on success; a failure shows a toast and
                        // leaves the image as it was.
                        if (returnCode.equals(WebProtocol.RETURN_CODE_SUCCESS)) {
                            imgCheckNickname.setImageResource(2130837792);
                        } else {
                            Toast.makeText(MemberJoinDetailActivity.this, "중복된 닉네임이 있습니다.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A reply that fails to parse or lacks return_code is sent as raw text to
                        // the application's error log, and nothing changes on screen.
                        myApplication.sendErrorLog(resultStr);
                    }
                    break;
                }
                case WebProtocol.REQUEST_CODE_MEMBER_JOIN_DETAIL: {
                    // 회원정보 업데이트 Call Back
                    try {
                        JSONObject mainData = new JSONObject(resultStr);
                        String returnCode = mainData.getString("return_code");
                        // The uid is stored whenever the reply carries one, even when return_code
                        // reports failure.
                        if (!mainData.isNull("uid")) {
                            String uid = mainData.getString("uid");
                            myApplication.writeMemberUid(uid);
                        }

                        if (returnCode.equals(WebProtocol.RETURN_CODE_SUCCESS)) {
                            // On success regdate must be present; if it is missing, getString
                            // throws, the catch logs the reply and the screen does not move on to
                            // MainActivity.
                            String regdate = mainData.getString("regdate");
                            myApplication.writeMemberRegdate(regdate);

                            Intent intent = new Intent(MemberJoinDetailActivity.this, MainActivity.class);
                            startActivity(intent);
                            overridePendingTransition(2131034128, 2131034130);
                            finish();
                        } else {
                            // A failure without a msg field shows nothing, and the user stays on
                            // this screen with the form as filled.
                            if (!mainData.isNull("msg")) {
                                String returnMsg = mainData.getString("msg");
                                Toast.makeText(MemberJoinDetailActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(resultStr);
                    }
                    break;
                }
            }
        }
    };
}
