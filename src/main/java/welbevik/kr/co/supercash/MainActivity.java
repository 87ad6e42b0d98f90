/*
 * Runs the app's main five-tab screen: a ViewPager fed by SectionsPagerAdapter and linked to a
 * TabLayout whose tab titles are icon spans, swapped between unselected and selected images on
 * each page change. onCreate seeds first-run settings, fetches a push token on a worker thread,
 * requests banners, starts the background service, asks for overlay and phone-state permission,
 * and finally routes to a screen chosen by a stored value. Every HTTP reply comes back through
 * onJsonResult_HTTP, which wraps it in a Message for m_Handler, and m_Handler picks the handling
 * by request code. A member check sent from each onStart, or a BAN_INTENT broadcast, can end the
 * session by sending the user to ExitActivity.
 */
package welbevik.kr.co.supercash;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements View.OnClickListener, IHttpCallback, INoticeDialogListener {

    /**
     * Request code for the WebADActivity started per unread banner; onActivityResult uses it to
     * read that screen's type and move extras.
     */
    public static final int REQUEST_CODE_BANNER = 5656;

    public static String ALARM_INTENT = "ALARM_INTENT";
    public static String PACKAGE_INTENT = "PACKAGE_INTENT";
    /**
     * Action string the ban receiver filters on; the receiver is registered for it in onCreate.
     */
    public static String BAN_INTENT = "BAN_INTENT";

    private SuperApplication myApplication = null;
    private HttpManager httpManager = null;

    private SectionsPagerAdapter sectionsPagerAdapter = null;
    private ViewPager viewPager = null;
    private TabLayout tabLayout = null;

    private TabHomeFragment homeFragment = null;
    private TabSaveFragment saveFragment = null;
    private TabBannerFragment bannerFragment = null;

    private ImageView imgSuperGame = null;

    /**
     * Window in milliseconds for the double back press on the home tab: a second press within 2000
     * ms of the first exits.
     */
    private final long FINSH_INTERVAL_TIME = 2000;
    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press's
     * interval far larger than the window.
     */
    private long backPressedTime = 0;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it reacts to BAN_INTENT only while
     * this activity exists. On receipt it shows a long toast, opens ExitActivity in a fresh
     * cleared task and finishes this screen.
     */
    private BroadcastReceiver brocastBanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(BAN_INTENT)) {

                Toast.makeText(MainActivity.this, "회원님은 현재 서비스가 불가능한 상태입니다.", Toast.LENGTH_LONG).show();

                Intent Exit = new Intent(MainActivity.this, ExitActivity.class);
                // NEW_TASK with CLEAR_TASK removes every activity in the task, so back cannot
                // return here; EXCLUDE_FROM_RECENTS keeps the exit screen out of the recents list.
                Exit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(Exit);
                finish();

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The application singleton holds the persisted settings this activity reads and writes
        // throughout.
        myApplication = SuperApplication.getInstance();
        httpManager = new HttpManager(this);
        // Replies to every sendRequest made by this activity arrive in onJsonResult_HTTP, tagged
        // with the request code passed to sendRequest.
        httpManager.setOnHttpCallback(this);

        sectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(sectionsPagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // With five pages and a limit of 5, every page stays alive once created, so the cached
        // fragment fields keep pointing at live fragments.
        viewPager.setOffscreenPageLimit(5);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager builds the tabs from getPageTitle, so all tabs start with unselected
        // icons.
        tabLayout.setupWithViewPager(viewPager);

        imgSuperGame = (ImageView) findViewById(R.id.imgSuperGame);
        imgSuperGame.setOnClickListener(this);

        // The init flag is false on first run and is reset to false by the forced-withdrawal
        // branch of m_Handler, so these defaults are written again after that.
        if (!myApplication.readAppInit()) {

			/*
			 *  딱 1번만 실행하는 부분
			 *  - 팝업 패키지 정보 등록
			 *  - 알림 설정 : ON
			 *  - 최상단 Bar : 보이기
			 */
            myApplication.writePopupPackageUse("com.kakao.talk", SuperApplication.TARGET_APP_USE);
            // Of the six popup packages, the first is stored as used and the other five as not
            // used.
            myApplication.writePopupPackageUse("com.facebook.katana", SuperApplication.TARGET_APP_NOT_USE);
            myApplication.writePopupPackageUse("com.instagram.android", SuperApplication.TARGET_APP_NOT_USE);
            myApplication.writePopupPackageUse("com.nhn.android.band", SuperApplication.TARGET_APP_NOT_USE);
            myApplication.writePopupPackageUse("com.kakao.story", SuperApplication.TARGET_APP_NOT_USE);
            myApplication.writePopupPackageUse("jp.naver.line.android", SuperApplication.TARGET_APP_NOT_USE);

            // Reports the initial alarm settings to the server with both flags "1", sent under
            // REQUEST_CODE_NONE.
            String param = WebDataObject.alarmSet(myApplication.readMemberUid(), "1", "1");
            httpManager.sendRequest(WebProtocol.getMemberUrl(this), param, WebProtocol.REQUEST_CODE_NONE);

            myApplication.writeTopAlarmStatus(true);

            // Written last, after all defaults, so the block is skipped on later launches.
            myApplication.writeAppInit(true);
        }



		/*
         * 회원 탈퇴를 했을때 셋팅 변경.
		 */
        if (myApplication.readMemberOut()) {
            // onStart finishes the activity while this flag is set, and onStart runs after
            // onCreate, so clearing it here keeps a freshly created screen open.
            myApplication.writeMemberOut(false);
        }


        // No page change has been fired for the first page, so the home tab's selected icon is set
        // by hand.
        tabSelect(0);

		/*
		 *  GCM 등록
		 */
        registerGcm();

        // Posted rather than called, so the notification is cancelled on the main looper after
        // onCreate returns.
        m_Handler.post(calcelNotificationRunnable);


        // 1. 배지 카운트 초기화
        myApplication.setBadgeCount(0);

        // 2. 공지 가져오기
        String param = WebDataObject.customParamsAct("banner");
        // The reply is handled in m_Handler's REQUEST_CODE_BANNER case, which opens WebADActivity
        // for each unread banner URL.
        httpManager.sendRequest(WebProtocol.getTitleUrl(this), param, WebProtocol.REQUEST_CODE_BANNER);

        // 3. 서비스 시작
        m_Handler.post(serviceRunnable);


        AdManager adManager = new AdManager(this);
        // A new ad is created only when getAd returns null.
        if (adManager.getAd() == null) {
            adManager.createAd();
        }


        // Pairs with unregisterReceiver in onDestroy.
        IntentFilter intentFilter = new IntentFilter(BAN_INTENT);
        registerReceiver(brocastBanReceiver, intentFilter);


        // 구글 아이디 등록
        new GoogleAdTask().execute();

        // Overlay permission is asked first, then phone state; the overlay result returns to
        // onActivityResult with code 1000, the phone-state result to onRequestPermissionsResult
        // with code 1001.
        if (MatrixUtil.isMarshmallow()) {
            // 1. 다른 앱위에 그리기
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(getApplicationContext())) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    // Request code 1000 matches the case in onActivityResult that restarts the
                    // service once overlay drawing is allowed.
                    startActivityForResult(intent, 1000);

                    Toast.makeText(this, "정상적인 사용을 위해 권한을 허용해 주세요.", Toast.LENGTH_SHORT).show();
                }
            }

            // 2. 전화번호 권한 요청
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request code 1001 matches onRequestPermissionsResult, which finishes the
                // activity if the permission is denied.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1001);
            }
        }


        // Runs last, after tabs, service and receiver are set up, so a routed screen opens over a
        // ready main screen.
        moveScreen();
    }

    /**
     * Parses the stored exec value with Integer.valueOf, so it must be a numeric string or a
     * NumberFormatException is thrown. The save value switches to page 2; the event, click, pick
     * and game values open their activities. The value is reset to EXEC_APP_NONE afterwards in
     * every case, so each stored request is acted on once.
     */
    protected void moveScreen() {
        int move = Integer.valueOf(myApplication.readExecActivity());
        switch (move) {
            case SuperApplication.EXEC_APP_SAVE_1://  광고캐치 버튼
                myApplication.writeExecActivity(String.valueOf(SuperApplication.EXEC_APP_NONE));
                // Page 2 is TabSaveFragment in SectionsPagerAdapter.getItem.
                getViewPager().setCurrentItem(2);
                break;
            case SuperApplication.EXEC_APP_EVENT://  광고적립
                Intent move11 = new Intent(this, EventAdActivity.class);
                startActivity(move11);
                // The event, click and pick screens slide up from the bottom; the game list opens
                // with the default transition.
                overridePendingTransition(R.anim.anim_bottom_up, R.anim.anim_none);
                break;
            case SuperApplication.EXEC_APP_GAME_CLICK://  슈퍼클릭
                Intent move14 = new Intent(this, SuperClickActivity.class);
                startActivity(move14);
                overridePendingTransition(R.anim.anim_bottom_up, R.anim.anim_none);
                break;
            case SuperApplication.EXEC_APP_GAME_PICK://  픽보드
                Intent move17 = new Intent(this, PickBoardActivity.class);
                startActivity(move17);
                overridePendingTransition(R.anim.anim_bottom_up, R.anim.anim_none);
                break;
            case SuperApplication.EXEC_APP_GAME_LIST://  슈퍼게임
                Intent move19 = new Intent(this, SuperGameActivity.class);
                startActivity(move19);
                break;
        }
        // Also runs when no case matched, so an unknown value is cleared too.
        myApplication.writeExecActivity(String.valueOf(SuperApplication.EXEC_APP_NONE));
    }

    /**
     * The advertising-ID lookup blocks, so it runs in doInBackground; onPostExecute hands the
     * result to invokeGoogleAdvertiseId on the main thread.
     */
    private class GoogleAdTask extends AsyncTask<String, Integer, String> {
        protected String doInBackground(String... urls) {

            // Stays empty when the info is null or any of the three caught exceptions is thrown.
            String adid = "";

            try {
                AdvertisingIdClient.Info myAdInfo = AdvertisingIdClient.getAdvertisingIdInfo(MainActivity.this);
                if (myAdInfo != null) {
                    adid = myAdInfo.getId();
                }

            } catch (IOException e) {
                // Error handling if needed
                e.printStackTrace();

            } catch (GooglePlayServicesNotAvailableException e) {
                // Error handling if needed
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }

            return (adid);
        }

        @Override
        protected void onPostExecute(String adid) {
            invokeGoogleAdvertiseId(adid);
        }
    }

    /**
     * Stores the ID only when non-empty, so a failed lookup does not overwrite an ID saved
     * earlier.
     */
    public void invokeGoogleAdvertiseId(String adid) {

        if (adid.length() > 0) {
            myApplication.writeGoogleAdId(adid);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1001: {
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "APP을 실행하기 위해서, 해당 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    /**
     * Fragments for pages 0 to 2 are created once and kept in the activity's fields so the
     * page-change listener can refresh them; pages 3 and 4 get a new instance each time getItem is
     * called.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private Context context = null;
        private Drawable drawable = null;

        public SectionsPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            switch (position) {
                case 0:
                    if (homeFragment == null) {
                        homeFragment = TabHomeFragment.newInstance();
                    }
                    fragment = homeFragment;
                    break;
                case 1:
                    if (bannerFragment == null) {
                        bannerFragment = TabBannerFragment.newInstance();
                    }
                    fragment = bannerFragment;
                    break;
                case 2:
                    if (saveFragment == null) {
                        saveFragment = TabSaveFragment.newInstance();
                    }
                    fragment = saveFragment;
                    break;
                case 3:
                    // The store page is not kept in a field; selecting page 3 sends a store state
                    // request from the listener instead.
                    fragment = TabStoreFragment.newInstance();
                    break;
                case 4:
                    fragment = TabEtcFragment.newInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Show 5 total pages.
            return 5;
        }

        /**
         * Returns a single space covered by an ImageSpan, so each tab shows the unselected icon in
         * place of text.
         */
        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_tab_home_unselected);
                    break;
                case 1:
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_tab_banner_unselected);
                    break;
                case 2:
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_tab_save_unselected);
                    break;
                case 3:
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_tab_store_unselected);
                    break;
                case 4:
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_tab_etc_unselected);
                    break;
            }

            // An ImageSpan draws with the drawable's bounds, so they are set to its intrinsic size
            // before wrapping.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(" ");
            // Span covers index 0 to 1, the one space; EXCLUSIVE_EXCLUSIVE keeps text inserted at
            // either edge outside it.
            spannableStringBuilder.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableStringBuilder;
        }

    }

    /**
     * Used by moveScreen, onClickOk and onBackPressed to change or read the current page.
     */
    public ViewPager getViewPager() {
        return this.viewPager;
    }


    ////////////////////////////////////////////////////////////////
    //
    //  외부 Library
    //
    ///////////////////////////////////////////////////////////////	
    private void registerGcm() {

        // getToken blocks on the network, so it and the registration request run on a new thread;
        // the reply still reaches m_Handler through onJsonResult_HTTP.
        Thread gcmThread = new Thread(new Runnable() {
            @Override
            public void run() {

                String sRegId = "";

                try {
                    InstanceID instanceID = InstanceID.getInstance(MainActivity.this);
                    sRegId = instanceID.getToken(MainActivity.this.getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE);

                    // Reached only when getToken succeeds; an IOException skips registration and
                    // nothing here retries it.
                    String param = WebDataObject.registerGCM(myApplication.readMemberUid(), PhoneInfo.GetDeviceID(MainActivity.this), sRegId);
                    httpManager.sendRequest(WebProtocol.getMemberUrl(MainActivity.this), param, WebProtocol.REQUEST_CODE_GCM_ID);

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
        gcmThread.start();
    }


    ////////////////////////////////////////////////////////////////
    //
    //  Override Method
    //
    ///////////////////////////////////////////////////////////////	
    @Override
    public void onClick(View v) {
        // Only the game image is handled; it opens SuperGameActivity.
        final int id = v.getId();
        switch (id) {
            case R.id.imgSuperGame:

                Intent moveSuperGame = new Intent(MainActivity.this, SuperGameActivity.class);
                startActivity(moveSuperGame);

                break;
        }
    }

    /**
     * 버튼 클릭 : AlertDialog
     */
    @Override
    public void onClickOk(int dlgType) {
        // The dialog built in m_Handler's case 10501 is given RETURN_MESSAGE_OK, so pressing OK
        // there moves to page 1, the banner tab.
        if (dlgType == SuperNoticeDialog.RETURN_MESSAGE_OK) {

            getViewPager().setCurrentItem(1);

        }
    }

    @Override
    public void onClickYes(int dlgType) {

    }

    @Override
    public void onClickNo(int dlgType) {

    }

    @Override
    public void onClickSave() {

    }

    ////////////////////////////////////////////////////////////////
    //
    //  Tab
    //
    ///////////////////////////////////////////////////////////////
    private void tabUnselectAll() {
        // Loops over all tabs, five from getCount, and puts back each one's unselected icon.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            Drawable drawable = null;
            switch (i) {
                case 0:
                    drawable = ContextCompat.getDrawable(this, R.drawable.ic_tab_home_unselected);
                    break;
                case 1:
                    drawable = ContextCompat.getDrawable(this, R.drawable.ic_tab_banner_unselected);
                    break;
                case 2:
                    drawable = ContextCompat.getDrawable(this, R.drawable.ic_tab_save_unselected);
                    break;
                case 3:
                    drawable = ContextCompat.getDrawable(this, R.drawable.ic_tab_store_unselected);
                    break;
                case 4:
                    drawable = ContextCompat.getDrawable(this, R.drawable.ic_tab_etc_unselected);
                    break;
            }
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(" ");
            spannableStringBuilder.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Replaces the tab text, overwriting the title built by getPageTitle.
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setText(spannableStringBuilder);
        }
    }

    /**
     * Sets the selected icon on one tab only; callers clear the others first with tabUnselectAll.
     */
    private void tabSelect(int position) {

        Drawable drawable = null;
        switch (position) {
            case 0:
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_tab_home_selected);
                break;
            case 1:
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_tab_banner_selected);
                break;
            case 2:
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_tab_save_selected);
                break;
            case 3:
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_tab_store_selected);
                break;
            case 4:
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_tab_etc_selected);
                break;
        }

        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(" ");
        spannableStringBuilder.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TabLayout.Tab tab = tabLayout.getTabAt(position);
        tab.setText(spannableStringBuilder);
    }

    /**
     * On each page selection, updates the tab icons and refreshes that page's data; pages 0 to 2
     * call their fragments, page 3 queries the store state.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // Order matters: clearing after selecting would overwrite the selected icon.
            tabUnselectAll();
            tabSelect(position);

            switch (position) {
                case 0:
                    // The fragment fields stay null until getItem has created that page, so each
                    // refresh is guarded.
                    if (homeFragment != null) {
                        homeFragment.requestInfoCash();
                    }
                    break;
                case 1:
                    if (bannerFragment != null) {
                        bannerFragment.requestList();
                    }
                    break;
                case 2:
                    if (saveFragment != null) {
                        // getSaveView can be null before the fragment has built its view.
                        if (saveFragment.getSaveView() != null) {
                            saveFragment.getSaveView().requestList(false);
                        }
                    }
                    break;
                case 3:

                    String param = WebDataObject.customParamsActAndUid("state", myApplication.readMemberUid());
                    // Request code 10501 matches the case in m_Handler that shows the server's
                    // message in a dialog.
                    httpManager.sendRequest(WebProtocol.getStoreUrl(MainActivity.this), param, 10501);

                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_BANNER:

                // data is null when WebADActivity closes without setting a result.
                if (data != null) {
                    String type = data.getExtras().getString(WebADActivity.KEY_TYPE);
                    String move = data.getExtras().getString(WebADActivity.KEY_MOVE);

                    // Type "A" moves inside the app, with move "11" opening the event screen and
                    // "14" the click screen; type "U" treats move as a URL for the browser; other
                    // values do nothing.
                    if (type.equals("A")) {
                        if (move.equals("11")) {
                            Intent move11 = new Intent(this, EventAdActivity.class);
                            startActivity(move11);
                            overridePendingTransition(R.anim.anim_bottom_up, R.anim.anim_none);
                        }
                        if (move.equals("14")) {
                            Intent moveClick = new Intent(this, SuperClickActivity.class);
                            startActivity(moveClick);
                            overridePendingTransition(R.anim.anim_bottom_up, R.anim.anim_none);
                        }
                    }
                    // 외부 브라우져 실행
                    else if (type.equals("U")) {

                        try {
                            // Any exception from opening the browser is only printed, so a bad URL
                            // leaves this screen as it is.
                            MatrixUtil.startBasicBrowser(MainActivity.this, move);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }

                break;
            case 1000://다른 앱 위에 그리기
                // Code 1000 returns from the overlay settings screen; the service start is retried
                // only if drawing over other apps is now allowed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(getApplicationContext())) {
                    m_Handler.post(serviceRunnable);
                } else {
                    Toast.makeText(this, "해당 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Wraps the reply string under the key "data" in a Message whose what is the request code, so
     * handleMessage can run the JSON and UI work on m_Handler's thread, created with this activity
     * on the main thread.
     */
    @Override
    public void onJsonResult_HTTP(String json_result, int flag) {
        Message msg = m_Handler.obtainMessage();
        msg.what = flag;

        Bundle bun = new Bundle();
        bun.putString("data", json_result);
        msg.setData(bun);

        m_Handler.sendMessage(msg);
    }

    /**
     * 강제탈퇴처리
     **/
    private Handler m_Handler = new Handler() {

        // Dispatches on the request code placed in msg.what by onJsonResult_HTTP; codes without a
        // case are ignored.
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case WebProtocol.REQUEST_CODE_BANNER:
                    Bundle bannerBundle = msg.getData();
                    String bannerResult = bannerBundle.getString("data");

                    try {
                        JSONObject job = new JSONObject(bannerResult);
                        String return_code = job.getString("return_code");

                        if (return_code.equals(WebProtocol.RETURN_CODE_SUCCESS)) {

                            // isNull is true for a missing key as well as a JSON null, so a
                            // success reply without urls opens nothing.
                            if (!job.isNull("urls")) {

                                JSONArray arr = job.getJSONArray("urls");

                                for (int i = 0; i < arr.length(); i++) {

                                    JSONObject tempJobj = arr.getJSONObject(i);
                                    String url = tempJobj.getString("url");
                                    String type = tempJobj.getString("mv_type");
                                    String move = tempJobj.getString("move");

                                    // Each unread URL starts its own WebADActivity, so several
                                    // unread banners open one on top of another.
                                    if (!myApplication.readNotice(url)) { // 읽은게 아니면 오픈.

                                        Intent bannerIntent = new Intent(MainActivity.this, WebADActivity.class);
                                        bannerIntent.putExtra(WebADActivity.KEY_URL, url);
                                        bannerIntent.putExtra(WebADActivity.KEY_TYPE, type);
                                        bannerIntent.putExtra(WebADActivity.KEY_MOVE, move);
                                        startActivityForResult(bannerIntent, REQUEST_CODE_BANNER);

                                    }


                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any parse or key error sends the raw reply to sendErrorLog.
                        myApplication.sendErrorLog(bannerResult);
                    }

                    break;
                case WebProtocol.REQUEST_CODE_BAN:

                    Bundle bunStatus = msg.getData();
                    String resultCheck = bunStatus.getString("data");

                    try {
                        JSONObject jobj = new JSONObject(resultCheck);
                        String return_code = jobj.getString("return_code");

                        // The M999 code clears the stored member data, marks the member as out,
                        // resets the init flag, hides the ongoing notification, stops the service
                        // and goes to ExitActivity.
                        if (return_code.equals(WebProtocol.RETURN_CODE_M999)) {

                            if (!jobj.isNull("msg")) {
                                String mem_msg = jobj.getString("msg");
                                Toast.makeText(MainActivity.this, mem_msg, Toast.LENGTH_LONG).show();
                            }

                            // While this flag is set, an existing instance that starts again
                            // finishes in onStart; onCreate clears it.
                            myApplication.writeMemberOut(true);
                            myApplication.writeMemberUid("");
                            myApplication.writeMemberRegdate("");
                            // Reset so the first-run defaults in onCreate are written again on the
                            // next creation.
                            myApplication.writeAppInit(false);
                            myApplication.writeMemberNickname("");
                            myApplication.writeMemberShip("", "", "");
                            myApplication.writeMyCash("0");

                            myApplication.hideAlwaysNotification();

                            Intent stopService = new Intent(MainActivity.this, SuperCashService.class);
                            stopService(stopService);

                            Intent moveActivity = new Intent(MainActivity.this, ExitActivity.class);
                            moveActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                    | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(moveActivity);
                            finish();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(resultCheck);
                    }

                    break;

                case 10501:
                    Bundle bunStatus2 = msg.getData();
                    String resultCheck2 = bunStatus2.getString("data");

                    try {
                        JSONObject jobj = new JSONObject(resultCheck2);
                        // getString throws if return_code is missing, which the catch below
                        // absorbs, but its value is not compared; a non-null msg alone shows the
                        // dialog.
                        jobj.getString("return_code");

                        if (!jobj.isNull("msg") == true) {
                            // Turns each literal backslash-n pair in the message into a real line
                            // break.
                            String popupMsg = jobj.getString("msg").replace("\\n", "\n");

                            SuperNoticeDialog dialog = new SuperNoticeDialog(MainActivity.this);

                            dialog.setDialogType(SuperNoticeDialog.TYPE_OK);
                            dialog.setOnNoticeListener(MainActivity.this);
                            dialog.setReturnType(SuperNoticeDialog.RETURN_MESSAGE_OK);
                            dialog.setMessage(popupMsg);
                            // Neither back nor a touch outside closes the dialog, so it ends
                            // through OK, which calls onClickOk and moves to page 1.
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();

                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    break;
            }

        }
    };

    /**
     * Runs on every start: finishes if the member is marked out, then always sends member_check,
     * whose reply is handled in m_Handler's REQUEST_CODE_BAN case.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (myApplication.readMemberOut() == true) {

            finish();

        }

        String param = WebDataObject.customParamsActAndUid("member_check", myApplication.readMemberUid());
        httpManager.sendRequest(WebProtocol.getMemberUrl(MainActivity.this), param, WebProtocol.REQUEST_CODE_BAN);

    }

    @Override
    protected void onDestroy() {
        // However the screen ends, the ban receiver goes with it.
        unregisterReceiver(brocastBanReceiver); //리시버 해제.
        super.onDestroy();
    }

    /**
     * Off the home page, back returns to page 0. On it, two presses within FINSH_INTERVAL_TIME
     * open AdmobFullActivity and finish: a press at 10000 ms with the stored time 0 gives 10000 >
     * 2000, so 10000 is stored and the hint shown; a press at 11500 gives 1500 and exits, while
     * one at 12500 gives 2500 and shows the hint again. A negative interval, as after a clock
     * change, fails the 0 check and shows the hint.
     */
    @Override
    public void onBackPressed() {
        try {
            long tempTime = System.currentTimeMillis();
            long intervalTime = tempTime - backPressedTime;

            if (getViewPager().getCurrentItem() != 0) {
                getViewPager().setCurrentItem(0);
            } else {

                if (0 <= intervalTime && FINSH_INTERVAL_TIME >= intervalTime) {

                    Intent adMob = new Intent(MainActivity.this, AdmobFullActivity.class);
                    startActivity(adMob);

                    finish();

                } else {
                    backPressedTime = tempTime;
                    Toast.makeText(getApplicationContext(), getString(R.string.finish_msg),
                            Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 최상단 Bar 업데이트
     */
    private Runnable calcelNotificationRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted from onCreate so it runs on the main looper.
            myApplication.cancelNotification();
        }
    };

    // 서비스 런너블 : 서비스 시작
    private Runnable serviceRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                // Starts the service only when it is not already running, so posting this from
                // both onCreate and onActivityResult does not deliver a second start.
                if (!MatrixUtil.isServiceRunning(MainActivity.this, SuperCashService.class)) {

                    Intent startService = new Intent(MainActivity.this, SuperCashService.class);
                    // Limits the intent to this app's own package.
                    startService.setPackage(getPackageName());
                    startService(startService);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
