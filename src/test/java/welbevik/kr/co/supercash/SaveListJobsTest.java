/*
 * Exercises the save list in the main screen's tab and in the popup save screen, the participation
 * ticket screen, install checks, and the ad wall with its AdAdapter. The screen tests sign a
 * member up, open a screen, and wait until its list shows the replacement server's rows; they then
 * act through clicks and dialogs. opened() reads the next screen the app starts, and install()
 * adds a package to the shadow package manager so that an install check can find it.
 * packageAdded() hands the PACKAGE_ADDED broadcast straight to the manifest's receivers. The
 * adapter tests need no server: they build items with Gson and read each position's view type
 * through types() and its bound texts through bound().
 */
package welbevik.kr.co.supercash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brabelor.http.api.AdItem;
import com.brabelor.http.api.BannerItem;
import com.brabelor.http.api.CompleteItem;
import com.brabelor.lib.AdAdapter;
import com.brabelor.lib.AdListActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ReplacementServer;

/** J15 save list, J26 participation tickets, B13 install auto-check and the com.brabelor ad wall (L1-L4). */
@RunWith(RobolectricTestRunner.class)
public class SaveListJobsTest {

    @Rule
    public final ExternalResource settled = AppRunner.settledAfterEachTest();

    private final SuperApplication app = (SuperApplication) RuntimeEnvironment.getApplication();

    /** J15: tab 2 lists the server's save_list; a neo app installed from its row is checked by its price button and paid. */
    @Test
    public void neoInstallFromTheSaveTabRaisesTheCash() throws Exception {
        ReplacementServer server = AppRunner.server();
        // signUp returns the member's server record, and its uid addresses that record through
        // server.member.
        String uid = AppRunner.signUp("saver", "pw1234", "적립왕").getString("uid");
        Activity main = AppRunner.startApp();
        ListView list = saveTab(main);
        assertTrue(AppRunner.visibleTexts(main).containsAll(Arrays.asList("날씨 앱", "+50캐시", "이벤트 모음", "앱 리뷰 이벤트")));
        // The cash before the install, so the raise can be checked as exactly 50.
        int cash = server.member(uid).getInt("cash");

        // Tapping row 0 opens the install dialog, and its install button opens the store page for
        // the row's package.
        shadowOf(list).performItemClick(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtAppInstall).performClick();
        assertEquals("market://details?id=kr.example.weather", opened().getDataString());
        // The package is installed before the price tap so that the check finds it.
        install("kr.example.weather");
        list.getChildAt(0).findViewById(R.id.txtPrice).performClick();

        // The checked row leaves the list (3 rows to 2) and the server adds the row's 50 cash.
        AppRunner.waitUntil(() -> list.getCount() == 2);
        assertEquals(cash + 50, server.member(uid).getInt("cash"));
    }

    /** J26 and B13: the ticket screen polls part_count; the system's PACKAGE_ADDED checks the installed app's row (type P). */
    @Test
    public void ticketScreenPollsTheCountThatAnAddedPackageRaises() throws Exception {
        ReplacementServer server = AppRunner.server();
        // put changes the record that signUp returned; the server later answers with 2 and then 3,
        // so this record is the server's own.
        JSONObject member = AppRunner.signUp("ticket", "pw1234", "참여왕").put("tickets", 2);
        String device = PhoneInfo.GetDeviceID(app);
        // Logs in on the server for this device id and writes the same id on the device.
        AppRunner.post("member", new JSONObject(WebDataObject.checkLogin("ticket", "pw1234", "N", device, "1.0", "", "", "", "", "", false)));
        app.writeDeviceId(device);
        Activity screen = Robolectric.buildActivity(InnoCashFcfsActivity.class).setup().get();
        TextView count = (TextView) screen.findViewById(R.id.txt_icfs_invitation_count);
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // Two tickets and one row to join.
        AppRunner.waitUntil(() -> count.getText().toString().equals("2") && list.getCount() == 1);
        // The save and video buttons stay hidden on this screen.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.txtSave).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.txtVideo).getVisibility());

        shadowOf(list).performItemClick(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtAppInstall).performClick();
        assertEquals("market://details?id=kr.example.memo", opened().getDataString());
        install("kr.example.memo");
        // Here the PACKAGE_ADDED broadcast runs the check, not a price tap. The count then rises
        // to 3 on screen and on the server, and the row leaves the list.
        packageAdded("kr.example.memo");

        AppRunner.waitUntil(() -> count.getText().toString().equals("3"));
        assertEquals(3, server.member(member.getString("uid")).getInt("tickets"));
        assertEquals(0, list.getCount());
    }

