/*
 * Runs as a sticky background service that watches which app is in the foreground. For a
 * registered member, it shows an overlay panel at the top of the screen when the user leaves an
 * app marked for use and returns to the home screen. handleStart starts four self-rescheduling
 * loops on m_Handler: a 500 ms foreground check with a one-second watchdog, an hourly top-bar
 * request and a minute-aligned analytics hit. Server replies reach onJsonResult_HTTP and are
 * reposted as messages to m_Handler, so reply handling runs on the same thread as the loops and
 * the overlay changes. A repeating one-minute alarm broadcasts to RestartReceiver, and onDestroy
 * starts the service again unless the member has withdrawn.
 */
package welbevik.kr.co.supercash;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jaredrummler.android.processes.ProcessManager;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class SuperCashService extends Service implements IHttpCallback, IPopupListener {

    public static final String Tag = "SuperCashService";

    /**
     * One minute in milliseconds (60,000). It is the alarm interval and the analytics delay, and
     * 60 of it make the hourly top-bar delay.
     */
    public static final long MINUTE = 1 * 60 * 1000;

    /**
     * Set once a foreground process marked for use by readPopupPackageUse is seen. While it is
     * set, the next home-screen sighting opens the home popup and clears it. The ad-click handlers
     * also set it, so the popup returns after the screen they launch is left.
     */
    private boolean isAppRun = false;
    /**
     * Reset to false, with popupCheckTime restamped, by the check loop once 3 s have passed and by
     * the popup-check reply.
     */
    private boolean isPopupCheck = false;
    private long popupCheckTime = System.currentTimeMillis();
    /**
     * Time the foreground check last scheduled itself. The check reschedules only when at least
     * 500 ms have passed since it, and the watchdog restarts the check when more than 5 s have
     * passed.
     */
    private long checkAppTime = System.currentTimeMillis();

    private SuperApplication myApplication = null;
    private HttpManager httpManager = null;
    private WindowManager windowManager = null;
    private PopupHomeView popupHomeView = null;
    private PopupNoticeView popupNoticeView = null;

    /**
     * Mirrors whether popupHomeView is attached: set only after addView succeeds and cleared in
     * removeHomeView.
     */
    private boolean isPopupHomeViewShow = false;
    /**
     * Packages that answer the home intent, refreshed on each start. It is null if the query
     * threw, which makes isHomeScreen return false.
     */
    private List<String> homeScreenPackageList = null;
    /**
     * Also marks that the airplane receiver and call listener are registered; onDestroy
     * unregisters them only when it is non-null.
     */
    private SuperCashPhoneStateListener superCashPhoneStateListener = null;
    /**
     * True only while the phone is ringing; idle and off-hook both clear it.
     */
    private boolean isCallingPhone = false;
    private boolean isAirplaneModeOn = false;
    /**
     * Last result passed to onPopupSaveCashHistory. The numbered popup buttons send a request only
     * when it is true; otherwise they show the notice window with ballMoveTitle and ballMoveMsg.
     */
    private boolean isSaved = false;
    private String ballMoveTitle = "";
    private String ballMoveMsg = "";

    /**
     * Notification id passed to startForeground.
     */
    public static final int SERVICE_ID = 20151230;

    @Override
    public void onCreate() {
        super.onCreate();

        //-------------------------------
        myApplication = SuperApplication.getInstance();
        httpManager = new HttpManager(SuperCashService.this);
        // Registers this service as the callback; its onJsonResult_HTTP hands each reply to
        // m_Handler keyed by request code.
        httpManager.setOnHttpCallback(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        //-------------------------------

        registerServiceToAlarm(true);
    }

    /**
     * Arms or cancels a repeating alarm that broadcasts RestartReceiver.ACTION_RESTART_SERVICE.
     * Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
     * arming again replaces the earlier alarm and cancel matches it.
     */
    public void registerServiceToAlarm(boolean isOn) {
        try {
            Intent intent = new Intent(this, RestartReceiver.class);
            intent.setAction(RestartReceiver.ACTION_RESTART_SERVICE);
            PendingIntent sender = PendingIntent.getBroadcast(this,  0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            if (isOn) {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                // The first trigger is the current elapsed time, so it fires at once, then every
                // MINUTE. ELAPSED_REALTIME_WAKEUP wakes the device and is unaffected by wall-clock
                // changes.
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedRealtime, MINUTE, sender);
            } else {
                alarmManager.cancel(sender);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept for platforms that call onStart directly. onStartCommand below does not call super, so
     * it never reaches this method and handleStart runs once per start.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        handleStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleStart(intent, startId);

        // Below API 18 the service is put in the foreground with an empty Notification; from API
        // 18 on this step is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            startForeground(SERVICE_ID, new Notification());

        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent; handleStart does not read the intent.
        return START_STICKY;
    }

    /**
     * Synchronized because both start callbacks enter here; the intent and startId are not read.
     */
    synchronized void handleStart(Intent intent, int startId) {
        try {
            // The airplane-mode receiver and the call-state listener are registered on the first
            // start only; onDestroy removes them.
            if (superCashPhoneStateListener == null) {
                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                registerReceiver(airPlaneReceiver, intentFilter);

                superCashPhoneStateListener = new SuperCashPhoneStateListener();
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                telephonyManager.listen(superCashPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }

            // Re-queried on every start so a launcher installed or changed since the last start is
            // recognized.
            homeScreenPackageList = homePackageNames();

            // Each runnable reschedules itself in its finally block, so one post starts a loop
            // that keeps running. A later start removes the running loop before it posts, so
            // each loop runs once; onDestroy ends them.
            m_Handler.removeCallbacks(topAlaramRunnable);
            m_Handler.post(topAlaramRunnable);
            m_Handler.removeCallbacks(checkAppRunnable);
            m_Handler.post(checkAppRunnable);
            m_Handler.removeCallbacks(secondCheckAppRunnable);
            m_Handler.post(secondCheckAppRunnable);
            m_Handler.removeCallbacks(checkAppInstallRunnable);
            m_Handler.post(checkAppInstallRunnable);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    // 앱 설치 추적
    private Runnable checkAppInstallRunnable = new Runnable() {
        @Override
        public void run() {
            long timerTime = MINUTE;
            try{
                Calendar calendar = Calendar.getInstance();
                int timeSecond = calendar.get(Calendar.SECOND);
                if(timeSecond <= 10) {
                    // The application instance is re-read before use, then getTracker supplies the
                    // app tracker.
                    myApplication = SuperApplication.getInstance();
                    Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
                    tracker.setScreenName("슈퍼캐시[installed]");
                    tracker.send(new HitBuilders.AppViewBuilder().build());
                } else {
                    int differTime = 60 - timeSecond;
                    timerTime = differTime * 1000;
                }
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                // Runs in finally so a failed hit still keeps the loop alive; timerTime stays
                // MINUTE when the exception came before the else branch assigned it.
                m_Handler.postDelayed(checkAppInstallRunnable, timerTime);
            }
        }
    };

    // 비행기 모드 추적
    BroadcastReceiver airPlaneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Log.d("AirplaneMode", "Service state changed");
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                // A partial wake lock is held just around the flag assignment and released right
                // after it.
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SuperCashService");
                wl.acquire();
                isAirplaneModeOn = intent.getBooleanExtra("state", false);
                wl.release();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    };

    // 상단Bar 알람 갱신 (1시간)
    private Runnable topAlaramRunnable= new Runnable() {
        @Override
        public void run() {
            try {
                String params = WebDataObject.customParamsAct("top_alarm");
                httpManager.sendRequest(WebProtocol.getTitleUrl(SuperCashService.this),
                        params, WebProtocol.REQUEST_CODE_TOP_ALARM);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Rescheduled in finally, so a failed request does not stop the hourly loop.
                m_Handler.postDelayed(topAlaramRunnable, 60 * MINUTE);
            }
        }
    };

    // 현재 실행중인 앱 추적
    private Runnable secondCheckAppRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long differTime = System.currentTimeMillis() - checkAppTime;
                if(differTime > 5 * 1000) {
                    // Restamping before posting stops the following watchdog runs from posting
                    // more copies while this one is pending.
                    checkAppTime = System.currentTimeMillis();
                    m_Handler.postDelayed(checkAppRunnable, 1000);
                }
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                m_Handler.postDelayed(secondCheckAppRunnable, 1000);
            }
        }
    };

    // 현재 실행중인 앱 추적
    private Runnable checkAppRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (isAirplaneModeOn) {
                    return;
                }

                // 스크린이 잠금상태이면 Tag블락
                if(myApplication.isScreenLock()) {
                    return;
                }

                // 탈퇴 했으면 Tag블락
                if(myApplication.readMemberOut()) {
                    return;
                }

                // 회원가입 아직 안했으면 Tag블락
                if(myApplication.readMemberUid().length() == 0 || myApplication.readMemberRegdate().length() == 0) {
                    return;
                }

                // While the popup is up, it stays only as long as the home screen is in front.
                // checkExecAnotherApp returns true for the home screen, so the popup is removed
                // once another app comes up. isAppRun is cleared so a new target app must be seen
                // before the popup opens again.
                if (isPopupHomeViewShow) {
                    if(!checkExecAnotherApp()) {
                        removeHomeView();
                    }
                    if (isAppRun) {
                        isAppRun = false;
                    }
                    return;
                }

                // No detection while the phone rings; the call listener has already removed the
                // popup when ringing began.
                if (isCallingPhone) {
                    if (isPopupHomeViewShow) {
                        removeHomeView();
                    }
                    return;
                }

                // Step one: look for a target app in front.
                if (!isAppRun) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // On API 21+ the foreground process list is read. A foreground home-screen
                        // process cancels the match, so the flag is set only when a target app is
                        // in front and no launcher process is.
                        String topPackageName = getTopPackageNameAboveLolliPop();
                        if (topPackageName.length() > 0) {
                            isAppRun = true;
                        }

                        if (isLolliPopHomeScreen()) {
                            isAppRun = false;
                        }
                    } else {
                        // Below API 21 only the top task's package is checked against the stored
                        // use flag.
                        String packageName = getTopPackageNameUnderLolliPop();
                        String useApp = myApplication.readPopupPackageUse(packageName);
                        if (useApp.equalsIgnoreCase(SuperApplication.TARGET_APP_USE)) {
                            isAppRun = true;
                        }
                    }
                } else {
                    // Step two: a target app was seen, so wait for the home screen.
                    boolean isPopupRun = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (isLolliPopHomeScreen()) {
                            isPopupRun = true;
                        } else {
                            isPopupRun = false;
                        }
                    } else {
                        String packageName = getTopPackageNameUnderLolliPop();
                        if (isHomeScreen(packageName)) {
                            isPopupRun = true;
                        } else {
                            isPopupRun = false;
                        }
                    }

                    // Opening the popup clears isAppRun, so the cycle restarts at step one once
                    // the popup has been closed.
                    if (isPopupRun) {
                        if (!isPopupHomeViewShow) {
                            isAppRun = false;
                            createPopupHome();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Clears isPopupCheck and restamps popupCheckTime once more than 3,000 ms have
                // passed since the last stamp.
                if (System.currentTimeMillis() - popupCheckTime > 3000) {
                    popupCheckTime = System.currentTimeMillis();
                    isPopupCheck = false;
                }

                // Reschedules only when at least 500 ms have passed since checkAppTime. When the
                // watchdog and this loop both post the check, the copy that runs within 500 ms of
                // the other's stamp does not reschedule, so duplicate loops die out. If the only
                // loop stops this way, the watchdog restarts it.
                long differTime = System.currentTimeMillis() - checkAppTime;
                if(500 <= differTime) {
                    checkAppTime = System.currentTimeMillis();
                    m_Handler.postDelayed(checkAppRunnable, 500);
                }
            }
        }
    };

    /**
     * Returns true when a home-screen package is in front, not when another app is;
     * checkAppRunnable removes the popup when this returns false.
     */
    protected boolean checkExecAnotherApp() {
        boolean isPopupRun = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isLolliPopHomeScreen()) {
                isPopupRun = true;
            }
        } else {
            String packageName = getTopPackageNameUnderLolliPop();
            if (isHomeScreen(packageName)) {
                isPopupRun = true;
            }
        }

        return isPopupRun;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops every loop and pending message on m_Handler first, so nothing reschedules during
        // teardown.
        m_Handler.removeCallbacksAndMessages(null);
        try {
            // Unregisters the receiver and listener under the same condition handleStart used to
            // register them.
            if (superCashPhoneStateListener != null) {
                unregisterReceiver(airPlaneReceiver);
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                telephonyManager.listen(superCashPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            // For a member who has not withdrawn, startService is called again at once; for a
            // withdrawn member, both overlay windows are removed instead.
            boolean isAppOut = myApplication.readMemberOut();
            if(!isAppOut) {
                Intent intent = new Intent(this, SuperCashService.class);
                intent.setPackage(getPackageName());
                startService(intent);
            } else {
                if(popupNoticeView != null) {
                    windowManager.removeViewImmediate(popupNoticeView);
                    popupNoticeView = null;
                }
                removeHomeView();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Created without a Looper, so it is bound to the thread that builds the service, the main
     * thread, and loops, reply handling and overlay changes run there one after another. msg.what
     * carries the request code, and the reply JSON is under the bundle key "data".
     */
    private Handler m_Handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch(msg.what) {
                // Only checks that the reply parses and has return_code; on any failure the raw
                // reply text goes to sendErrorLog.
                case WebProtocol.REQUEST_CODE_POPUP_SUPERBALL:
                {
                    String jsonString = msg.getData().getString("data");
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        jsonObject.getString("return_code");
                    } catch(Exception e) {
                        e.getMessage();
                        myApplication.sendErrorLog(jsonString);
                    }
                }
                break;

                // A success code with flag "Y" resets isAppRun and opens the home popup. In
                // finally, isPopupCheck is cleared and popupCheckTime restamped whatever the
                // outcome.
                case WebProtocol.REQUEST_CODE_POPUP_CHECK:
                {
                    String jsonString = msg.getData().getString("data");
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        String returnCode = jsonObject.getString("return_code");
                        if(returnCode.equals(WebProtocol.RETURN_CODE_SUCCESS)) {
                            String flag = jsonObject.getString("flag");
                            if(flag.equals("Y")) {
                                isAppRun = false;
                                createPopupHome();
                            }
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(jsonString);
                    } finally {
                        isPopupCheck = false;
                        popupCheckTime = System.currentTimeMillis();
                    }
                }
                break;

                // On success the title, message and optional image are stored; image stays "" when
                // the key is missing or JSON null. The always-on notification is shown only when
                // the stored top-alarm status is on.
                case WebProtocol.REQUEST_CODE_TOP_ALARM:
                {
                    String jsonString = msg.getData().getString("data");
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        String returnCode = jsonObject.getString("return_code");
                        if(returnCode.equals(WebProtocol.RETURN_CODE_SUCCESS)) {
                            String title = jsonObject.getString("title");
                            String message = jsonObject.getString("message");
                            String image = "";
                            if(!jsonObject.isNull("image")) {
                                image = jsonObject.getString("image");
                            }

                            myApplication.writeTopAlarm(title, message, image);
                            boolean isUse = myApplication.readTopAlarmStatus();
                            if(isUse) {
                                myApplication.showAlwaysNotification();
                            }
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(jsonString);
                    }
                }
                break;
            }
        }
    };

    ////////////////////////////////////////////
    // 5.0 이상
    public String getTopPackageNameAboveLolliPop() {
        String packageName = "";

        try {
            List<AndroidAppProcess> processes = ProcessManager.getRunningAppProcesses();
            for(AndroidAppProcess process : processes) {
                if(process.foreground) {
                    boolean isUse = myApplication.readPopupPackageUse(process.name).equalsIgnoreCase(SuperApplication.TARGET_APP_USE);
                    if(isUse) {
                        packageName = process.name;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packageName;
    }

    /**
     * True when any foreground process belongs to a home-screen package; false when none does or
     * the scan throws.
     */
    public boolean isLolliPopHomeScreen() {
        boolean isHomeScreen = false;
        try {
            List<AndroidAppProcess> processes = ProcessManager.getRunningAppProcesses();
            for(AndroidAppProcess process : processes) {
                if(process.foreground) {
                    if(isHomeScreen(process.name)) {
                        isHomeScreen = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isHomeScreen;
    }

    // 5.0 미만
    public String getTopPackageNameUnderLolliPop() {
        String packageName = "";
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            packageName = componentInfo.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packageName;
    }

    /**
     * Collects the package of every activity that answers ACTION_MAIN with CATEGORY_HOME, so more
     * than one launcher can be matched. Returns null if the query throws.
     */
    protected List<String> homePackageNames() {
        List<String> homes = null;
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_HOME);
            List<ResolveInfo> appList = getPackageManager().queryIntentActivities(intent, 0);
            homes = new ArrayList<String>(appList.size());
            for (int i = 0; i < appList.size(); i++) {
                ResolveInfo resolveInfo = appList.get(i);
                homes.add(resolveInfo.activityInfo.packageName);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return homes;
    }

    /**
     * Membership test against homeScreenPackageList; a null list throws inside the try, so the
     * result is false.
     */
    protected boolean isHomeScreen(String currentPackageName) {
        boolean isHomeScreen = false;
        try {
            if (homeScreenPackageList.contains(currentPackageName)) {
                isHomeScreen = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isHomeScreen;
    }


    ///////////////////////////POPUP////////////////////////////////////////////////////
    private View.OnTouchListener popupHomeViewOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if(motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                removeHomeView();
            }

            return false;
        }
    };

    /**
     * Same outside-touch dismissal for the notice window, with a null check because the field may
     * already have been cleared.
     */
    private View.OnTouchListener popupNoticeViewOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if(motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                if(popupNoticeView != null) {
                    windowManager.removeViewImmediate(popupNoticeView);
                    popupNoticeView = null;
                }
            }

            return false;
        }
    };

    /**
     * Adds the home panel as a TYPE_PHONE overlay across the top of the screen;
     * FLAG_NOT_TOUCH_MODAL lets outside touches reach the windows behind it. A panel is created
     * only when none exists, so repeated calls from the check loop and the popup-check reply never
     * add a second window. The fields are set after addView, so a failed add leaves them null and
     * false.
     */
    protected void createPopupHome() {
        try {
            if(popupHomeView == null) {
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        PixelFormat.TRANSLUCENT);

                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                PopupHomeView tempPopupHomeView = new PopupHomeView(this);
                tempPopupHomeView.setOnTouchListener(popupHomeViewOnTouchListener);

                tempPopupHomeView.setOnPopListener(this);
                windowManager.addView(tempPopupHomeView, params);

                popupHomeView = tempPopupHomeView;
                isPopupHomeViewShow = true;
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides and detaches the panel and resets both fields; does nothing when no panel exists.
     */
    public void removeHomeView() {
        try {
            if (popupHomeView != null) {
                popupHomeView.setVisibility(View.GONE);
                windowManager.removeViewImmediate(popupHomeView);
                popupHomeView = null;
                isPopupHomeViewShow = false;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the home panel first, then acts on the clicked view id. The first numeric id records
     * EXEC_APP_GAME_LIST before opening LogoActivity, v_logo records EXEC_APP_NONE and v_home
     * records nothing. The next ten numeric ids send "1" through "10" with the member uid as a
     * superball request once a save has succeeded; until then each opens the notice window.
     */
    @Override
    public void onPopupClick(Class<?> cls, int viewId) {
        try {
            if(isPopupHomeViewShow) {
                removeHomeView();
            }

            switch(viewId) {
                case 2131689689:
                    myApplication.writeExecActivity(String.valueOf(SuperApplication.EXEC_APP_GAME_LIST));
                    Intent intentExec = new Intent(this, LogoActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service
                    // context.
                    intentExec.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentExec);
                    break;

                case R.id.v_home:
                    Intent intentCash = new Intent(this, LogoActivity.class);
                    intentCash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentCash);
                    break;

                case R.id.v_logo:
                    myApplication.writeExecActivity(String.valueOf(SuperApplication.EXEC_APP_NONE));
                    Intent intentLogo = new Intent(this, LogoActivity.class);
                    intentLogo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentLogo);
                    break;

                case 2131690004:
                    if(!isSaved) {
                        createConfirmView();
                    } else {
                        String params = WebDataObject.superBallPopup(myApplication.readMemberUid(), "1");
                        httpManager.sendRequest(WebProtocol.getPopupUrl(this), params, WebProtocol.REQUEST_CODE_POPUP_SUPERBALL);
                    }
                    break;

                case 2131690006:
                    if(!isSaved) {
                        createConfirmView();
                    } else {
                        String params = WebDataObject.superBallPopup(myApplication.readMemberUid(), "2");
                        httpManager.sendRequest(WebProtocol.getPopupUrl(this), params, WebProtocol.REQUEST_CODE_POPUP_SUPERBALL);
                    }
                    break;

                case 2131690008:
                    if(!isSaved) {
                        createConfirmView();
                    } else {
                        String params = WebDataObject.superBallPopup(myApplication.readMemberUid(), "3");
                        httpManager.sendRequest(WebProtocol.getPopupUrl(this), params, WebProtocol.REQUEST_CODE_POPUP_SUPERBALL);
                    }
                    break;

                case 2131690010:
                    if(!isSaved) {
                        createConfirmView();
                    } else {
                        String params = WebDataObject.superBallPopup(myApplication.readMemberUid(), "4");
                        httpManager.sendRequest(WebProtocol.getPopupUrl(this), params, WebProtocol.REQUEST_CODE_POPUP_SUPERBALL);
                    }
                    break;

                case 2131690012:
                    if(!isSaved) {
                        createConfirmView();
                    } else {
                        String params = WebDataObject.superBallPopup(myApplication.readMemberUid(), "5");
                        httpManager.sendRequest(WebProtocol.getPopupUrl(this), params, WebProtocol.REQUEST_CODE_POPUP_SUPERBALL);
                    }
                    break;

                case 2131690014:
                    if(!isSaved) {
                        createConfirmView();
                    } else {
                        String params = WebDataObject.superBallPopup(myApplication.readMemberUid(), "6");
                        httpManager.sendRequest(WebProtocol.getPopupUrl(this), params, WebProtocol.REQUEST_CODE_POPUP_SUPERBALL);
                    }
                    break;

                case 2131690016:
                    if(!isSaved) {
                        createConfirmView();
                    } else {
                        String params = WebDataObject.superBallPopup(myApplication.readMemberUid(), "7");
                        httpManager.sendRequest(WebProtocol.getPopupUrl(this), params, WebProtocol.REQUEST_CODE_POPUP_SUPERBALL);
                    }
                    break;

                case 2131690018:
                    if(!isSaved) {
                        createConfirmView();
                    } else {
                        String params = WebDataObject.superBallPopup(myApplication.readMemberUid(), "8");
                        httpManager.sendRequest(WebProtocol.getPopupUrl(this), params, WebProtocol.REQUEST_CODE_POPUP_SUPERBALL);
                    }
                    break;

                case 2131690020:
                    if(!isSaved) {
                        createConfirmView();
                    } else {
                        String params = WebDataObject.superBallPopup(myApplication.readMemberUid(), "9");
                        httpManager.sendRequest(WebProtocol.getPopupUrl(this), params, WebProtocol.REQUEST_CODE_POPUP_SUPERBALL);
                    }
                    break;

                case 2131690022:
                    if(!isSaved) {
                        createConfirmView();
                    } else {
                        String params = WebDataObject.superBallPopup(myApplication.readMemberUid(), "10");
                        httpManager.sendRequest(WebProtocol.getPopupUrl(this), params, WebProtocol.REQUEST_CODE_POPUP_SUPERBALL);
                    }
                    break;

                case R.id.v_use_guide:
                    // Opens WebActivity with a fixed title and address.
                    Intent useIntent = new Intent(this, WebActivity.class);
                    useIntent.putExtra(WebActivity.KEY_TITLE, "이용방법");
                    useIntent.putExtra(WebActivity.KEY_URL, "http://guide.example/usage");
                    useIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(useIntent);
                    break;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a centered notice overlay showing the title and message from the last
     * onPopupSaveCashHistory call. It is stored in popupNoticeView so the outside-touch,
     * back-press and destroy paths can remove it.
     */
    protected void createConfirmView() {
        try {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);

            params.gravity = Gravity.CENTER;
            popupNoticeView = new PopupNoticeView(this);
            popupNoticeView.setOnPopListener(this);
            popupNoticeView.setMsg(ballMoveTitle, ballMoveMsg);
            popupNoticeView.setOnTouchListener(popupNoticeViewOnTouchListener);
            windowManager.addView(popupNoticeView, params);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cls tells which window sent the back press; each window is removed only when it is the one
     * named.
     */
    @Override
    public void onPopupBackpress(Class<?> cls) {
        try {
            if(cls.equals(PopupHomeView.class)) {
                removeHomeView();
            }

            if(cls.equals(PopupNoticeView.class)) {
                if(popupNoticeView != null) {
                    windowManager.removeViewImmediate(popupNoticeView);
                    popupNoticeView = null;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the home panel, and the notice window when that window sent the click, then routes by
     * type. For "A", move "11" opens EventAdActivity; any other move is stored as the exec target
     * before LogoActivity opens with SINGLE_TOP. For "L", move is parsed as a number: a
     * non-numeric value throws and is caught, and values other than EXEC_APP_SAVE_1 and
     * EXEC_APP_INVITE_FRIEND do nothing.
     */
    @Override
    public void onPopupADClick(Class<?> cls, String mType, String mMove) {
        try {
            if(isPopupHomeViewShow) {
                removeHomeView();
            }

            if(cls.equals(PopupNoticeView.class)) {
                if (popupNoticeView != null) {
                    windowManager.removeViewImmediate(popupNoticeView);
                    popupNoticeView = null;
                }
            }

            // 슈퍼볼 윈도우 팝업 액션 //A:메뉴 L:링크
            if(mType.equals("A")) {
                if(mMove.equals("11")) {
                    myApplication.writeExecActivity(String.valueOf(SuperApplication.EXEC_APP_NONE));
                    Intent eventAdIntent = new Intent(this, EventAdActivity.class);
                    eventAdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(eventAdIntent);
                    // Setting isAppRun skips step one of the check, so the home popup comes back
                    // as soon as the user returns to the home screen from the launched screen.
                    isAppRun = true;
                } else {
                    myApplication.writeExecActivity(mMove);
                    Intent intent = new Intent(this, LogoActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            } else if(mType.equals("L")) {
                int move = Integer.valueOf(mMove);
                if(move == SuperApplication.EXEC_APP_SAVE_1) {
                    Intent intent = new Intent(this, PopupSaveActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    isAppRun = true;
                } else if(move == SuperApplication.EXEC_APP_INVITE_FRIEND) {
                    Intent intent = new Intent(this, InviteFriendActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    isAppRun = true;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the save outcome and the text the notice window shows; later numbered clicks in
     * onPopupClick read them.
     */
    @Override
    public void onPopupSaveCashHistory(Class<?> cls, boolean isSuccess, String title, String msg) {
        isSaved = isSuccess;
        ballMoveTitle = title;
        ballMoveMsg = msg;
    }
    ////////////////////////////////////////////////////////////////////////

    @Override
    public void onJsonResult_HTTP(String jsonString, int webCode) {
        // Repackages the reply as a message with what = webCode and the JSON under "data", so it
        // is handled on m_Handler's thread.
        android.os.Message msg = m_Handler.obtainMessage();
        msg.what = webCode;

        Bundle bundle = new Bundle();
        bundle.putString("data", jsonString);
        msg.setData(bundle);
        m_Handler.sendMessage(msg);
    }

    /**
     * Only RINGING sets isCallingPhone, and it also removes the home panel; IDLE and OFFHOOK both
     * clear the flag.
     */
    public class SuperCashPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            if(state == TelephonyManager.CALL_STATE_IDLE) {
                isCallingPhone = false;
            } else if(state == TelephonyManager.CALL_STATE_RINGING) {
                isCallingPhone = true;
                if(isPopupHomeViewShow) {
                    removeHomeView();
                }
            } else if(state == TelephonyManager.CALL_STATE_OFFHOOK) {
                isCallingPhone = false;
            }
        }
    }
}
