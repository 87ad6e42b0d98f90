/*
 * Runs the main screen from a real app start against the ReplacementServer and checks what it
 * shows and does: the cash total and its breakdown, tab icons and the store notice, the review
 * prompt, start-up notices, leaving with back, the member check and first-run setup. Tests set up
 * server members, catalogue entries and credits, then assert on view texts, tab icons, notice
 * dialogs, started intents, stored preferences and server records. Started intents are read by
 * draining the shadow application's queue, so each call to started or startedScreens uses up what
 * it returns. Tests call started() to clear old intents before checking new ones.
 */
package welbevik.kr.co.supercash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.ReplacementServer;

/** J10-J13, J40, B7, B9, B10: the main screen, the home tab and the cash, from the app's own start. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    /**
     * AppRunner's ExternalResource, applied around every test as in the getting-in tests.
     */
    @Rule
    public final ExternalResource settled = AppRunner.settledAfterEachTest();

    /**
     * The review prompt's text, used to find that dialog by its title or message.
     */
    private static final String REVIEW = "구글 리뷰 쓰고 100캐시 받자";

    /**
     * A field initializer, so each test instance holds Robolectric's application for that test.
     */
    private final SuperApplication app = (SuperApplication) RuntimeEnvironment.getApplication();

    /** A member signed up on a fresh server with no start-up notices, returns the uid. */
    private static String member(ReplacementServer server, String id, String nickname) throws Exception {
        // An empty banner array means the member's start has no notice screens to open.
        server.catalogue().put("banner", new JSONArray());
        return AppRunner.signUp(id, "pw1234", nickname).getString("uid");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void waitForText(Activity screen, int id, String expected) {
        AppRunner.waitUntil(() -> text(screen, id).equals(expected));
    }

    /** The shown notice dialog whose title or message is this text, or null. */
    private static Dialog shown(String text) {
        // Scans every dialog shown during the test, keeping only notice dialogs that are still
        // showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof SuperNoticeDialog && d.isShowing()
                    && (((TextView) d.findViewById(R.id.txtMessage)).getText().toString().equals(text)
                    || ((TextView) d.findViewById(R.id.txtTitle)).getText().toString().equals(text))) {
                return d;
            }
        }
        return null;
    }

    private static Dialog dialog(String text) {
        // Polls until the dialog shows, then looks it up again to return it.
        AppRunner.waitUntil(() -> shown(text) != null);
        return shown(text);
    }

    /** The screens (and system screens) started since the last call, newest first. */
    private static List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            intents.add(i);
        }
        return intents;
    }

    private static List<Intent> startedScreens(Class<?> type) {
        List<Intent> screens = new ArrayList<>();
        for (Intent i : started()) {
            // Non-matching intents are still drained by started() and are lost.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                screens.add(i);
            }
        }
        return screens;
    }

    private static void selectTab(Activity main, int position) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(position).select();
    }

    private static Object tabIcon(Activity main, int position) {
        Spanned title = (Spanned) ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(position).getText();
        // Drawables loaded from one resource share a ConstantState, so comparing states identifies
        // the icon; the title must hold at least one ImageSpan.
        return title.getSpans(0, title.length(), ImageSpan.class)[0].getDrawable().getConstantState();
    }

    private Object icon(int drawable) {
        return ContextCompat.getDrawable(app, drawable).getConstantState();
    }

    @Test
    public void homeShowsTheMembersCashFriendsAndBreakdownFromTheServer() throws Exception {
        ReplacementServer server = AppRunner.server();
        String uid = member(server, "cashhost", "캐시왕");
        String friend = AppRunner.post("join", new JSONObject().put("act", "normal_join").put("userid", "friend1")
                .put("passwd", "pw1234")).getString("uid");
        AppRunner.post("join", new JSONObject().put("act", "join_ok").put("uid", friend).put("nickname", "친구1")
                .put("recommender", "캐시왕"));   // the host earns 300 for the friend
        server.credit(friend, 500, "save");     // and a tenth of what the friend earns
        server.credit(uid, 1000, "sball");
        server.credit(uid, 200, "sclick");
        server.credit(uid, 30, "save");
        server.credit(uid, 7, "event");

        Activity main = AppRunner.startApp();

        assertEquals(MainActivity.class, main.getClass());
        // The cash is shown with grouping and one decimal.
        waitForText(main, R.id.txtMyCash, "1,587.0");
        assertEquals("1명/300", text(main, R.id.txtFriendsInviteCash));
        assertEquals("50", text(main, R.id.txtFriendsActCash));
        // The same total is stored on the device as a plain integer string.
        assertEquals("1587", app.readMyCash());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.txtExpireCash).getVisibility());

        main.findViewById(R.id.txtMyCash).performClick();
        Activity detail = AppRunner.next(main);
        assertEquals(CashDetailActivity.class, detail.getClass());
        // The breakdown screen shows each source separately, including the 300 and 50 that came
        // from the friend.
        waitForText(detail, R.id.txtSuperBall, "1,000.0");
        assertEquals("200.0", text(detail, R.id.txtSuperClick));
        assertEquals("30.0", text(detail, R.id.txtRefill));
        assertEquals("300.0", text(detail, R.id.txtRecommend));
        assertEquals("50.0", text(detail, R.id.txtRecommendAct));
        assertEquals("7.0", text(detail, R.id.txtEvent));
    }

    @Test
    public void tabsShowTheirIconsAndRefreshWhenSelected() throws Exception {
        ReplacementServer server = AppRunner.server();
        String uid = member(server, "tabuser", "탭유저");
        // The flag is set to "Y" so the review prompt stays away while the tabs are checked.
        server.member(uid).put("review_flag", "Y");
        Activity main = AppRunner.startApp();
        ViewPager pager = (ViewPager) main.findViewById(R.id.container);
        // Waiting for "0.0" makes sure the home tab has its first reply.
        waitForText(main, R.id.txtMyCash, "0.0");

        assertEquals(5, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());
        assertEquals(icon(R.drawable.ic_tab_home_selected), tabIcon(main, 0));
        // Home is selected at start, so its icon is the selected one and not the unselected one.
        assertNotEquals(icon(R.drawable.ic_tab_home_unselected), tabIcon(main, 0));
        assertEquals(icon(R.drawable.ic_tab_banner_unselected), tabIcon(main, 1));
        assertEquals(icon(R.drawable.ic_tab_save_unselected), tabIcon(main, 2));
        assertEquals(icon(R.drawable.ic_tab_store_unselected), tabIcon(main, 3));
        assertEquals(icon(R.drawable.ic_tab_etc_unselected), tabIcon(main, 4));

        // the store tab asks for its state; an operator's notice keeps the user out, OK goes to tab 1
        server.catalogue().put("store_notice", "스토어 점검 중입니다.\\n잠시 후 이용해 주세요.");
        selectTab(main, 3);
        assertEquals(icon(R.drawable.ic_tab_store_selected), tabIcon(main, 3));
        assertEquals(icon(R.drawable.ic_tab_home_unselected), tabIcon(main, 0));
        Dialog notice = dialog("스토어 점검 중입니다.\n잠시 후 이용해 주세요.");
        // The notice cannot be cancelled, so the user leaves it only through OK.
        assertFalse(shadowOf(notice).isCancelable());
        notice.findViewById(R.id.btnOk).performClick();
        // OK moves the pager to item 1 and marks the banner tab as selected.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(icon(R.drawable.ic_tab_banner_selected), tabIcon(main, 1));

        // without a notice the store stays open; home asks for the cash again when selected
        server.catalogue().put("store_notice", "");
        server.credit(uid, 250, "save");
        // The count of shown dialogs is saved to prove that the store tab opens no notice without
        // one.
        int dialogs = ShadowDialog.getShownDialogs().size();
        selectTab(main, 3);
        selectTab(main, 0);
        // Selecting home fetches the cash again and shows the 250 credited after the first load.
        waitForText(main, R.id.txtMyCash, "250.0");
        assertEquals(0, pager.getCurrentItem());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        main.findViewById(R.id.imgSuperGame).performClick();
        // The game image on home opens SuperGameActivity.
        assertEquals(SuperGameActivity.class, AppRunner.next(main).getClass());
    }

    @Test
    public void reviewPromptLeadsToTheReviewThatPaysAndOpensTheMarket() throws Exception {
        ReplacementServer server = AppRunner.server();
        String uid = member(server, "reviewer", "리뷰어");
        Activity main = AppRunner.startApp();

        Dialog prompt = dialog(REVIEW);
        // Yes on the prompt opens the review screen.
        prompt.findViewById(R.id.btnConfirmYes).performClick();
        Activity review = AppRunner.next(main);
        assertEquals(GoogleReviewActivity.class, review.getClass());
        review.findViewById(R.id.img_google_review).performClick();

        // The review screen finishes only after the server accepts the review.
        AppRunner.waitUntil(review::isFinishing);
        assertEquals("Y", server.member(uid).getString("review_flag"));
        // An accepted review pays 100 cash and sets the server flag to "Y".
        assertEquals(100, server.member(uid).getInt("cash"));
        assertTrue(app.readGoogleReviewDontAgain());
        // started() gives the newest intent first, which here is the market link for the app's
        // package.
        Intent market = started().get(0);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=welbevik.kr.co.supercash", market.getDataString());
    }

    @Test
    public void reviewPromptFollowsTheFlagTheOptOutAndTheServersAnswer() throws Exception {
        ReplacementServer server = AppRunner.server();
        String uid = member(server, "optout", "안볼래");
        Activity main = AppRunner.startApp();

        // "do not show again" stores the opt-out: the prompt stays away though the flag is still N
        dialog(REVIEW).findViewById(R.id.btnConfirmNo).performClick();
        assertTrue(app.readGoogleReviewDontAgain());
        server.credit(uid, 5, "save");
        Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The cash is waited for so the start-up replies have come in before the prompt's absence
        // is asserted.
        waitForText(again, R.id.txtMyCash, "5.0");
        assertNull(shown(REVIEW));

        // without the opt-out, a member who already reviewed (flag Y) gets no prompt
        app.writeGoogleReviewDontAgain(false);
        server.member(uid).put("review_flag", "Y");
        // Another credit of 5 brings the total to 10, which shows that the third screen has loaded
        // its data.
        server.credit(uid, 5, "save");
        Activity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForText(third, R.id.txtMyCash, "10.0");
        assertNull(shown(REVIEW));

        // a review the server refuses shows its message and leaves the screen and the opt-out as they were
        Activity review = Robolectric.buildActivity(GoogleReviewActivity.class).setup().get();
        AppRunner.allowPermissions(review);
        review.findViewById(R.id.img_google_review).performClick();
        AppRunner.waitUntil(() -> "이미 참여하셨습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(review.isFinishing());
        assertFalse(app.readGoogleReviewDontAgain());
        // The refused review leaves the cash at the 10 from the two credits, with nothing paid.
        assertEquals(10, server.member(uid).getInt("cash"));
    }

    @Test
    public void startUpNoticesOpenOnceAndTheirMoveIsFollowed() throws Exception {
        ReplacementServer server = AppRunner.server();
        AppRunner.signUp("reader", "pw1234", "공지독자");
        String browse = server.baseUrl() + "page/cs";
        // Two notices move within the app (type "A") and one opens a URL (type "U").
        server.catalogue().put("banner", new JSONArray()
                .put(new JSONObject().put("page", "event_notice").put("mv_type", "A").put("move", "11"))
                .put(new JSONObject().put("page", "guide").put("mv_type", "A").put("move", "14"))
                .put(new JSONObject().put("page", "notice").put("mv_type", "U").put("move", browse)));
        Activity main = AppRunner.startApp();

        List<Intent> notices = new ArrayList<>();
        // addAll is true only when a poll finds new notice intents, and the list grows across
        // polls until all three are collected.
        AppRunner.waitUntil(() -> notices.addAll(startedScreens(WebADActivity.class)) && notices.size() == 3);
        List<String> opened = new ArrayList<>();
        for (Intent notice : notices) {
            Activity web = Robolectric.buildActivity(WebADActivity.class, notice).setup().get();
            String url = notice.getStringExtra(WebADActivity.KEY_URL);
            // Building a notice screen marks its URL as read on the device.
            assertTrue(app.readNotice(url));
            web.findViewById(R.id.btnMove).performClick();
            assertTrue(web.isFinishing());
            // The notice's result is handed to the main screen, which then starts where the notice
            // points.
            shadowOf(main).receiveResult(notice, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
            Intent next = started().get(0);
            // App moves are recorded by their short class name and URL moves by their data string.
            opened.add(next.getComponent() != null ? next.getComponent().getShortClassName() : next.getDataString());
        }
        assertTrue(opened.contains(".EventAdActivity"));
        assertTrue(opened.contains(".SuperClickActivity"));
        assertTrue(opened.contains(browse));

        // on the next start only a notice not read yet opens
        server.catalogue().getJSONArray("banner").put(new JSONObject().put("page", "faq").put("mv_type", "U").put("move", ""));
        Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Intent> fresh = new ArrayList<>();
        // The three read notices are skipped on the next start, so only the faq notice opens.
        AppRunner.waitUntil(() -> fresh.addAll(startedScreens(WebADActivity.class)));
        assertEquals(1, fresh.size());
        // A notice's URL is the server base plus page/ and its page name.
        assertEquals(server.baseUrl() + "page/faq", fresh.get(0).getStringExtra(WebADActivity.KEY_URL));
        // a notice with nowhere to go offers only its close button, which returns nothing
        Activity web = Robolectric.buildActivity(WebADActivity.class, fresh.get(0)).setup().get();
        assertEquals(View.GONE, web.findViewById(R.id.btnMove).getVisibility());
        web.findViewById(R.id.btnClose).performClick();
        shadowOf(again).receiveResult(fresh.get(0), shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        // Close returns no move, so the main screen starts nothing.
        assertTrue(started().isEmpty());
    }

    @Test
    public void backGoesHomeThenAsksOnceThenLeavesThroughTheFullScreenAd() throws Exception {
        ReplacementServer server = AppRunner.server();
        member(server, "leaver", "떠나요");
        Activity main = AppRunner.startApp();
        ViewPager pager = (ViewPager) main.findViewById(R.id.container);
        selectTab(main, 2);

        int toasts = ShadowToast.shownToastCount();
        // Back from another tab goes to home with no toast.
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(toasts, ShadowToast.shownToastCount());
        main.onBackPressed();
        // The second back only warns with finish_msg, and the third finishes.
        assertEquals(main.getString(R.string.finish_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        Activity ad = AppRunner.next(main);
        // Finishing the main screen starts the full-screen ad screen.
        assertEquals(AdmobFullActivity.class, ad.getClass());
        AppRunner.waitUntil(ad::isFinishing);  // the ad is loaded, shown and closed
    }

    @Test
    public void memberCheckSignsOutAMemberTheServerNoLongerKnows() throws Exception {
        ReplacementServer server = AppRunner.server();
        String uid = member(server, "banned", "정지됨");
        AppRunner.startApp();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitForText(main, R.id.txtMyCash, "0.0");
        assertFalse(main.isFinishing());   // S000: nothing happens
        // Drains the earlier intents so the ExitActivity lookup below sees only the ones from
        // sign-out.
        started();

        server.member(uid).put("status", "B");   // the operator stops the member
        // Restarting reruns the member check, which now gets the stopped status.
        controller.pause().stop().restart();       // the user comes back to the app

        AppRunner.waitUntil(main::isFinishing);
        assertEquals("이용할 수 없는 회원입니다.", ShadowToast.getTextOfLatestToast());
        // Sign-out clears each stored member field, resets the cash to "0" and marks the member as
        // out.
        assertEquals("", app.readMemberUid());
        assertEquals("", app.readMemberRegdate());
        assertEquals("", app.readMemberNickname());
        assertEquals("", app.readMemberID());
        assertEquals("0", app.readMyCash());
        assertFalse(app.readAppInit());
        assertTrue(app.readMemberOut());
        // The background service is stopped as part of sign-out.
        assertEquals(SuperCashService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent exit = startedScreens(ExitActivity.class).get(0);
        // ExitActivity is started with FLAG_ACTIVITY_CLEAR_TASK and finishes as soon as it is set
        // up.
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(Robolectric.buildActivity(ExitActivity.class, exit).setup().get().isFinishing());
    }

    @Test
    public void firstStartSetsUpTheDeviceAndEveryStartKeepsHouse() throws Exception {
        ReplacementServer server = AppRunner.server();
        String uid = member(server, "newbie", "처음이");
        // The server alarms start at "N", the device top alarm is off, the badge is 3 and a cached
        // file and notification 7 exist, so every reset below is visible.
        server.member(uid).put("alarm", "N").put("top_alarm", "N");
        app.writeTopAlarmStatus(false);
        app.saveBadgeCount(3);
        File cached = new File(app.getHeyCacheDir(), "old.png");
        assertTrue(cached.createNewFile());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(7, new Notification());

        Activity main = AppRunner.startApp();

        // B9: the first run's defaults
        assertEquals(SuperApplication.TARGET_APP_USE, app.readPopupPackageUse("com.kakao.talk"));
        assertEquals(SuperApplication.TARGET_APP_NOT_USE, app.readPopupPackageUse("com.facebook.katana"));
        assertTrue(app.readTopAlarmStatus());
        assertTrue(app.readAppInit());
        // The first run turns both alarms on for the server member, so the "Y" values are polled
        // for.
        AppRunner.waitUntil(() -> server.member(uid).optString("alarm").equals("Y"));
        assertEquals("Y", server.member(uid).getString("top_alarm"));

        // B10: badge, cache, notifications, the overlay permission and the service
        assertEquals("0", new String(Files.readAllBytes(new File(app.getFilesDir(), "badge.txt").toPath())).trim());
        assertFalse(cached.exists());
        AppRunner.waitUntil(() -> shadowOf(notifications).getNotification(7) == null);
        // Without overlay permission the app toasts and opens the overlay settings screen.
        assertTrue(ShadowToast.showedToast("정상적인 사용을 위해 권한을 허용해 주세요."));
        Intent overlay = null;
        for (Intent i : started()) {
            overlay = Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(i.getAction()) ? i : overlay;
        }
        assertNotNull(overlay);
        // The service is started once before the permission is granted.
        assertEquals(SuperCashService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ShadowSettings.setCanDrawOverlays(true);
        // Once the permission result comes back with overlays allowed, the service is started
        // again.
        shadowOf(main).receiveResult(overlay, Activity.RESULT_OK, null);
        AppRunner.waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(SuperCashService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // the setup runs once: a later start keeps the user's choices
        app.writePopupPackageUse("com.kakao.talk", SuperApplication.TARGET_APP_NOT_USE);
        Robolectric.buildActivity(MainActivity.class).setup();
        // A later start keeps the changed choice, so the defaults are written only on the first
        // run.
        assertEquals(SuperApplication.TARGET_APP_NOT_USE, app.readPopupPackageUse("com.kakao.talk"));
    }
}
