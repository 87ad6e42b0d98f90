package welbevik.kr.co.supercash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import stubserver.ReplacementServer;

/** J14 the super-ball board tab, B2 the always-on notice, B3 the self-restart (B1: PopupBoardJobsOverlayTest). */
@RunWith(RobolectricTestRunner.class)
public class PopupBoardJobsTest {

    @Rule
    public final ExternalResource settled = AppRunner.settledAfterEachTest();
    private ReplacementServer server;
    private SuperApplication app;
    private String uid;

    @Before
    public void member() throws Exception {
        server = AppRunner.server();
        app = (SuperApplication) RuntimeEnvironment.getApplication();
        uid = AppRunner.signUp("balluser", "pw1234", "볼왕").getString("uid");
    }

    // ---- J14: the banner tab ----------------------------------------------------------------

    @Test
    public void bannerTabBallPickIsKeptOnServerAndShownOnRebuiltBoard() throws Exception {
        Activity main = AppRunner.startApp();
        PopupHomeView board = showBannerTab(main);
        assertEquals("10,000", text(board, R.id.txtSuperBallCash));
        AppRunner.waitUntil(() -> text(board, R.id.txtSuperBallTime).length() > 0);
        ViewPager pager = (ViewPager) board.findViewById(R.id.view_pager);
        AppRunner.waitUntil(() -> pager.getCurrentItem() == 1);

        board.findViewById(R.id.layoutBall03).performClick();
        AppRunner.waitUntil(() -> ask(uid).optInt("ballno") == 3);

        select(main, 0);
        PopupHomeView rebuilt = showBannerTab(main);
        AppRunner.waitUntil(() -> text(rebuilt, R.id.txtBall03).equals("1"));
        assertNotNull(rebuilt.findViewById(R.id.layoutBall03).getBackground());
        assertNull(rebuilt.findViewById(R.id.layoutBall04).getBackground());
    }

    @Test
    public void bannerTabBallPickPutsTheRebuiltBoardInPlaceOfTheOldWhoseClockStops() throws Exception {
        Activity main = AppRunner.startApp();
        PopupHomeView board = showBannerTab(main);
        AppRunner.waitUntil(() -> text(board, R.id.txtSuperBallTime).length() > 0);
        ViewGroup container = (ViewGroup) board.getParent();
        int boards = container.getChildCount();

        board.findViewById(R.id.layoutBall02).performClick();
        assertEquals(boards, container.getChildCount());
        assertNull(board.getParent());
        String time = text(board, R.id.txtSuperBallTime);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(time, text(board, R.id.txtSuperBallTime));
    }