    /** J26: the ticket screen asks for the count only while it is shown, and again once the user is back. */
    @Test
    public void ticketScreenPollsOnlyWhileShown() throws Exception {
        AppRunner.server();
        JSONObject member = AppRunner.signUp("ticket", "pw1234", "참여왕").put("tickets", 2);
        ActivityController<InnoCashFcfsActivity> screen = Robolectric.buildActivity(InnoCashFcfsActivity.class).setup();
        TextView count = (TextView) screen.get().findViewById(R.id.txt_icfs_invitation_count);
        AppRunner.waitUntil(() -> count.getText().toString().equals("2"));

        screen.pause().stop();   // the user leaves the screen
        AppRunner.settle();
        // The server count changes while the screen is stopped.
        member.put("tickets", 3);
        // Ten seconds of main-looper time pass with the screen stopped; a shown count still at 2
        // shows that no poll ran.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AppRunner.settle();
        assertEquals("2", count.getText().toString());

        screen.restart().resume();   // and comes back to it
        // Once the screen resumes, a poll brings in the new count.
        AppRunner.waitUntil(() -> count.getText().toString().equals("3"));
    }

    /** J15 rows in the popup save screen: A not installed, E and R. */
    @Test
    public void eachRowTypeLeadsToItsOwnStep() throws Exception {
        ReplacementServer server = AppRunner.server();
        JSONObject member = AppRunner.signUp("rows", "pw1234", "줄줄이");
        Activity popup = Robolectric.buildActivity(PopupSaveActivity.class).setup().get();
        ListView list = (ListView) popup.findViewById(R.id.listView);
        // Waits for the child views as well, since the price buttons are clicked on them.
        AppRunner.waitUntil(() -> list.getCount() == 3 && list.getChildCount() == 3);

        // A, app not installed: the price button says so and offers the install again
        list.getChildAt(0).findViewById(R.id.txtPrice).performClick();
        assertEquals("설치가 확인되지 않습니다.", ShadowToast.getTextOfLatestToast());
        Dialog install = ShadowDialog.getLatestDialog();
        // The install dialog is shown again for the same row's app.
        assertTrue(install instanceof SuperAppInstallDialog && install.isShowing());
        assertEquals("날씨 앱", ((TextView) install.findViewById(R.id.txtAppTitle)).getText().toString());
        install.dismiss();

        // E: the event list
        shadowOf(list).performItemClick(1);
        assertEquals(EventAdActivity.class.getName(), opened().getComponent().getClassName());

        // R: the review check-in, then the review screen of that event
        shadowOf(list).performItemClick(2);
        Intent review = opened();
        assertEquals(EventReviewActivity.class.getName(), review.getComponent().getClassName());
        // The review intent carries the clicked event item under KEY_OBJECT.
        assertEquals("105", ((EventAdItem) review.getSerializableExtra(EventReviewActivity.KEY_OBJECT)).getAdIdx());
        // The check-in is recorded on the server under that ad index in the member's events.
        assertTrue(server.member(member.getString("uid")).getJSONObject("events").has("105"));
    }

    /** J15: the video button (video_popup Y: through its picker) and the question button. */
    @Test
    public void videoAndQuestionButtonsOpenTheVideoOfferAndAMail() throws Exception {
        AppRunner.server();
        AppRunner.signUp("video", "pw1234", "영상왕");
        Activity popup = Robolectric.buildActivity(PopupSaveActivity.class).setup().get();
        View video = popup.findViewById(R.id.txtVideo);
        AppRunner.waitUntil(() -> ((ListView) popup.findViewById(R.id.listView)).getCount() == 3);
        // The button turns visible only once the list has loaded.
        assertEquals(View.VISIBLE, video.getVisibility());

        video.performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SuperVideoAdDialog);

        popup.findViewById(R.id.txtQna).performClick();
        Intent mail = opened();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("qna@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail body names the member's nickname.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("닉네임:영상왕"));
    }

