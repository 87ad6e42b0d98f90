/*
 * Drives the event screens of a newly signed-up member against the replacement server under
 * Robolectric. Each test builds EventAdActivity, either directly or from the main screen, and
 * waits for its grid to fill. It then taps an event by ad type and follows any screen that opens.
 * Finally it checks the texts, dialogs and toasts shown, and the member record the server keeps:
 * its cash and the per-event state keyed by event id. The set-up has to run before any screen is
 * built. The helpers at the end find events, poll started intents, fake installed packages and
 * play the browser's part of the Twitter sign-in.
 */
package welbevik.kr.co.supercash;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import stubserver.ReplacementServer;

/** J16-J22: the event list and its events, and inviting friends, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {

    /**
     * Without it, a reply still under way when a test ends could open a dialog in the next test.
     */
    @Rule
    public final ExternalResource settled = AppRunner.settledAfterEachTest();

    /**
     * Reset in each set-up; tests also change its member and event records directly to stage a
     * case before opening a screen.
     */
    private ReplacementServer server;
    /**
     * The uid the server gave the member signed up in set-up; server.member(uid) reads that
     * member's record.
     */
    private String uid;

    /**
     * Runs before each test, so each one starts with a reset server, one new member whose cash the
     * tests expect to be 0, and this device's id on that member.
     */
    @Before
    public void member() throws Exception {
        server = AppRunner.server();
        // signUp returns the server's member record; only its uid is kept.
        uid = AppRunner.signUp("eventer", "pass1234", "이벤터").getString("uid");
        com.kakao.auth.Session.getCurrentSession().close(); // a device not signed in to Kakao
        // joined from this device (its id, the phone permission held), whose id the event tokens carry
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Written into the record that server.member returns, the same way later tests stage event
        // states.
        server.member(uid).getJSONArray("devices").put(PhoneInfo.GetDeviceID(app));
    }

    // ---- J16 / J17 ----

    @Test
    public void homeOpensTheEventListAndAnInstallEventIsJoinedAndSaved() throws Exception {
        // With a member saved on the device by signUp, the first screen after the logo is the one
        // holding the event button.
        Activity main = AppRunner.startApp();
        main.findViewById(R.id.imgEvent).performClick();
        EventAdActivity events = (EventAdActivity) AppRunner.next(main);
        // A known title from the server's list shows that the grid is filled before it is counted.
        AppRunner.waitUntil(() -> AppRunner.visibleTexts(events).contains("가계부 앱 설치"));
        // The same list is asked of the server directly, so the grid's count is compared with what
        // the server holds rather than with a fixed number.
        JSONObject list = AppRunner.post("event", new JSONObject().put("act", "list").put("uid", uid));
        assertEquals(list.getJSONArray("event").length(), ((GridView) events.findViewById(R.id.gridView)).getCount());

        EventAdInstallAppActivity detail = (EventAdInstallAppActivity) open(events, "I");
        AppRunner.waitUntil(() -> text(detail, R.id.txtAppTitle).equals("가계부 앱 설치"));
        assertEquals("300캐시", text(detail, R.id.txtCash));
        detail.findViewById(R.id.btnJoin).performClick();
        // Joining sends the user to the market page of the event's package; started polls for that
        // VIEW intent.
        assertEquals("market://details?id=kr.example.household", started(detail, Intent.ACTION_VIEW).getDataString());

        // The install is faked only after joining; the refused case below installs first and gets
        // no cash.
        install(detail, "kr.example.household");
        // Read just before saving, so the check below works from whatever balance the member had.
        int cash = server.member(uid).getInt("cash");
        detail.findViewById(R.id.btnSave).performClick();
        // The finish layout appears only once the server's save reply has been handled.
        AppRunner.waitUntil(() -> detail.findViewById(R.id.layoutAppFinish).isShown());
        assertEquals("300캐시가 적립되었습니다.", dialogText(R.id.txtMessage));
        // The server added exactly the 300 shown on the screen.
        assertEquals(cash + 300, server.member(uid).getInt("cash"));
        assertFalse(detail.findViewById(R.id.btnSave).isShown());
    }

    @Test
    public void webEventsOpenTheBrowserAndLinkEventsTheWebScreen() throws Exception {
        // Builds the list screen directly, without the home screen, and waits for its grid.
        EventAdActivity events = events();

        // Type W starts another app, so no screen of this app is followed; the browser's VIEW
        // intent carries the server's guide page.
        open(events, "W", false);
        assertEquals(server.baseUrl() + "page/guide", started(events, Intent.ACTION_VIEW).getDataString());

        // Type L opens the app's own WebActivity, whose title and loaded URL come from the event.
        WebActivity web = (WebActivity) open(events, "L");
        assertEquals("이벤트 안내", text(web, R.id.txtTitle));
        // The shadow WebView records the last URL handed to loadUrl.
        assertEquals(server.baseUrl() + "page/event_notice",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void installEventRefusesAnAppAlreadyThereAndASaveWithoutIt() throws Exception {
        EventAdInstallAppActivity detail = (EventAdInstallAppActivity) open(events(), "I");
        AppRunner.waitUntil(() -> text(detail, R.id.txtAppTitle).length() > 0);

        // Saving with no package installed is refused on the device, and the reason is the
        // dialog's message.
        detail.findViewById(R.id.btnSave).performClick();
        assertEquals("앱이 설치 되지 않았습니다.", dialogText(R.id.txtMessage));

        // Once the package is there, joining is refused instead, and this dialog carries its text
        // in the title.
        install(detail, "kr.example.household");
        detail.findViewById(R.id.btnJoin).performClick();
        assertEquals("해당 앱을 이미 설치하셨습니다.", dialogText(R.id.txtTitle));

        // installed before joining: the server refuses the save with its own message
        detail.findViewById(R.id.btnSave).performClick();
        // The server's refusal arrives asynchronously, so its dialog is recognised by its title
        // before the message is read.
        AppRunner.waitUntil(() -> dialogText(R.id.txtTitle).equals("알림"));
        assertEquals("참여하기를 눌러 앱을 설치해 주세요.", dialogText(R.id.txtMessage));
        // No cash was given, and the check layout is still shown.
        assertEquals(0, server.member(uid).getInt("cash"));
        assertTrue(detail.findViewById(R.id.layoutAppCheck).isShown());
    }

    // ---- J18 ----

    @Test
    public void blogUrlIsAcceptedAndAMalformedOneRefused() throws Exception {
        EventAdBlogActivity blog = (EventAdBlogActivity) open(events(), "A");
        EditText url = (EditText) blog.findViewById(R.id.edtBlogUrl);

        // A URL without a scheme is refused with a toast, with no dialog.
        url.setText("blog.example.com/post/1");
        blog.findViewById(R.id.imgSummit).performClick();
        assertEquals("블로그 URL을 입력하세요.", ShadowToast.getTextOfLatestToast());

        url.setText("https://blog.example.com/post/1");
        blog.findViewById(R.id.imgSummit).performClick();
        // The valid URL goes to the server; the dialog appears once the server's reply has been
        // handled.
        AppRunner.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("등록 되었습니다.", dialogText(R.id.txtMessage));
        // Event 102 is the blog event in the server's record; submitting leaves it in state 3 with
        // the URL stored as it was sent.
        JSONObject state = server.member(uid).getJSONObject("events").getJSONObject("102");
        assertEquals("3", state.getString("state"));
        assertEquals("https://blog.example.com/post/1", state.getString("blog_url"));
        // State 3's image, compared by source resource id through imageOf.
        assertEquals(R.drawable.event_blog_preview_img, imageOf(blog, R.id.imgBlogStatus));
    }

    @Test
    public void blogStatesShowTheirImagesAndButtons() throws Exception {
        // The live events record is changed before each screen is opened, so each opening reads a
        // different state of event 102.
        JSONObject states = server.member(uid).getJSONObject("events");
        // State 1 with a stored URL shows the failure image and hides the URL field.
        states.put("102", new JSONObject().put("state", "1").put("blog_url", "https://blog.example.com/a/1"));
        EventAdBlogActivity failed = (EventAdBlogActivity) open(events(), "A");
        AppRunner.waitUntil(() -> failed.findViewById(R.id.imgBlogStatus).isShown());
        assertEquals(R.drawable.event_blog_fail_img, imageOf(failed, R.id.imgBlogStatus));
        assertFalse(failed.findViewById(R.id.edtBlogUrl).isShown());
        failed.findViewById(R.id.imgSummit).performClick(); // retry only re-opens the field
        assertTrue(failed.findViewById(R.id.edtBlogUrl).isShown());
        ((EditText) failed.findViewById(R.id.edtBlogUrl)).setText("");
        failed.findViewById(R.id.imgSummit).performClick();
        assertEquals("블로그 URL을 입력하세요.", ShadowToast.getTextOfLatestToast());

        // State 3 shows the preview image and fills the field with the stored URL; the toast after
        // tapping comes later, so it is polled.
        states.put("102", new JSONObject().put("state", "3").put("blog_url", "https://blog.example.com/a/1"));
        EventAdBlogActivity review = (EventAdBlogActivity) open(events(), "A");
        AppRunner.waitUntil(() -> review.findViewById(R.id.imgBlogStatus).isShown());
        assertEquals(R.drawable.event_blog_preview_img, imageOf(review, R.id.imgBlogStatus));
        assertEquals("https://blog.example.com/a/1", text(review, R.id.edtBlogUrl));
        review.findViewById(R.id.imgSummit).performClick();
        AppRunner.waitUntil(() -> "심사 중입니다.".equals(ShadowToast.getTextOfLatestToast()));

        // State 2 disables submit, shows the finish image on it and locks the field.
        states.put("102", new JSONObject().put("state", "2").put("blog_url", "https://blog.example.com/a/1"));
        EventAdBlogActivity done = (EventAdBlogActivity) open(events(), "A");
        AppRunner.waitUntil(() -> !done.findViewById(R.id.imgSummit).isEnabled());
        assertEquals(R.drawable.event_blog_finish_btn, imageOf(done, R.id.imgSummit));
        assertFalse(done.findViewById(R.id.edtBlogUrl).isEnabled());
    }

    // ---- J19 / J20 ----

    @Test
    public void kakaoStoryPostingPostsTheServersImagesAndIsCredited() throws Exception {
        EventAdActivity events = events();
        // Type P starts no screen of the app; the post runs from the events screen and shows up in
        // the server's record of event 103.
        open(events, "P", false);
        // optJSONObject is used because the member may have no events record until the post is
        // made.
        AppRunner.waitUntil(() -> server.member(uid).optJSONObject("events").has("103"));

        JSONObject state = server.member(uid).getJSONObject("events").getJSONObject("103");
        // State 2 and a posting URL under story.kakao.com mark the post as done.
        assertEquals("2", state.getString("state"));
        assertTrue(state.getString("posting_url").startsWith("https://story.kakao.com/"));
        assertEquals("카카오스토리 포스팅이\n등록되었습니다.", dialogText(R.id.txtMessage));
        // The cash toast comes after the posting dialog, so it is waited for separately.
        AppRunner.waitUntil(() -> "100캐시가 적립되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(100, server.member(uid).getInt("cash"));
        // Both of the server's images were written, non-empty, to the app's files folder.
        assertTrue(new File(events.getFilesDir(), "post_story1.png").length() > 0);
        assertTrue(new File(events.getFilesDir(), "post_story2.png").length() > 0);
    }

    @Test
    public void kakaoStoryImageThatFailsToDownloadFailsThePost() throws Exception {
        // The first image of event 103 becomes one the server answers with 404.
        server.eventOf("103").put("images", new JSONArray().put(MISSING_IMAGE).put("post_story1"));
        open(events(), "P", false);

        AppRunner.waitUntil(() -> "카카오스토리 포스팅이\n등록 실패하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the spinner
        // No state was recorded for event 103, so the failed post earned nothing.
        assertFalse(server.member(uid).getJSONObject("events").has("103"));
    }

    @Test
    public void twitterPostingSignsInTweetsTheServersImageAndIsCredited() throws Exception {
        // Built through a controller rather than with events(), so that the browser's redirect can
        // be delivered as a new intent to this same instance.
        ActivityController<EventAdActivity> controller = Robolectric.buildActivity(EventAdActivity.class).setup();
        EventAdActivity events = loaded(controller.get());
        open(events, "T", false);
        // browserRedirect follows the authorize page to the app's callback, which newIntent hands
        // to the open screen as the system would to a singleTop activity.
        controller.newIntent(browserRedirect(events));

        AppRunner.waitUntil(() -> "100캐시가 적립되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("트위터에 등록되었습니다.", dialogText(R.id.txtMessage));
        assertEquals(100, server.member(uid).getInt("cash"));
        // The server keeps the tweets it receives; the first one holds the text and the size of
        // the media the app uploaded.
        JSONObject tweet = server.tweets().getJSONObject(0);
        assertEquals("슈퍼캐시로 캐시 모으기", tweet.getString("text"));
        // The uploaded media has the same size as the post_twitter1.png file the app saved.
        assertEquals(new File(events.getFilesDir(), "post_twitter1.png").length(), tweet.getLong("media_size"));
        // The posting URL stored for event 104 is built from the tweet's user and id.
        assertEquals("https://twitter.com/" + tweet.getString("user") + "/status/" + tweet.getLong("id"),
                server.member(uid).getJSONObject("events").getJSONObject("104").getString("posting_url"));

        // a second try signs in again and is refused by the server before anything is tweeted
        open(events, "T", false);
        controller.newIntent(browserRedirect(events));
        AppRunner.waitUntil(() -> "이미 참여한 이벤트입니다.".equals(ShadowToast.getTextOfLatestToast()));
        // Still one tweet and the same 100 cash: the refusal changed neither.
        assertEquals(1, server.tweets().length());
        assertEquals(100, server.member(uid).getInt("cash"));
    }

    @Test
    public void twitterImageThatFailsToDownloadIsNotTweeted() throws Exception {
        // Event 104's only image is one the server cannot serve, so there is nothing to attach.
        server.eventOf("104").put("images", new JSONArray().put(MISSING_IMAGE));
        ActivityController<EventAdActivity> controller = Robolectric.buildActivity(EventAdActivity.class).setup();
        EventAdActivity events = loaded(controller.get());
        open(events, "T", false);
        controller.newIntent(browserRedirect(events));

        AppRunner.waitUntil(() -> "트위터 등록에 실패하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the spinner
        assertEquals(0, server.tweets().length());
    }

    @Test
    public void twitterSignInThatCannotStartShowsItsErrorAndOpensNoBrowser() throws Exception {
        // With twitter_down set, starting the sign-in fails, and the toast carries the 503 status.
        server.catalogue().put("twitter_down", true);
        EventAdActivity events = events();
        open(events, "T", false);

        AppRunner.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("503"));
        // No browser was started, so no authorize page was opened.
        assertNull(shadowOf(events).getNextStartedActivity());
    }

    // ---- J21 ----

    @Test
    public void reviewScreenshotIsUploadedAndGoesUnderReview() throws Exception {
        EventReviewActivity review = (EventReviewActivity) open(events(), "R");
        // The first status text appears only after the server's reply, so it is polled.
        AppRunner.waitUntil(() -> text(review, R.id.tv_event_review_status).equals("스크린샷 등록 전"));
        assertEquals("슈퍼캐시", text(review, R.id.tv_event_review_app_title));
        assertTrue(review.findViewById(R.id.layout_event_review_event).isShown());

        // This file's length is what the server should record once the upload is done.
        File shot = new File(review.getCacheDir(), "shot.png");
        Files.write(shot.toPath(), "screenshot".getBytes(UTF_8));
        // The cursor set on the gallery URI answers every column with the file's path, which is
        // how the app finds the picked image.
        Uri picked = Uri.parse("content://gallery.example/images/7");
        shadowOf(review.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override public boolean moveToNext() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return shot.getPath(); }
            @Override public void close() { }
        });
        // Tapping upload asks for the storage permission first; once it is allowed, the gallery
        // pick starts.
        review.findViewById(R.id.img_event_review_screen_upload).performClick();
        AppRunner.allowPermissions(review);
        // The pick is answered as the gallery would, with the chosen URI as its data.
        ShadowActivity.IntentForResult gallery = shadowOf(review).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(review).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));

        AppRunner.waitUntil(() -> text(review, R.id.tv_event_review_status).equals("심사중"));
        assertEquals("스크린샷이 등록되었습니다. 확인 후 지급됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(review.findViewById(R.id.layout_event_review_event).isShown());
        // Event 105 goes to state 1, and the server recorded a shot whose length matches the file.
        JSONObject state = server.member(uid).getJSONObject("events").getJSONObject("105");
        assertEquals("1", state.getString("state"));
        assertEquals(shot.length(), state.getLong("shot"));
    }

    @Test
    public void refusedStorageShowsItsToastAndOpensTheAppSettings() throws Exception {
        EventReviewActivity review = (EventReviewActivity) open(events(), "R");
        review.findViewById(R.id.img_event_review_screen_upload).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(review).getLastRequestedPermission();
        // The denial is delivered straight to the screen, as the system dialog would deliver it.
        review.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});

        assertEquals("사진 업로드 시 필요한 필수 권한입니다.\n권한 - 저장공간을 허용해주세요.", ShadowToast.getTextOfLatestToast());
        Intent settings = started(review, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The settings page opened is this app's own details page.
        assertEquals("package:" + review.getPackageName(), settings.getDataString());
    }

    // ---- J22 ----

    @Test
    public void inviteFriendsSharesTheServersTextAndUrl() throws Exception {
        Activity main = AppRunner.startApp();
        main.findViewById(R.id.imgInviteFriend).performClick();
        InviteFriendActivity invite = (InviteFriendActivity) AppRunner.next(main);
        // The clipboard the app copies to; the test reads the primary clip back.
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);

        String contents = "이벤터님이 슈퍼캐시에 초대했습니다. 가입하고 캐시를 받으세요!";
        // The expected text includes the nickname given at sign-up.
        AppRunner.waitUntil(() -> {
            invite.findViewById(R.id.img_ivfv_text).performClick(); // until the server's text has come
            return contents.equals(clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        });
        assertEquals("친구 초대 메세지가 클립보드에 복사되었습니다", dialogText(R.id.txtMessage));

        // The URL button copies the server's invite page URL and shows its own dialog.
        invite.findViewById(R.id.img_ivfv_url).performClick();
        assertEquals(server.baseUrl() + "page/invite", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("친구 초대 url이 클립보드에 복사되었습니다", dialogText(R.id.txtMessage));

        invite.findViewById(R.id.img_ivfv_line).performClick();
        assertEquals("준비 중입니다", ShadowToast.getTextOfLatestToast());

        // Kakao sharing leaves the screen open; only the close button finishes it.
        invite.findViewById(R.id.img_ivfv_kakao).performClick();
        assertFalse(invite.isFinishing());
        invite.findViewById(R.id.ibtn_ivfv_close).performClick();
        assertTrue(invite.isFinishing());
    }

    @Test
    public void inviteBackKeyIsHandledOnceAsItIsReleased() throws Exception {
        Activity main = AppRunner.startApp();
        main.findViewById(R.id.imgInviteFriend).performClick();
        InviteFriendActivity invite = (InviteFriendActivity) AppRunner.next(main);
        // Climbs from the close button to the enclosing InviteFriendView, which receives the key
        // events directly.
        View panel = (View) invite.findViewById(R.id.ibtn_ivfv_close).getParent();
        while (!(panel instanceof InviteFriendView)) {
            panel = (View) panel.getParent();
        }

        // Key down alone leaves the screen open; it finishes on key up, so one press is handled
        // once.
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(invite.isFinishing());
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(invite.isFinishing());
    }

    // ---- helpers ----

    /** An image name the server has none for: its URL's path ends before ".png", and is answered 404. */
    private static final String MISSING_IMAGE = "gone?";

    /**
     * Builds the list screen and returns it once its grid has items.
     */
    private static EventAdActivity events() {
        return loaded(Robolectric.buildActivity(EventAdActivity.class).setup().get());
    }

    /**
     * A filled grid is the sign that the server's list reply was handled; tests holding a
     * controller call this too.
     */
    private static EventAdActivity loaded(EventAdActivity events) {
        AppRunner.waitUntil(() -> ((GridView) events.findViewById(R.id.gridView)).getCount() > 0);
        return events;
    }

    /** Taps the list's event of this type; returns the screen it opens. */
    private static Activity open(EventAdActivity events, String type) throws Exception {
        // Taps the event, then waits for the screen it started and builds it.
        open(events, type, true);
        return AppRunner.next(events);
    }

    /**
     * Clicks the first grid item whose ad type equals type, through performItemClick as a tap
     * would do.
     */
    private static void open(EventAdActivity events, String type, boolean opensScreen) {
        GridView grid = (GridView) events.findViewById(R.id.gridView);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((EventAdItem) grid.getItemAtPosition(i)).getAdType().equals(type)) {
                grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
                return;
            }
        }
        // Reached only when no listed item has that ad type.
        throw new AssertionError("no event of type " + type);
    }

    /** The next screen with this action that the app starts (another app: a browser, the market, settings). */
    private static Intent started(Activity activity, String action) {
        // A one-element array lets the lambda hand back the intent it matched.
        Intent[] next = new Intent[1];
        // Each poll takes the next started intent off the shadow's queue, so intents with other
        // actions that were started earlier are dropped.
        AppRunner.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                && action.equals(next[0].getAction()));
        return next[0];
    }

    /**
     * Registers a PackageInfo carrying only a name with the shadow package manager, so the package
     * counts as installed from then on.
     */
    private static void install(Context context, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Gives an empty string while no dialog has been shown, so polls can compare before any dialog
     * exists.
     */
    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Identifies the shown image by the resource id it was created from, without comparing pixels.
     */
    private static int imageOf(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The browser's part: opens the authorize page the app started, which signs in and redirects
     * to the app's callback, and hands that on as the VIEW intent, which the system gives to the
     * screen already open (manifest filter, singleTop).
     */
    private static Intent browserRedirect(EventAdActivity events) throws Exception {
        // Opens the authorize URL from the app's VIEW intent without following redirects, so the
        // 302 and its Location header can be read.
        HttpURLConnection page = (HttpURLConnection) new URL(started(events, Intent.ACTION_VIEW).getDataString()).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")));
        // The asserted target and launch mode are what make handing the intent to
        // controller.newIntent match a device.
        ActivityInfo target = events.getPackageManager().resolveActivity(redirect, 0).activityInfo;
        assertEquals(EventAdActivity.class.getName(), target.name);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, target.launchMode);
        return redirect;
    }
}