    @Test
    public void bannerTabShowsServerNoticeWhenBallMayNotMoveAndOpensHowToUse() throws Exception {
        AppRunner.post("popup", new JSONObject().put("act", "popup").put("uid", uid).put("ballno", "5"));
        Activity main = AppRunner.startApp();
        PopupHomeView board = showBannerTab(main);
        int boards = ((ViewGroup) board.getParent()).getChildCount();

        board.findViewById(R.id.layoutBall01).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(ask(uid).getString("msg"), ((TextView) notice.findViewById(R.id.txtMessage)).getText().toString());
        assertEquals(boards, ((ViewGroup) board.getParent()).getChildCount());
        assertEquals(5, ask(uid).getInt("ballno"));

        drain(main);
        board.findViewById(R.id.imgInfo).performClick();
        Intent howTo = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), howTo.getComponent().getClassName());
        assertEquals("이용방법", howTo.getStringExtra(WebActivity.KEY_TITLE));
    }

    @Test
    public void bannerTabAdsActByTheirType() throws Exception {
        JSONObject popup = server.catalogue().getJSONObject("popup");
        popup.put("save", new JSONArray()
                .put(new JSONObject().put("title", "충전").put("content", "적립").put("mv_type", "L").put("move", "1"))
                .put(new JSONObject().put("title", "소식").put("content", "보기").put("mv_type", "U").put("move", server.baseUrl() + "page/terms"))
                .put(new JSONObject().put("title", "문의").put("content", "메일").put("mv_type", "E").put("move", " ad@example.com ")));
        Activity main = AppRunner.startApp();
        PopupHomeView board = showBannerTab(main);
        drain(main);

        assertEquals(SuperClickActivity.class.getName(), tapAd(main, board, "A").getComponent().getClassName());
        assertEquals(InviteFriendActivity.class.getName(), tapAd(main, board, "L").getComponent().getClassName());
        assertEquals(PopupSaveActivity.class.getName(), tapAd(main, board, "L", "1").getComponent().getClassName());
        Intent browser = tapAd(main, board, "U");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.baseUrl() + "page/terms", browser.getDataString());
        Intent mail = tapAd(main, board, "E");
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("ad@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        int cash = server.member(uid).getInt("cash") + server.catalogue().getJSONObject("rewards").getInt("free_cash");
        findAd(board, "O", null).performClick();
        AppRunner.waitUntil(() -> server.member(uid).optInt("cash") == cash);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // ---- B2: the always-on notice ------------------------------------------------------------

    @Test
    public void serviceStoresTopAlarmAndPostsOngoingNoticeOpeningLogo() throws Exception {
        Robolectric.buildService(SuperCashService.class).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // memory is collected while the notice's image loads, as it may be on a device
        AppRunner.waitUntil(() -> {
            System.gc();
            return shadowOf(manager).getNotification(20151218) != null;
        });

        JSONObject alarm = server.catalogue().getJSONObject("top_alarm");
        assertEquals(alarm.getString("message"), app.readTopAlarmMessage());
        assertTrue(app.readTopAlarmImage().endsWith(alarm.getString("image") + ".png"));
        Notification notice = shadowOf(manager).getNotification(20151218);
        assertEquals(alarm.getString("title"), shadowOf(notice).getContentTitle().toString());
        assertTrue((notice.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(LogoActivity.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void topAlarmTurnedOffOnServerKeepsTheNoticeAway() throws Exception {
        AppRunner.post("member", new JSONObject().put("act", "alarm_set").put("uid", uid).put("alarm", "Y").put("top_alarm", "N"));
        app.writeAppInit(true);
        AppRunner.startApp();
        AppRunner.waitUntil(() -> !app.readTopAlarmStatus());

        Robolectric.buildService(SuperCashService.class).create().startCommand(0, 1);
        AppRunner.waitUntil(() -> app.readTopAlarmTitle().length() > 0);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(20151218));
    }

    @Test
    public void serviceStartedAgainKeepsOneOfEachLoopAndWatchAndEndsThemWhenDestroyed() throws Exception {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        ServiceController<SuperCashService> service = Robolectric.buildService(SuperCashService.class).create().startCommand(0, 1);
        PhoneStateListener calls = shadowOf(phone).getListener();
        service.startCommand(0, 2);   // a second start reaches the running service
        AppRunner.settle();
        int requests = server.log("top_alarm").length();
        assertSame(calls, shadowOf(phone).getListener());
        assertEquals(1, airplaneWatches());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(60));
        AppRunner.settle();
        assertEquals(requests + 1, server.log("top_alarm").length());

        app.writeMemberOut(true);   // a withdrawn member's service ends without starting again
        service.destroy();
        assertEquals(0, airplaneWatches());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(60));
        AppRunner.settle();
        assertEquals(requests + 1, server.log("top_alarm").length());
    }

    // ---- B3: the self-restart ----------------------------------------------------------------

    @Test
    public void minuteAlarmRestartsServiceOnlyWhenNotRunning() throws Exception {
        Robolectric.buildService(SuperCashService.class).create();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(60 * 1000, alarm.interval);

        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SuperCashService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SuperCashService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** The service's receivers that airplane mode reaches (the image loader has its own). */
    private long airplaneWatches() {
        return shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED)).stream()
                .filter(r -> r.getClass().getEnclosingClass() == SuperCashService.class).count();
    }

    /** The member's super-ball state as the server tells it now. */
    static JSONObject ask(String uid) {
        try {
            return AppRunner.post("popup", new JSONObject().put("act", "popup_ask").put("uid", uid)).getJSONObject("superball");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void select(Activity main, int tab) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(tab).select();
    }

    /** Selects the banner tab and returns its newest board once the server's answer is on it. */
    private static PopupHomeView showBannerTab(Activity main) {
        select(main, 1);
        ViewGroup container = (ViewGroup) main.findViewById(R.id.layoutContainer);
        PopupHomeView board = (PopupHomeView) container.getChildAt(container.getChildCount() - 1);
        AppRunner.waitUntil(() -> text(board, R.id.txtSuperBallCash).length() > 0);
        return board;
    }

    private static void drain(Activity main) {
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
    }

    /** An ad's run button in the pager, or a bottom tile, with this type (and move, when given). */
    static View findAd(PopupHomeView board, String type, String move) {
        ViewGroup pager = (ViewGroup) board.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View run = pager.getChildAt(i).findViewById(R.id.btnRun);
            if (type.equals(run.getTag(R.id.tag_popup_type)) && (move == null || move.equals(run.getTag(R.id.tag_popup_move)))) {
                return run;
            }
        }
        ViewGroup tiles = (ViewGroup) board.findViewById(R.id.layotSubAD);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            if (type.equals(tile.getTag(R.id.tag_key_save_type)) && (move == null || move.equals(tile.getTag(R.id.tag_key_save_move)))) {
                return tile;
            }
        }
        throw new AssertionError("no ad " + type);
    }

    private static Intent tapAd(Activity main, PopupHomeView board, String type, String... move) {
        findAd(board, type, move.length > 0 ? move[0] : null).performClick();
        return shadowOf(main).getNextStartedActivity();
    }
}