    /** L1-L3: the station the order names first opens the com.brabelor wall; a completed row opens its detail page. */
    @Test
    @Config(qualifiers = "h800dp")
    public void adWallListsTheServersAdsBannerAndCompletedAds() throws Exception {
        ReplacementServer server = AppRunner.server();
        String uid = AppRunner.signUp("adwall", "pw1234", "광고왕").getString("uid");
        // Marks ad 2 as done for this member; the wall shows it among the completed ads, and its
        // row opens ad 2's detail page.
        server.member(uid).getJSONArray("adsync").put("2");
        Activity main = AppRunner.startApp();
        saveTab(main);

        main.findViewById(R.id.txtSave).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        Activity wall = AppRunner.next(main);
        assertEquals(AdListActivity.class, wall.getClass());
        RecyclerView rows = (RecyclerView) wall.findViewById(com.brabelor.R.id.ad_list);
        // The h800dp qualifier gives enough height for all seven rows to be laid out, so the child
        // count can reach 7.
        AppRunner.waitUntil(() -> rows.getAdapter() != null && rows.getChildCount() == 7);

        assertEquals(Arrays.asList("충전소1", "적립 가능 180 캐시", "퍼즐 게임 설치", "150 캐시", "뉴스 앱 실행", "30 캐시",
                "참여 완료한 광고", "쇼핑몰 회원가입", "500 캐시", "적립 문의", "캐시 적립이 안 되었나요? 적립 문의하기", "제휴 광고"),
                AppRunner.visibleTexts(wall));
        // Type 2 is the banner type seen in the adapter tests, so a banner sits right after the
        // header.
        assertEquals(2, rows.getAdapter().getItemViewType(1));

        // Rows: header 0, banner 1, two ads, completed header 4, completed row 5, footer 6. The
        // click on 5 opens the detail url with ad_no=2 followed by more parameters.
        rows.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertTrue(opened().getDataString().startsWith(server.baseUrl() + "adsync/detail?ad_no=2&"));
    }

    /** L2/L4: header, ads with banners at their seq, completed header and rows, footer; grouped points. */
    @Test
    public void adAdapterPlacesBannersBySeqAndCompletedRowsBeforeTheFooter() {
        Gson gson = new Gson();
        List<AdItem> ads = gson.fromJson("[{ad_subject:'A1',front_point:'1000'},{front_point:'2'},{front_point:'3'},{ad_subject:'A4',front_point:'40'}]",
                new TypeToken<List<AdItem>>() { }.getType());
        List<BannerItem> banners = gson.fromJson("[{seq:2},{seq:5},{seq:9}]", new TypeToken<List<BannerItem>>() { }.getType());
        List<CompleteItem> done = gson.fromJson("[{ad_subject:'D1',front_point:'1500'}]", new TypeToken<List<CompleteItem>>() { }.getType());

        // 12345 and the unit text feed the header's available-cash line.
        AdAdapter adapter = new AdAdapter(app, ads, banners, done, 12345, "캐시");

        // 4 ads plus 3 banners make 7 ad and banner rows; seq 9 lies past them and is removed from
        // the given list itself.
        assertEquals("a banner beyond the ad and banner rows is dropped", 2, banners.size());
        // Trace: header 0, A1, banner at seq 2, two ads, banner at seq 5, A4, completed header 3,
        // the D1 row 4, footer 5. Each banner's position equals its seq.
        assertEquals(Arrays.asList(0, 1, 2, 1, 1, 2, 1, 3, 4, 5), types(adapter));
        // Points are shown with grouping separators: 12345 becomes 12,345.
        assertEquals("적립 가능 12,345 캐시", bound(adapter, 0));
        assertEquals("A1 1,000 캐시", bound(adapter, 1));
        assertEquals("A4 40 캐시", bound(adapter, 6));
        assertEquals("참여 완료한 광고", bound(adapter, 7));
        // The completed row's texts include its inquiry button.
        assertEquals("D1 1,500 캐시 적립 문의", bound(adapter, 8));

        // An empty completed list drops both the completed header and its rows, so the footer
        // follows A4.
        adapter.setData(ads, banners, new ArrayList<CompleteItem>(), 0, "캐시");
        assertEquals(Arrays.asList(0, 1, 2, 1, 1, 2, 1, 5), types(adapter));
    }

