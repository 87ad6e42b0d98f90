/*
 * Builds the settings ("더보기") tab. It shows the installed app version next to the version the
 * member record stores, and enables the update button when the stored one is newer. A tap on any
 * settings row or its arrow opens a settings screen, a web page, a prefilled mail draft or the
 * market link. Two alarm switches are kept in sync with the server. onCreate must run before
 * onCreateView, because it creates the HttpManager that onCreateView uses to send the alarm-state
 * and contract-link requests. Replies come back through onJsonResult_HTTP into m_Handler, which
 * fills in the switch tags and the two contract URLs that later taps read.
 */
package welbevik.kr.co.supercash;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

import org.json.JSONObject;

/**
 * One instance serves as the click listener for every view it binds and as the HTTP callback for
 * every request it sends, so both dispatch on an id: the view id in onClick and the request code
 * in the handler.
 */
public class TabEtcFragment extends Fragment implements View.OnClickListener, IHttpCallback {

    private SuperApplication myApplication = null;
    private HttpManager httpManager = null;

    private TextView txtCurrentVersionName = null;
    private TextView txtWebVersionName = null;
    private ImageButton btnUpdate = null;
    private ImageButton btnAlarmSuperCash = null;
    private ImageButton btnAlarmAlways = null;
    private RelativeLayout layoutSettingPopup = null;
    private RelativeLayout layoutSettingAccount = null;
    private RelativeLayout layoutSettingInfo = null;
    private RelativeLayout layoutSettingFaq = null;
    private RelativeLayout layoutSettingMantoMan = null;
    private RelativeLayout layoutSettingAD = null;
    private RelativeLayout layoutSettingContract = null;
    private RelativeLayout layoutSettingPersonalContract = null;
    private ImageView imgArrowPopup = null;
    private ImageView imgArrowAccount = null;
    private ImageView imgArrowInfo = null;
    private ImageView imgArrowFaq = null;
    private ImageView imgArrowMantoMan = null;
    private ImageView imgArrowAD = null;
    private ImageView imgArrowPersonalContract = null;
    private ImageView imgArrowContract = null;

    /**
     * Terms and privacy-policy URLs. They stay empty until the contract reply succeeds, so a tap
     * on those rows before then passes an empty string to WebActivity.
     */
    private String linkInfoUrl = "";
    private String linkAccountUrl = "";


