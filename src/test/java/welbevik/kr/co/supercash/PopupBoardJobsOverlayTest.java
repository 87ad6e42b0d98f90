package welbevik.kr.co.supercash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static welbevik.kr.co.supercash.PopupBoardJobsTest.ask;
import static welbevik.kr.co.supercash.PopupBoardJobsTest.findAd;
import static welbevik.kr.co.supercash.PopupBoardJobsTest.text;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.jaredrummler.android.processes.ProcessManager;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** B1: the background service's super-ball board over the home screen after a watched app. */
@RunWith(RobolectricTestRunner.class)
public class PopupBoardJobsOverlayTest {

    @Rule
    public final ExternalResource settled = AppRunner.settledAfterEachTest();
    private static final String WATCHED = "com.kakao.talk";
    private static final String HOME = "com.example.home";

    /**
     * The device's /proc as ProcessManager reads it: the named app processes, in the foreground
     * (none unless a test names them). robolectric.properties names it for every test class.
     */
    @Implements(ProcessManager.class)
    public static class DeviceProcesses {
        static final List<String> foreground = new ArrayList<>();

        @Implementation
        public static List<AndroidAppProcess> getRunningAppProcesses() {
            List<AndroidAppProcess> list = new ArrayList<>();
            for (String name : foreground) {
                Parcel p = Parcel.obtain();
                p.writeString(name);
                p.writeInt(2000 + list.size());
                p.writeParcelable(null, 0);
                p.writeByte((byte) 1);
                p.setDataPosition(0);
                list.add(AndroidAppProcess.CREATOR.createFromParcel(p));
                p.recycle();
            }
            return list;
        }
    }

    private SuperApplication app;
    private String uid;

    /** A member signed up, a launcher on the device and in front, as after the phone's start. */
    @Before
    public void device() throws Exception {
        AppRunner.server();
        app = (SuperApplication) RuntimeEnvironment.getApplication();
        uid = AppRunner.signUp("balluser", "pw1234", "볼왕").getString("uid");
        ComponentName launcher = new ComponentName(HOME, HOME + ".Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        DeviceProcesses.foreground.clear();
        DeviceProcesses.foreground.add(HOME);
    }

    @Test
    public void serviceStartedByMainShowsBoardOverLauncherAfterWatchedAppAndPicksBall() throws Exception {
        startServiceFromMain();
        PopupHomeView board = visitWatchedAppThenHome();
        assertNotNull(board);
        live(() -> text(board, R.id.txtSuperBallCash).length() > 0);
        assertEquals("10,000", text(board, R.id.txtSuperBallCash));

        board.findViewById(R.id.layoutBall07).performClick();
        assertNull(overlay(PopupHomeView.class));
        live(() -> ask(uid).optInt("ballno") == 7);
    }

    @Test
    public void overlayWaitsWhileBlockedAndLeavesOnOutsideTouchOrBack() throws Exception {
        startServiceFromMain();
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setinRestrictedInputMode(true);
        assertNull(visitWatchedAppThenHome());
        shadowOf(keyguard).setinRestrictedInputMode(false);

        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
        assertNull(visitWatchedAppThenHome());
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", false));

        app.writeMemberOut(true);
        assertNull(visitWatchedAppThenHome());
        app.writeMemberOut(false);

        String regdate = app.readMemberRegdate();
        app.writeMemberRegdate("");
        assertNull(visitWatchedAppThenHome());
        app.writeMemberRegdate(regdate);

        PopupHomeView board = visitWatchedAppThenHome();
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertNull(overlay(PopupHomeView.class));

        board = visitWatchedAppThenHome();
        board.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(overlay(PopupHomeView.class));
    }

    @Test
    public void overlayTapsOpenTheirScreens() throws Exception {
        AppRunner.post("popup", new JSONObject().put("act", "popup").put("uid", uid).put("ballno", "2"));
        startServiceFromMain();

        PopupHomeView board = loadedOverlay();
        board.findViewById(R.id.imgSuperGame).performClick();
        assertEquals(LogoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("19", app.readExecActivity());

        findAd(loadedOverlay(), "A", "14").performClick();
        assertEquals(LogoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("14", app.readExecActivity());

        loadedOverlay().findViewById(R.id.layoutBall01).performClick();
        PopupNoticeView notice = overlay(PopupNoticeView.class);
        assertEquals(ask(uid).getString("msg"), text(notice, R.id.txtMessage));
        notice.findViewById(R.id.btnOk).performClick();
        assertNull(overlay(PopupNoticeView.class));
        assertEquals(PopupSaveActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, ask(uid).getInt("ballno"));
    }

    /**
     * The app started as after a login, and the service it starts, run until its watch loop is
     * going (its watchdog restarts the loop 5 s after the start).
     */
    private void startServiceFromMain() throws Exception {
        AppRunner.startApp();
        AppRunner.waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SuperCashService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(SuperCashService.class, started).create().startCommand(0, 1);
        runFor(5500);
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
    }

    /** The user opens the watched app, then goes home; the overlay shown then, if any. */
    private PopupHomeView visitWatchedAppThenHome() {
        front(WATCHED);
        front(HOME);
        return overlay(PopupHomeView.class);
    }

    private PopupHomeView loadedOverlay() {
        PopupHomeView board = visitWatchedAppThenHome();
        live(() -> text(board, R.id.txtSuperBallCash).length() > 0);
        return board;
    }

    private static void front(String packageName) {
        DeviceProcesses.foreground.clear();
        DeviceProcesses.foreground.add(packageName);
        runFor(700);
    }

    private <T> T overlay(Class<T> type) {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    private static void runFor(long millis) {
        long until = SystemClock.uptimeMillis() + millis;
        live(() -> SystemClock.uptimeMillis() >= until);
    }

    /**
     * Runs the main looper in step with the wall clock, a little behind it, as on a device: the
     * service's watch loop paces itself by System.currentTimeMillis().
     */
    private static void live(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