    /** L2: a banner at seq 7 of 4 ads and 3 banners lies past the rows once seq 9 is dropped, so it goes too. */
    @Test
    public void adAdapterDropsABannerLeftPastTheRowsByAnotherDrop() {
        Gson gson = new Gson();
        List<AdItem> ads = gson.fromJson("[{front_point:'1'},{front_point:'2'},{front_point:'3'},{ad_subject:'A4',front_point:'40'}]",
                new TypeToken<List<AdItem>>() { }.getType());
        // seq 9 is dropped first, which leaves 4 ads and 2 banners at positions 1 to 6. seq 7 then
        // lies past the end, so it is dropped as well.
        List<BannerItem> banners = gson.fromJson("[{seq:2},{seq:7},{seq:9}]", new TypeToken<List<BannerItem>>() { }.getType());

        AdAdapter adapter = new AdAdapter(app, ads, banners, new ArrayList<CompleteItem>(), 0, "캐시");

        // Header, ad, the banner at seq 2, three ads, footer.
        assertEquals(Arrays.asList(0, 1, 2, 1, 1, 1, 5), types(adapter));
        assertEquals("A4 40 캐시", bound(adapter, 5));
    }

    /** SaveAdapter: which rows get a price button, what it reports, and its one-second guard against a double tap. */
    @Test
    public void saveAdapterMakesThePriceAButtonForActiveAppAndReviewRowsOnly() {
        List<String> calls = new ArrayList<>();
        SaveAdapter adapter = new SaveAdapter(app, android.R.layout.list_content);
        adapter.setListener(new IAppInstallListener() {
            public void onAppInstallTry() { }
            public void onAppInstallCheck(AppItem item, int position, boolean userAction) { calls.add("check " + item.getIdx() + " " + position); }
            public void onAppEvent() { }
            public void onAppReview(AppItem item) { calls.add("review " + item.getIdx()); }
        });
        // Each row is list type, act flag, type. The expected buttons are on A with Y and type 11,
        // and on R with Y.
        String[][] rows = {{"A", "Y", "11"}, {"A", "N", "11"}, {"A", "Y", "12"}, {"E", "Y", "11"}, {"R", "Y", "11"}, {"R", "N", "11"}};
        for (int i = 0; i < rows.length; i++) {
            AppItem item = new AppItem();
            item.setIdx(String.valueOf(i));
            item.setListType(rows[i][0]);
            item.setActFlag(rows[i][1]);
            item.setType(rows[i][2]);
            item.setIcon("");
            item.setMission("");
            adapter.add(item);
        }

        List<Boolean> buttons = new ArrayList<>();
        for (int i = 0; i < rows.length; i++) {
            // A null convert view and a new parent make each row inflate fresh.
            TextView price = (TextView) adapter.getView(i, null, new FrameLayout(app)).findViewById(R.id.txtPrice);
            buttons.add(price.hasOnClickListeners());
            if (price.hasOnClickListeners()) {
                price.performClick();
                assertFalse("a second tap within the second is dropped", price.isEnabled());
                // After 1000 ms of looper time the button is enabled again.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
                assertTrue(price.isEnabled());
            }
        }
        assertEquals(Arrays.asList(true, false, false, false, true, false), buttons);
        // The check reports the item's idx and position; the review reports only the item.
        assertEquals(Arrays.asList("check 0 0", "review 4"), calls);
    }

    /** Selects tab 2 of the main screen and waits until its list shows the server's rows. */
    private ListView saveTab(Activity main) {
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens the start opened (notices, settings)
        }
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(2);
        ListView list = (ListView) main.findViewById(R.id.listView);
        // Waits for the child views as well as the count, since callers click on the children.
        AppRunner.waitUntil(() -> list.getCount() == 3 && list.getChildCount() == 3);
        return list;
    }

    /** The next screen the app opens (market, browser, mail or its own). */
    private Intent opened() {
        Intent[] next = new Intent[1];
        // The array holds what the lambda assigns; waitUntil retries until a screen start is
        // queued.
        AppRunner.waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The system's broadcast of a newly installed app, to the receivers the manifest declares for it. */
    private void packageAdded(String packageName) throws Exception {
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        // Each receiver the manifest declares for this intent is built by class name with its
        // no-argument constructor, and onReceive is called directly on this thread.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(added, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, added);
        }
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The package carries only its name.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private List<Integer> types(AdAdapter adapter) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // One view type per adapter position, in order.
            types.add(adapter.getItemViewType(i));
        }
        return types;
    }

    /** The texts of the row the adapter makes and binds at a position. */
    private String bound(AdAdapter adapter, int position) {
        // The holder is created for the position's own view type so that the bind gets the
        // matching layout.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        List<String> texts = new ArrayList<>();
        collect(holder.itemView, texts);
        // Texts are joined with spaces in depth-first view order.
        return String.join(" ", texts);
    }

    private static void collect(View view, List<String> texts) {
        // TextView subclasses such as buttons count as text; any other view without children adds
        // nothing.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