    /**
     * Returns a plain instance with no arguments bundle, so the fragment depends on nothing passed
     * in at creation.
     */
    public static TabEtcFragment newInstance() {
        TabEtcFragment fragment = new TabEtcFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A screen view is sent to the app tracker on every onCreate, so recreating the fragment
        // counts another view.
        super.onCreate(savedInstanceState);

        // 앱 환경정보 가져오기.
        myApplication = SuperApplication.getInstance();

        // Get tracker.
        Tracker t = myApplication.getTracker(
                SuperApplication.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("더보기 화면");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

        // HTTP 교신 설정.
        httpManager = new HttpManager(getActivity());
        // Registering the callback here, before onCreateView sends any request, ensures that
        // replies to those requests reach onJsonResult_HTTP.
        httpManager.setOnHttpCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.layout_tab_setting_etc, container, false);

        // Global Font 설정.
        MatrixUtil.setGlobalFont(getActivity(), view);
        // The bold asset font is applied only to the two version labels, on top of the global font
        // set just above.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "font/NeoSans-Bold.otf");

        txtCurrentVersionName = (TextView) view.findViewById(R.id.txt_setting_current_version);
        txtCurrentVersionName.setTypeface(typeface);
        txtWebVersionName = (TextView) view.findViewById(R.id.txt_setting_web_version);
        txtWebVersionName.setTypeface(typeface);
        btnUpdate = (ImageButton) view.findViewById(R.id.btn_update);
        btnUpdate.setOnClickListener(this);
        btnAlarmSuperCash = (ImageButton) view.findViewById(R.id.btn_alarm_supercash);
        btnAlarmSuperCash.setOnClickListener(this);
        btnAlarmAlways = (ImageButton) view.findViewById(R.id.btn_alarm_always);
        btnAlarmAlways.setOnClickListener(this);
        imgArrowPopup = (ImageView) view.findViewById(R.id.img_arrow_popup);
        imgArrowPopup.setOnClickListener(this);
        imgArrowAccount = (ImageView) view.findViewById(R.id.img_arrow_account);
        imgArrowAccount.setOnClickListener(this);
        imgArrowInfo = (ImageView) view.findViewById(R.id.img_arrow_announce);
        imgArrowInfo.setOnClickListener(this);
        imgArrowFaq = (ImageView) view.findViewById(R.id.img_arrow_faq);
        imgArrowFaq.setOnClickListener(this);
        imgArrowMantoMan = (ImageView) view.findViewById(R.id.img_arrow_manto_man);
        imgArrowMantoMan.setOnClickListener(this);
        imgArrowAD = (ImageView) view.findViewById(R.id.img_arrow_ad);
        imgArrowAD.setOnClickListener(this);
        imgArrowContract = (ImageView) view.findViewById(R.id.img_arrow_contract);
        imgArrowContract.setOnClickListener(this);
        imgArrowPersonalContract = (ImageView) view.findViewById(R.id.img_arrow_personal_contract);
        imgArrowPersonalContract.setOnClickListener(this);

        layoutSettingPopup = (RelativeLayout) view.findViewById(R.id.layout_setting_popup);
        layoutSettingPopup.setOnClickListener(this);
        layoutSettingAccount = (RelativeLayout) view.findViewById(R.id.layout_setting_account);
        layoutSettingAccount.setOnClickListener(this);
        layoutSettingInfo = (RelativeLayout) view.findViewById(R.id.layout_setting_info);
        layoutSettingInfo.setOnClickListener(this);
        layoutSettingFaq = (RelativeLayout) view.findViewById(R.id.layout_setting_faq);
        layoutSettingFaq.setOnClickListener(this);
        layoutSettingMantoMan = (RelativeLayout) view.findViewById(R.id.layout_setting_manto_man);
        layoutSettingMantoMan.setOnClickListener(this);
        layoutSettingAD = (RelativeLayout) view.findViewById(R.id.layout_setting_ad);
        layoutSettingAD.setOnClickListener(this);
        layoutSettingContract = (RelativeLayout) view.findViewById(R.id.layout_setting_contract);
        layoutSettingContract.setOnClickListener(this);
        layoutSettingPersonalContract = (RelativeLayout) view.findViewById(R.id.layout_setting_personal_contract);
        layoutSettingPersonalContract.setOnClickListener(this);

        // 현재 앱 버전정보 표시하기.
        PackageManager packageManager = null;
        PackageInfo packageInfo = null;

        // Any exception in this block, including one from getPackageInfo or from building a
        // Version, is only printed. Lines already run keep their effect, and the update button
        // keeps the state the layout gives it.
        try {
            packageManager = getActivity().getPackageManager();
            packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
            txtCurrentVersionName.setText(packageInfo.versionName);
            txtWebVersionName.setText(myApplication.readMemberVersionName());
            // Version 클래스를 이용하여 , 버전을 비교해보자. (Version > 현재버전 일 경우, 새버전임.)
            Version updateVersion = new Version(myApplication.readMemberVersionName());
            Version currentVersion = new Version(packageInfo.versionName);

            // A positive compareTo means the stored version is ahead of the installed one. For
            // example, with a stored 1.3.0 and an installed 1.2.5, the button is enabled with the
            // "new" image. Equal versions fall to the else branch and disable it.
            if(updateVersion.compareTo(currentVersion) > 0) {
                btnUpdate.setEnabled(true);
                btnUpdate.setImageResource(R.drawable.btn_update_new);
            } else {
                btnUpdate.setEnabled(false);
                btnUpdate.setImageResource(R.drawable.btn_update_last);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // 알림 설정정보 가져오기.
        String params = WebDataObject.alarmState(myApplication.readMemberUid());
        // The reply sets both switch tags. Until it arrives the tags are null, and onClick ignores
        // taps on the switches.
        httpManager.sendRequest(WebProtocol.getMemberUrl(getActivity()), params, WebProtocol.REQUEST_CODE_MEMBER_ALARM_STATE);

        // 이용약관 및 개인정보취급방침 링크 가져오기.
        params = WebDataObject.getContractUrl();
        // The reply fills linkInfoUrl and linkAccountUrl. This request is independent of the alarm
        // request, and either reply may arrive first.
        httpManager.sendRequest(WebProtocol.getTitleUrl(getActivity()), params, WebProtocol.REQUEST_CODE_MEMBER_CONTRACT);


        return view;
    }

    @Override
    public void onClick(View v) {
        // Each row and its arrow image share one case, so tapping either one does the same thing.
        switch(v.getId()) {
            case R.id.img_arrow_popup:
            case R.id.layout_setting_popup: {
                Intent intent = new Intent(getActivity(), SettingPopupActivity.class);
                startActivity(intent);
                // The slide animation is set right after startActivity, so it applies to that
                // transition. The mail and update cases skip it.
                getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            } break;

            case R.id.img_arrow_account:
            case R.id.layout_setting_account: {
                Intent intent = new Intent(getActivity(), SettingAccountActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            } break;

            case R.id.img_arrow_announce:
            case R.id.layout_setting_info: {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra(WebActivity.KEY_TITLE, "공지사항");
                intent.putExtra(WebActivity.KEY_URL, getString(R.string.web_notice_url));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            } break;

            case R.id.img_arrow_faq:
            case R.id.layout_setting_faq: {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra(WebActivity.KEY_TITLE, "자주묻는 질문");
                intent.putExtra(WebActivity.KEY_URL, getString(R.string.web_faq_url));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            } break;

            case R.id.img_arrow_manto_man:
            case R.id.layout_setting_manto_man: {
                // The mail body is prefilled with the nickname, device name, OS release and the
                // version string stored for the member, not the installed one, followed by an
                // empty inquiry line for the user.
                String emailTo = getString(R.string.contact_email);
                String basicText = "닉네임:" + myApplication.readMemberNickname() + "\n"
                        + "기기명:" + PhoneInfo.getDeviceName() + "\n"
                        + "OS버전:" + android.os.Build.VERSION.RELEASE + "\n"
                        + "앱버전:" + myApplication.readMemberVersionName() + "\n"
                        + "문의 사항 :" ;

                String[] mailto = { emailTo};

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, mailto);
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, basicText);

                //=====Gmail이 있으면 Gmail앱으로 메일보내기. 시작!!
                List<ResolveInfo> pkgAppsList = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
                // If a resolved activity belongs to the Gmail package, the intent is pinned to
                // that component. Otherwise it stays implicit and the system picks the handler. If
                // Gmail exposes several matching activities, the last one in the list wins.
                for (ResolveInfo resolveInfo : pkgAppsList) {
                    String pkgName = resolveInfo.activityInfo.packageName;
                    if (pkgName.equals("com.google.android.gm")) {
                        intent.setClassName(pkgName, resolveInfo.activityInfo.name);
                    }
                }
                //=====Gmail이 있으면 Gmail앱으로 메일보내기. 끝!!

                startActivity(intent);
            } break;

            case R.id.img_arrow_ad:
            case R.id.layout_setting_ad: {
                Intent intent = new Intent(getActivity(), SettingAdActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            } break;

            case R.id.img_arrow_contract:
            case R.id.layout_setting_contract: {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra(WebActivity.KEY_TITLE, "이용약관");
                intent.putExtra(WebActivity.KEY_URL, linkInfoUrl);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            } break;

            case R.id.img_arrow_personal_contract:
            case R.id.layout_setting_personal_contract: {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra(WebActivity.KEY_TITLE, "개인정보 취급방침");
                intent.putExtra(WebActivity.KEY_URL, linkAccountUrl);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            } break;

            case R.id.btn_update: {
                // 앱을 Update 한다.(다운로드 용도.)
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market URL comes from the application object, and the view intent leaves the
                // choice of handling app to the system.
                intent.setData(Uri.parse(myApplication.getMarketUrl()));
                startActivity(intent);
            } break;

            case R.id.btn_alarm_supercash: {
                // 알림 OnOFF 시키기.
                String setState = (String) btnAlarmSuperCash.getTag();
                // A null tag means the alarm-state reply has not set the switch yet. The tap then
                // changes nothing and sends nothing.
                if(setState != null) {
                    // Only an exact "Y" turns the switch off. Any other tag, "N" or an unexpected
                    // server value, turns it on and stores "Y".
                    if (setState.equals("Y")) {
                        // 알림 OFF 상태로 전환시키기.
                        btnAlarmSuperCash.setTag("N");
                        btnAlarmSuperCash.setImageResource(R.drawable.btn_switch_off);
                    } else {
                        // 알림 ON 상태로 전환시키기.
                        btnAlarmSuperCash.setTag("Y");
                        btnAlarmSuperCash.setImageResource(R.drawable.btn_switch_on);
                    }
                    // 알림 OnOFF 정보 전송 시키기.
                    sendAlarmSet();
                }
            } break;

            case R.id.btn_alarm_always: {
                // 항상 보기 OnOFF 시키기.
                String setState = (String) btnAlarmAlways.getTag();
                if(setState != null) {
                    if (setState.equals("Y")) {
                        // Unlike the other switch, this one also changes local state at once: the
                        // stored top-alarm flag and the ongoing notification.
                        btnAlarmAlways.setTag("N");
                        btnAlarmAlways.setImageResource(R.drawable.btn_switch_off);
                        // The status-bar notification and the device's top-alarm status are
                        // switched locally at once, before the server hears of the change.
                        myApplication.writeTopAlarmStatus(false);
                        myApplication.hideAlwaysNotification();
                    } else {
                        btnAlarmAlways.setTag("Y");
                        btnAlarmAlways.setImageResource(R.drawable.btn_switch_on);
                        myApplication.writeTopAlarmStatus(true);
                        myApplication.showAlwaysNotification();
                    }
                    // 항상 보기 OnOFF 정보 전송 시키기.
                    sendAlarmSet();
                }
            } break;
        }
    }

    /**
     * Both tags are sent together, so every toggle sends the full state of both switches.
     * REQUEST_CODE_NONE has no case in m_Handler, so the reply is dropped and a failed update
     * leaves the switch showing the new value.
     */
    public void sendAlarmSet() {
        String params = WebDataObject.alarmSet(myApplication.readMemberUid(),
                (String) btnAlarmSuperCash.getTag(), (String) btnAlarmAlways.getTag());

        httpManager.sendRequest(WebProtocol.getMemberUrl(getActivity()), params, WebProtocol.REQUEST_CODE_NONE);
    }


    // HTTP 교신 결과 처리부.
    @Override
    public void onJsonResult_HTTP(String result, int type) {
        // The raw reply is put in a Message bundle under "data", with the request code as what.
        // m_Handler then does the parsing and view updates on its own thread rather than the
        // caller's.
        Message msg = m_Handler.obtainMessage();
        msg.what = type;
        Bundle data = new Bundle();
        data.putString("data", result);
        msg.setData(data);
        m_Handler.sendMessage(msg);
    }

    /**
     * A Handler built with no arguments attaches to the looper of the thread that constructs this
     * fragment, and view updates in handleMessage run there.
     */
    private Handler m_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case WebProtocol.REQUEST_CODE_MEMBER_ALARM_STATE: {
                    // 서버에서, 알림 상태 값을 가져왔다.
                    String result = msg.getData().getString("data");
                    try {
                        // A reply that is not valid JSON or lacks an expected key throws. The
                        // catch prints it and passes the raw reply to the error log, and the
                        // switches stay as they were.
                        JSONObject json = new JSONObject(result);
                        String resultCode = json.getString("return_code");

                        // On a non-success code the tags stay as they were, null on the first
                        // load, so the switches keep ignoring taps.
                        if(resultCode.equals(WebProtocol.RETURN_CODE_SUCCESS)) {

                            String alarm = json.getString("alarm");
                            String top_alarm = json.getString("top_alarm");

                            // The server strings are stored as tags unchanged. Only an exact "Y"
                            // shows the "on" image, and any other value shows "off".
                            btnAlarmSuperCash.setTag(alarm);
                            btnAlarmAlways.setTag(top_alarm);

                            if (alarm.equals("Y")) { btnAlarmSuperCash.setImageResource(R.drawable.btn_switch_on); }
                            else { btnAlarmSuperCash.setImageResource(R.drawable.btn_switch_off); }
                            // The server's top-alarm value overrides the local flag and shows or
                            // hides the ongoing notification, the same steps a tap on the switch
                            // takes.
                            if (top_alarm.equals("Y")) {
                                myApplication.writeTopAlarmStatus(true);
                                btnAlarmAlways.setImageResource(R.drawable.btn_switch_on);
                                myApplication.showAlwaysNotification();
                            } else {
                                myApplication.writeTopAlarmStatus(false);
                                btnAlarmAlways.setImageResource(R.drawable.btn_switch_off);
                                myApplication.hideAlwaysNotification();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(result);
                    }
                } break;

                case WebProtocol.REQUEST_CODE_MEMBER_CONTRACT: {
                    //서버에서 이용약관 및 개인정보취급방침 링크 URL를 가져왔다.
                    String result = msg.getData().getString("data");
                    try {
                        JSONObject json = new JSONObject(result);
                        String resultCode = json.getString("return_code");

                        // The URLs are replaced only on success. A failed or malformed reply
                        // leaves the previous values, empty on first load.
                        if(resultCode.equals(WebProtocol.RETURN_CODE_SUCCESS)) {

                            String info_url = json.getString("info_url");         //이용약관.
                            String account_url = json.getString("account_url");   //개인정보취급방침.

                            linkInfoUrl = info_url;
                            linkAccountUrl = account_url;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(result);
                    }
                } break;
            }
        }
    };



    /**
     * Only calls super. The fragment keeps no reference to the context passed here.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    /**
     * Only calls super. Requests already sent can still post replies to m_Handler after this
     * point.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

}
