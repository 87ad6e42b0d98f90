/*
 * Drives the app's push, install-referrer and error-log handling under Robolectric. Each input is
 * fed the way the platform delivers it, and each test then checks badges, notifications, stored
 * member state and what the replacement server received. Several tests sign a member up and open
 * the main screen through main(), then send a payload through push(). push() broadcasts the
 * receive intent, finds the GcmIntentService start among the started services, runs it, and
 * returns only after the receiver's wake lock is released. Notices are read back by
 * SuperApplication.CUSTOM_NOTIFICATION plus the payload's notificationid offset.
 */
package welbevik.kr.co.supercash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/** B4 event push, B5 ban push, B6 push token, B8 install referrer, B11 error log: each from its delivery. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    @Rule
    public final ExternalResource settled = AppRunner.settledAfterEachTest();

    /**
     * push() sends this action with the app's package as its category, the form of a GCM delivery.
     */
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private final SuperApplication app = (SuperApplication) RuntimeEnvironment.getApplication();
    /**
     * Robolectric shadows this manager, so notification() can read posted notices back by id.
     */
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Delivers a push as the push service does, runs the service the receiver starts, and waits for its end. */
    private void push(JSONObject message) throws Exception {
        Intent intent = new Intent(RECEIVE).addCategory(app.getPackageName());
        // A null message leaves out both extras, which is how a push with no payload is sent.
        if (message != null) {
            intent.putExtra("message", message.toString()).putExtra("from", "test-sender");
        }
        app.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast; the lines below check what the receiver
        // did: a started service and a held wake lock.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Any earlier started service is skipped until the GcmIntentService start appears; the
        // loop assumes that start is queued.
        do {
            started = shadowOf(app).getNextStartedService();   // SuperCashService, started by the main screen
        } while (!started.getComponent().getClassName().equals(GcmIntentService.class.getName()));
        // The latest wake lock is taken as the receiver's, and its release is later used as the
        // sign that the service finished.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // the system's way: onStartCommand hands the intent to the service's worker thread
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        // Waiting for the release means every assertion after push() sees the service's results.
        AppRunner.waitUntil(() -> !lock.isHeld());
        // Runs whatever the service queued on the main looper before push() returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The store's install referrer broadcast, as the system delivers it after an install. */
    private void refer(String referrer) {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        // Idling delivers the referrer broadcast before the caller reads the stored value.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject event(String title, String msg, String url) throws Exception {
        // Builds an EVENT payload; tests add notificationid, headup or type to it before pushing.
        return new JSONObject().put("push_type", "EVENT").put("title", title).put("msg", msg).put("url", url);
    }

    private Notification notification(int offset) {
        // A payload without notificationid is read at offset 0, as the tests that send none show.
        return shadowOf(notifications).getNotification(SuperApplication.CUSTOM_NOTIFICATION + offset);
    }

    /** The member's main screen after the start, with the screens the start opened set aside. */
    private Activity main(String id, String nickname) throws Exception {
        AppRunner.signUp(id, "pw1234", nickname);
        Activity main = AppRunner.startApp();
        assertEquals(MainActivity.class, main.getClass());
        // Drains queued screen starts so that later getNextStartedActivity calls see only what the
        // test triggers.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // notices and the overlay setting
        }
        return main;
    }

    @Test
    public void eventPushRaisesBadgeReloadsSaveListAndPostsNoticeOpeningTheApp() throws Exception {
        ReplacementServer server = AppRunner.server();
        Activity main = main("pushed", "알림왕");
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(2);
        ListView list = (ListView) main.findViewById(R.id.listView);
        // The save tab starts with the catalogue's 3 rows.
        AppRunner.waitUntil(() -> list.getCount() == 3);
        AppRunner.settle();   // the tab's own reload is answered before the offer is taken away
        // With one offer removed on the server, a drop from 3 to 2 rows proves that the push
        // reloaded the list.
        server.catalogue().getJSONArray("save").remove(1);

        push(event("새 이벤트", "지금 참여하고 캐시 받으세요", "null"));

        assertEquals(1, app.getBadgeCount());
        // Takes the last badge broadcast, because earlier ones may exist; get() throws if none was
        // sent.
        Intent badge = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).reduce((a, b) -> b).get();
        assertEquals(1, badge.getIntExtra("badge_count", 0));
        assertEquals(LogoActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
        AppRunner.waitUntil(() -> list.getCount() == 2);
        Notification notice = notification(0);
        assertEquals("새 이벤트", shadowOf(notice).getContentTitle().toString());
        assertEquals("지금 참여하고 캐시 받으세요", shadowOf(notice).getContentText().toString());
        // The content intent is sent the way a tap would send it, and idling lets it start
        // LogoActivity.
        notice.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LogoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eventNoticeTakesImageSoundByRingerModeAndHeadsUpFromThePush() throws Exception {
        ReplacementServer server = AppRunner.server();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

        // Normal ringer: the default notification sound, default priority, and no big picture.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        push(event("소리", "벨소리 모드", "null"));
        Notification sound = notification(0);
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), sound.sound);
        assertEquals(Notification.PRIORITY_DEFAULT, sound.priority);
        assertNull(sound.extras.get(Notification.EXTRA_PICTURE));

        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // Silent ringer: no sound, lights only. Offset 1 keeps this notice from replacing the
        // first one.
        push(event("무음", "무음 모드", "null").put("notificationid", 1));
        Notification silent = notification(1);
        assertNull(silent.sound);
        assertEquals(Notification.DEFAULT_LIGHTS, silent.defaults);

        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // headup Y raises the priority to max; vibrate mode sets the vibrate defaults and a
        // pattern.
        push(event("진동", "헤드업", "null").put("notificationid", 2).put("headup", "Y"));
        Notification headUp = notification(2);
        assertEquals(Notification.PRIORITY_MAX, headUp.priority);
        assertEquals(Notification.DEFAULT_VIBRATE, headUp.defaults);
        assertNotNull(headUp.vibrate);

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // With type N the image is fetched from the replacement server, so the notice is posted
        // later and the test waits for it. This notice carries neither sound nor vibration.
        push(event("그림", "이미지 알림", server.baseUrl() + "img/event_notice.png").put("notificationid", 3).put("type", "N"));
        AppRunner.waitUntil(() -> notification(3) != null);
        Notification picture = notification(3);
        assertNotNull(picture.extras.get(Notification.EXTRA_PICTURE));
        assertNull(picture.sound);
        assertNull(picture.vibrate);
        // Each of the four event pushes raised the badge by one: 4.
        assertEquals(4, app.getBadgeCount());
    }

    @Test
    public void otherPushesChangeNothingButStillReleaseTheWakeLock() throws Exception {
        AppRunner.server();
        // Three pushes that should post nothing: a NOTICE type, a delivery with no payload, and an
        // EVENT without a title.
        push(new JSONObject().put("push_type", "NOTICE").put("title", "t").put("msg", "m").put("url", "null"));
        push(null);
        push(new JSONObject().put("push_type", "EVENT").put("msg", "제목 없음").put("url", "null"));

        // None of the three posts a notice.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(1, app.getBadgeCount());   // the badge is raised before the title is read
        // None of them marks the member out, unlike BAN.
        assertFalse(app.readMemberOut());
    }

    @Test
    public void banPushMarksMemberOutStopsServiceAndEndsMainScreen() throws Exception {
        AppRunner.server();
        Activity main = main("banned", "퇴출");

        push(new JSONObject().put("push_type", "BAN"));

        assertTrue(app.readMemberOut());
        // The background service that the main screen started is stopped.
        assertEquals(SuperCashService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("회원님은 현재 서비스가 불가능한 상태입니다.", ShadowToast.getTextOfLatestToast());
        // The exit screen is started from the main screen with a cleared task, and the main screen
        // finishes.
        Intent exit = shadowOf(main).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void banPushAfterTheMainScreenWasDestroyedReachesNoScreen() throws Exception {
        AppRunner.server();
        AppRunner.signUp("closed", "pw1234", "닫힘");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppRunner.settle();
        main.pause().stop().destroy();   // the system ends the screen, not the double back press
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // The toast count before the push lets the assertion show that a ban with no live main
        // screen shows no toast.
        int toasts = ShadowToast.shownToastCount();

        push(new JSONObject().put("push_type", "BAN"));

        assertTrue(app.readMemberOut());
        // No screen is started either; only the stored out flag changes.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void mainScreenSendsThePushTokenThatTheServerKeepsForTheMember() throws Exception {
        ReplacementServer server = AppRunner.server();
        main("tokened", "토큰");
        String uid = app.readMemberUid();
        // The token for the app's sender id with the GCM scope, the value the main screen is
        // expected to send.
        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE);

        // Passes once the server stores that token on the member's record.
        AppRunner.waitUntil(() -> server.member(uid).optString("token").equals(token));
    }

    @Test
    public void installReferrerAmongOtherParametersPrefillsTheRecommender() throws Exception {
        ReplacementServer server = AppRunner.server();
        // The member exists on the server and is saved on the device as join type N with no
        // details filled in, so startApp is expected to stop at the join detail screen.
        AppRunner.post("join", new JSONObject().put("act", "normal_join").put("userid", "newbie").put("passwd", "pw1234"));
        app.writeMemberShip("N", "newbie", "pw1234");
        // The nickname value is Base64 and then URL-encoded, so the app has to undo both to show
        // the plain text.
        String value = MatrixUtil.urlEncode(MatrixUtil.encodeBase64("추천왕"));
        // The utm parameters on both sides of it must be ignored.
        refer("utm_source=google&nickname=" + value + "&utm_medium=cpc");

        Activity detail = AppRunner.startApp();

        assertEquals(MemberJoinDetailActivity.class, detail.getClass());
        assertEquals("추천왕", ((EditText) detail.findViewById(R.id.edt_detail_recommend)).getText().toString());
    }

    @Test
    public void referrerNickKeyTakesRawBase64AndNoKeyStoresNothing() throws Exception {
        // Under the nick key the Base64 value is not URL-encoded.
        refer("nick=" + MatrixUtil.encodeBase64("친구a") + "&utm_source=x");
        assertEquals("친구a", app.readAppRefer());
        // With neither key present the stored referrer becomes empty, which replaces the earlier
        // value.
        refer("utm_source=x&utm_medium=y");
        assertEquals("", app.readAppRefer());
    }

    @Test
    public void saveListReplyMissingAFieldIsSentToTheServersErrorLog() throws Exception {
        ReplacementServer server = AppRunner.server();
        // The second save item loses its mission field, and its reply is then expected in the
        // error log.
        server.catalogue().getJSONArray("save").getJSONObject(1).remove("mission");
        Activity main = main("errlog", "오류");
        String uid = app.readMemberUid();

        // Waits until the server has logged at least one err_log entry.
        AppRunner.waitUntil(() -> server.log("err_log").length() > 0);
        JSONObject logged = server.log("err_log").getJSONObject(0);
        assertEquals(uid, logged.getString("uid"));
        // contents holds the reply as a JSON string; the row that lacked the field is at index 1
        // of its items.
        JSONArray items = new JSONObject(logged.getString("contents")).getJSONArray("items");
        assertEquals("이벤트 모음", items.getJSONObject(1).getString("title"));
    }
}
