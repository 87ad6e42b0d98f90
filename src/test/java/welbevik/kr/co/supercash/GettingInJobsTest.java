/*
 * Walks the app's getting-in paths under Robolectric against the ReplacementServer, from the first
 * screen through login, id and Kakao sign-up, the profile form, account recovery and the contract
 * pages. Each test seeds state on both sides: server members through AppRunner.post or signUp, and
 * device-stored member fields through the SuperApplication write methods. It then clicks views and
 * polls with AppRunner.waitUntil for the toast, dialog or started intent that the server's reply
 * produces. setUp must run first, because it takes the shared server and application and empties
 * the Kakao session's callback list. The private helpers wrap the usual steps: build a screen with
 * its permission granted, drain the started intents, type into fields and pick from dropdowns.
 */
package welbevik.kr.co.supercash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import stubserver.ReplacementServer;

/** J1-J9: getting in, from the app's start to the member screens, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class GettingInJobsTest {

    /**
     * A JUnit rule, so AppRunner's ExternalResource wraps every test in this class.
     */
    @Rule
    public final ExternalResource settled = AppRunner.settledAfterEachTest();

    /**
     * Taken from AppRunner in setUp; tests read members, the catalogue and request logs from it
     * and change them between steps.
     */
    private ReplacementServer server;
    /**
     * Robolectric's application cast to the app class; tests use it to seed and read the member
     * fields the screens store.
     */
    private SuperApplication app;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.server();
        app = (SuperApplication) RuntimeEnvironment.getApplication();
        // as in a new process: no Kakao session callbacks of earlier tests' screens
        Field callbacks = com.kakao.auth.Session.class.getDeclaredField("callbacks");
        // Needed because the field is read from outside its class; without it, get throws
        // IllegalAccessException on a non-public field.
        callbacks.setAccessible(true);
        ((List<?>) callbacks.get(com.kakao.auth.Session.getCurrentSession())).clear();
    }

    @Test
    public void j1LoginReplyRoutesASavedMemberWithoutProfileOrWithAWrongPassword() throws Exception {
        // A normal_join without a later join_ok leaves a member with an id and password but no
        // profile.
        AppRunner.post("join", new JSONObject().put("act", "normal_join").put("userid", "half1").put("passwd", "pw22"));
        // Stores join type "N", id and password the way the start-up login finds them, so startApp
        // logs this member in without any typing.
        app.writeMemberShip("N", "half1", "pw22");
        // A member who has no profile yet is routed to the profile form rather than the main
        // screen.
        assertEquals(MemberJoinDetailActivity.class, AppRunner.startApp().getClass());
        // The uid from the login reply is stored on the device and matches the server record.
        assertEquals(server.member("half1").getString("uid"), app.readMemberUid());
        assertEquals("[\"\"]", server.member("half1").getJSONArray("gadids").toString());  // no ad id here

        // The same id with a stored password that does not match ends at MemberMainActivity, not
        // at the profile form.
        app.writeMemberShip("N", "half1", "wrong");
        assertEquals(MemberMainActivity.class, AppRunner.startApp().getClass());
    }

    @Test
    public void j1RefusedPermissionClosesAndForcedUpdateOpensTheMarket() throws Exception {
        // setup() runs create, start and resume, so the screen has already asked for its
        // permission.
        Activity refused = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // The denied result is handed straight to the callback with request code 1001, so no
        // system dialog is involved; the screen toasts and finishes.
        refused.onRequestPermissionsResult(1001, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("서비스 이용시 해당 권한이 필요합니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());

        // Changing the catalogue's version entry is enough to make the logo screen show its
        // forced-update dialog, whose message is the logo_activity_999 string.
        server.catalogue().getJSONObject("version").put("ver_code", "2").put("force", "Y");
        Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // The permission is granted first; the dialog is then polled for, because it appears only
        // after the server replies.
        AppRunner.allowPermissions(logo);
        AppRunner.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(logo.getString(R.string.logo_activity_999), text(dialog, R.id.txtMessage));
        dialog.findViewById(R.id.btnOk).performClick();

        // getNextStartedActivity takes an intent off the shadow application's queue, so each
        // intent can be read only once.
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        assertTrue(logo.isFinishing());
    }

    @Test
    public void j1AVersionCheckRefusedOrUnansweredStillLeavesTheLogo() throws Exception {
        Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        ((IHttpCallback) logo).onJsonResult_HTTP("", 9000);  // what HttpManager hands on when no reply comes
        // Even an empty reply lets the logo screen move on, here to MemberMainActivity because no
        // member is stored.
        assertEquals(MemberMainActivity.class, AppRunner.next(logo).getClass());

        server.catalogue().put("package", "other.app");  // the server refuses the app (A001)
        // A refused app still reaches the same screen, so neither failure leaves the user on the
        // logo.
        assertEquals(MemberMainActivity.class, AppRunner.startApp().getClass());
    }

    @Test
    public void j2j3j5JoinWithIdThenProfileReachesMainAndNextStartLogsIn() throws Exception {
        // With no stored member, startApp ends on the intro screen that carries btn_login and
        // btn_join.
        Activity intro = AppRunner.startApp();
        intro.findViewById(R.id.btn_join).performClick();
        // AppRunner.next returns the activity that the given screen started, already built.
        Activity join = AppRunner.next(intro);
        join.findViewById(R.id.btn_join).performClick();
        Activity account = AppRunner.next(join);

        type(account, R.id.edtUserId, "newbie7");
        // Moving focus off a filled id field sends the id check; its availability toast comes from
        // the server reply, so it is awaited.
        account.findViewById(R.id.edtUserPw).requestFocus();
        waitToast("사용 가능한 아이디입니다.");
        type(account, R.id.edtUserPw, "pw1234");
        type(account, R.id.edtUserPwConfirm, "pw1234");
        account.findViewById(R.id.btnSummit).performClick();
        // Submitting only opens a confirm dialog; the join request goes out when Yes is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmYes).performClick();
        Activity detail = AppRunner.next(account);

        assertEquals(MemberJoinDetailActivity.class, detail.getClass());
        JSONObject member = server.member("newbie7");
        // The uid that the server assigned to newbie7 is the one stored on the device.
        assertEquals(member.getString("uid"), app.readMemberUid());

        type(detail, R.id.edt_detail_nick, "새내기");
        detail.findViewById(R.id.edt_detail_birthday).performClick();
        // The birthday field opens a dropdown dialog, and pick taps the "1990" row in it.
        pick("1990");
        ImageView nicknameFree = (ImageView) detail.findViewById(R.id.img_detail_nick_ok);
        // The nickname check shows its result as the ic_check drawable, compared by resource id
        // once the server has replied.
        AppRunner.waitUntil(() -> nicknameFree.getDrawable() != null
                && shadowOf(nicknameFree.getDrawable()).getCreatedFromResId() == R.drawable.ic_check);
        detail.findViewById(R.id.edt_detail_region).performClick();
        pick("부산");
        detail.findViewById(R.id.btn_detail_gender_female).performClick();
        detail.findViewById(R.id.btn_detail_single_y).performClick();
        // btn_navi_right submits the profile; started returns the MainActivity intent without
        // launching it.
        detail.findViewById(R.id.btn_navi_right).performClick();

        assertEquals(MainActivity.class.getName(), started(detail).getComponent().getClassName());
        // One joined string checks five stored fields at once: female gives "F" and
        // btn_detail_single_y gives "S".
        assertEquals("새내기 1990 부산 F S", member.getString("nickname") + " " + member.getString("birth") + " "
                + member.getString("region") + " " + member.getString("sex") + " " + member.getString("married"));
        // The server's regdate is copied to the device when the profile is accepted.
        assertEquals(member.getString("regdate"), app.readMemberRegdate());
        // On the next start the stored member logs in directly and MainActivity opens.
        assertEquals(MainActivity.class, AppRunner.startApp().getClass());
    }

    @Test
    public void j3JoinInputChecksSendNothingAndDuplicateIdsAreRefused() throws Exception {
        Activity account = screen(MemberJoinAccountActivity.class);
        // Leaving an empty id field shows the id-required toast without sending anything.
        account.findViewById(R.id.edtUserPw).requestFocus();
        assertEquals("아이디를 입력해주세요.", ShadowToast.getTextOfLatestToast());
        // Each row holds id, password, confirmation and expected toast: an id under 4 characters,
        // an id with a Korean letter, a digits-only id, a password under 4 characters and a
        // mismatched confirmation.
        String[][] cases = {
                {"abc", "1234", "1234", "아이디를 4자리 이상 입력해주세요."},
                {"abcd한", "1234", "1234", "아이디는 한글이 불가능합니다."},
                {"12345", "1234", "1234", "아이디에 영문을 포함해주세요."},
                {"abcd1", "123", "123", "비밀번호를 4자리 이상 입력해주세요."},
                {"abcd1", "1234", "1235", "비밀번호와 비밀번호확인이 일치하지 않습니다."}};
        for (String[] c : cases) {
            type(account, R.id.edtUserId, c[0]);
            type(account, R.id.edtUserPw, c[1]);
            type(account, R.id.edtUserPwConfirm, c[2]);
            account.findViewById(R.id.btnSummit).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // No confirm dialog opened for any row, so every rejection came from the screen's own
        // checks.
        assertNull(ShadowDialog.getLatestDialog());

        // Registering taken1 on the server makes both the focus check and the join request report
        // it as taken.
        AppRunner.signUp("taken1", "pw11", "먼저온");
        type(account, R.id.edtUserId, "taken1");
        account.findViewById(R.id.edtUserId).requestFocus();
        // Focus has to enter the id field and then leave it to fire the check for the newly typed
        // id.
        account.findViewById(R.id.edtUserPw).requestFocus();
        waitToast("이미 사용중인 아이디입니다.");
        // The password field still holds "1234" from the last row, so matching the confirmation
        // passes every local check and the confirm dialog opens.
        type(account, R.id.edtUserPwConfirm, "1234");
        account.findViewById(R.id.btnSummit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmYes).performClick();
        // The server's duplicate answer to the join request is a different toast from the focus
        // check's.
        waitToast("중복된 아이디가 있습니다");
    }

    @Test
    public void j4j7KakaoJoinsAndLaterLogsInWithKakao() throws Exception {
        Activity join = screen(MemberJoinActivity.class);
        join.findViewById(R.id.btn_kakao_sub_login).performClick();
        assertEquals(MemberJoinDetailActivity.class.getName(), started(join).getComponent().getClassName());
        // The Kakao join stores the new uid on the device, and that uid finds the server record.
        JSONObject member = server.member(app.readMemberUid());
        assertEquals("K", member.getString("join_type"));
        // The device stores join type "K" together with the userid that the server gave the Kakao
        // member.
        assertEquals("K " + member.getString("userid"), app.readMemberType() + " " + app.readMemberID());

        // join_ok with a nickname completes the profile, so a later Kakao login goes straight to
        // MainActivity.
        AppRunner.post("join", new JSONObject().put("act", "join_ok").put("uid", member.getString("uid"))
                .put("nickname", "카톡이"));
        Activity login = screen(MemberLoginActivity.class);
        login.findViewById(R.id.btn_kaka_button).performClick();
        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
        // The nickname comes from the login reply, not from anything typed.
        assertEquals("카톡이", app.readMemberNickname());
    }

    @Test
    public void j4j7KakaoJoinAfterALoginScreenWasClosedIsAnsweredByTheJoinAlone() throws Exception {
        Activity intro = AppRunner.startApp();
        intro.findViewById(R.id.btn_login).performClick();
        ActivityController<MemberLoginActivity> login =
                Robolectric.buildActivity(MemberLoginActivity.class, started(intro)).setup();
        // The login screen is closed with back and then destroyed, before any Kakao login takes
        // place.
        login.get().onBackPressed();
        login.pause().stop().destroy();
        // Back on the login screen starts another screen carrying btn_join, which the test
        // follows.
        Activity again = AppRunner.next(login.get());
        again.findViewById(R.id.btn_join).performClick();
        Activity join = AppRunner.next(again);
        join.findViewById(R.id.btn_kakao_sub_login).performClick();

        assertEquals(MemberJoinDetailActivity.class, AppRunner.next(join).getClass());
        // Pending work is let finish; no toast afterwards means the destroyed login screen did not
        // also answer the Kakao result.
        AppRunner.settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("K", server.member(app.readMemberUid()).getString("join_type"));
    }

    @Test
    public void j4j7KakaoTriesTheServerRefusedCanBeMadeAgain() throws Exception {
        // The controller is kept so this screen can be destroyed before the join screen takes
        // over.
        ActivityController<MemberLoginActivity> controller = Robolectric.buildActivity(MemberLoginActivity.class).setup();
        Activity login = controller.get();
        AppRunner.allowPermissions(login);
        login.findViewById(R.id.btn_kaka_button).performClick();
        // The first Kakao login is refused because the server has no member with this Kakao id.
        waitToast("가입되지 않은 아이디입니다.");
        // The refused try still stored the Kakao id on the device, so registering that id with
        // kakao_join lets the second tap succeed.
        AppRunner.post("join", new JSONObject().put("act", "kakao_join").put("userid", app.readMemberID()));
        login.findViewById(R.id.btn_kaka_button).performClick();
        assertEquals(MemberJoinDetailActivity.class.getName(), started(login).getComponent().getClassName());
        // Destroying the login screen leaves the join screen as the only one handling the next
        // Kakao result.
        controller.pause().stop().destroy();

        AppRunner.post("join", new JSONObject().put("act", "join_ok").put("uid", app.readMemberUid()).put("nickname", "카톡이"));
        Activity join = screen(MemberJoinActivity.class);
        join.findViewById(R.id.btn_kakao_sub_login).performClick();
        // A member with a finished profile gets the already-joined toast from the join screen.
        waitToast("이미 가입된 아이디입니다.");
        // Resetting the toasts makes the second wait prove that a repeated tap is answered again.
        ShadowToast.reset();
        join.findViewById(R.id.btn_kakao_sub_login).performClick();
        waitToast("이미 가입된 아이디입니다.");
    }

    /** Facebook's own login screen and servers are not here: the jobs run up to opening it. */
    @Test
    public void j4j7FacebookButtonsOpenFacebooksLogin() throws Exception {
        // The same button id opens the Facebook login on both screens; only the started class name
        // is checked.
        for (Class<? extends Activity> type : List.of(MemberJoinActivity.class, MemberLoginActivity.class)) {
            Activity screen = screen(type);
            screen.findViewById(R.id.btn_facebook).performClick();
            assertEquals("com.facebook.LoginActivity", started(screen).getComponent().getClassName());
        }
    }

    @Test
    public void j2j6LoginFromIntroStoresTheMemberAndOpensMain() throws Exception {
        // signUp returns the server's member record, used below for the regdate.
        JSONObject member = AppRunner.signUp("player9", "pw99", "구구");
        app.writeMemberShip("", "", "");  // a member on a device that keeps none
        // Clearing the nickname as well lets the assertion below prove that the login reply wrote
        // it.
        app.writeMemberNickname("");
        Activity intro = AppRunner.startApp();
        intro.findViewById(R.id.btn_login).performClick();
        Activity login = AppRunner.next(intro);

        type(login, R.id.edt_login_id, "player9");
        type(login, R.id.edt_login_pw, "pw99");
        login.findViewById(R.id.btn_login).performClick();

        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
        assertEquals("구구", app.readMemberNickname());
        assertEquals(member.getString("regdate"), app.readMemberRegdate());
        // Type "N", id and password are all stored after a typed login, so the next start can log
        // in by itself.
        assertEquals("N player9 pw99", app.readMemberType() + " " + app.readMemberID() + " " + app.readMemberPW());
    }

    @Test
    public void j6LoginChecksInputAndRoutesByReturnCode() throws Exception {
        AppRunner.signUp("player9", "pw99", "구구");
        app.writeMemberShip("", "", "");
        Activity login = screen(MemberLoginActivity.class);
        login.findViewById(R.id.btn_login).performClick();
        // Each empty field is reported in order, id before password, by a local toast.
        assertEquals("아이디를 입력하세요", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edt_login_id, "player9");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("비밀번호를 입력하세요", ShadowToast.getTextOfLatestToast());
        // The stored id stays empty, so nothing was saved after the refused taps.
        assertEquals("", app.readMemberID());

        type(login, R.id.edt_login_pw, "nope");
        login.findViewById(R.id.btn_login).performClick();
        // A wrong password reaches the server, and its refusal comes back as a toast.
        waitToast("비밀번호가 일치하지 않습니다.");

        // A member without a profile who logs in by typing is sent to the profile form with the
        // uid stored.
        AppRunner.post("join", new JSONObject().put("act", "normal_join").put("userid", "half2").put("passwd", "pw22"));
        type(login, R.id.edt_login_id, "half2");
        type(login, R.id.edt_login_pw, "pw22");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MemberJoinDetailActivity.class.getName(), started(login).getComponent().getClassName());
        assertEquals(server.member("half2").getString("uid"), app.readMemberUid());
    }

    @Test
    public void j5ProfileChecksEachFieldInOrderAndCreditsThePrefilledRecommender() throws Exception {
        JSONObject recommender = AppRunner.signUp("friend1", "pw11", "추천왕");
        AppRunner.signUp("other1", "pw11", "중복닉");
        // AppRunner.post returns the server's reply, and its uid becomes the device's member.
        String uid = AppRunner.post("join", new JSONObject().put("act", "normal_join").put("userid", "late1")
                .put("passwd", "pw33")).getString("uid");
        app.writeMemberUid(uid);
        // The stored referrer nickname prefills the recommender field on the profile form.
        app.writeAppRefer("추천왕");
        Activity detail = screen(MemberJoinDetailActivity.class);
        assertEquals("추천왕", ((EditText) detail.findViewById(R.id.edt_detail_recommend)).getText().toString());

        // Each submit stops at the first empty field, so filling the fields one at a time steps
        // through the toasts in order.
        submitShows(detail, "닉네임을 입력해주세요");
        type(detail, R.id.edt_detail_nick, "중복닉");
        submitShows(detail, "출생년도를 입력해주세요");
        detail.findViewById(R.id.edt_detail_birthday).performClick();
        // The duplicate-nickname toast is awaited once the birthday is tapped, while the year
        // dropdown is already open.
        waitToast("중복된 닉네임이 있습니다.");
        pick("1985");
        submitShows(detail, "지역을 입력해주세요");
        detail.findViewById(R.id.edt_detail_region).performClick();
        pick("서울");
        submitShows(detail, "성별을 선택해주세요");
        detail.findViewById(R.id.btn_detail_gender_male).performClick();
        submitShows(detail, "결혼여부를 선택해주세요");
        detail.findViewById(R.id.btn_detail_single_n).performClick();
        detail.findViewById(R.id.btn_navi_right).performClick();
        // With every field filled, the taken nickname is refused by the server on submit.
        waitToast("이미 사용중인 닉네임입니다.");

        type(detail, R.id.edt_detail_nick, "늦깎이");
        // The submit button is polled until enabled before the final tap.
        AppRunner.waitUntil(() -> detail.findViewById(R.id.btn_navi_right).isEnabled());
        detail.findViewById(R.id.btn_navi_right).performClick();
        assertEquals(MainActivity.class.getName(), started(detail).getComponent().getClassName());
        // The prefilled recommender nickname was resolved on the server to friend1's uid.
        assertEquals(recommender.getString("uid"), server.member(uid).getString("recommender"));
        // btn_detail_single_n stores "M".
        assertEquals("M", server.member(uid).getString("married"));
    }

    @Test
    public void j8FindAccountRefusesABadAddressAndConfirmsAGoodOne() throws Exception {
        Activity login = screen(MemberLoginActivity.class);
        login.findViewById(R.id.txt_find_account).performClick();
        Activity find = AppRunner.next(login);

        type(find, R.id.edt_email, "not-an-email");
        find.findViewById(R.id.btn_send).performClick();
        assertEquals("이메일 형식이 틀립니다.", ShadowToast.getTextOfLatestToast());
        // An empty find_info log shows that the format check stopped the request before it was
        // sent.
        assertEquals(0, server.log("find_info").length());

        type(find, R.id.edt_email, "me@example.com");
        find.findViewById(R.id.btn_send).performClick();
        // The confirmation dialog follows the server reply, so it is polled for.
        AppRunner.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog, R.id.txtMessage).startsWith("me@example.com 으로"));
        assertEquals("me@example.com", server.log("find_info").getJSONObject(0).getString("email"));
        dialog.findViewById(R.id.btnOk).performClick();
        // OK on the confirmation closes the find screen.
        assertTrue(find.isFinishing());

        // the server's refusals (the screen's own check keeps it from sending these), as it answers them
        ((IHttpCallback) find).onJsonResult_HTTP(AppRunner.post("join",
                new JSONObject().put("act", "find_info").put("email", "")).toString(), 10006);
        // The string of the reply that AppRunner.post returns is fed into the callback as if the
        // screen had sent the request.
        waitToast("답변 받을 이메일 주소를 입력해주세요.");
        ((IHttpCallback) find).onJsonResult_HTTP(AppRunner.post("join",
                new JSONObject().put("act", "find_info").put("email", "a@b")).toString(), 10006);
        waitToast("이메일 형식이 틀립니다.");
    }

    @Test
    public void j9ContractLinksOpenTheServersPages() throws Exception {
        Activity join = screen(MemberJoinActivity.class);
        TextView role = (TextView) join.findViewById(R.id.txt_role_contract);
        // The tag is polled until set, and only then is the link tapped.
        AppRunner.waitUntil(() -> role.getTag() != null);

        role.performClick();
        Activity terms = AppRunner.next(join);
        assertEquals("이용약관", text(terms, R.id.txtTitle));
        // The terms page is loaded from the server's base URL plus page/terms.
        assertEquals(server.baseUrl() + "page/terms", shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());

        join.findViewById(R.id.txt_personal_contract).performClick();
        Activity privacy = AppRunner.next(join);
        assertEquals("개인정보 취급방침", text(privacy, R.id.txtTitle));
        assertEquals(server.baseUrl() + "page/privacy", shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl());

        AppRunner.signUp("reader1", "pw11", "읽는이");
        Activity main = AppRunner.startApp();
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.container)).setCurrentItem(4);
        AppRunner.waitUntil(() -> main.findViewById(R.id.layout_setting_contract) != null);
        assertEquals(server.baseUrl() + "page/terms", webUrlOnceLoaded(main, R.id.layout_setting_contract));
        assertEquals(server.baseUrl() + "page/privacy", webUrlOnceLoaded(main, R.id.layout_setting_personal_contract));
    }

    /** The URL a WebActivity gets from this row, tapped until the links have come (before, it opens ""). */
    private static String webUrlOnceLoaded(Activity main, int row) {
        // A one-element array lets the lambda keep the URL it finds.
        String[] url = {""};
        AppRunner.waitUntil(() -> {
            // Every poll taps the row again and drains all started intents, so early taps that
            // opened an empty URL are simply passed over.
            main.findViewById(row).performClick();
            for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
                // String.valueOf turns a missing component into "null", which never equals the
                // class name.
                if (WebActivity.class.getName().equals(String.valueOf(i.getComponent() == null ? null : i.getComponent().getClassName()))) {
                    url[0] = i.getStringExtra(WebActivity.KEY_URL);
                }
            }
            // Polling ends at the first WebActivity intent whose URL is not empty.
            return !url[0].isEmpty();
        });
        return url[0];
    }

    /** The screen the user is on, its permission allowed. */
    private static Activity screen(Class<? extends Activity> type) {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // Grants the screen's permission as soon as it is built, so tests start from a usable
        // screen.
        AppRunner.allowPermissions(activity);
        return activity;
    }

    /** The next screen this one starts (system screens skipped), not started. */
    private static Intent started(Activity from) {
        Intent[] intent = new Intent[1];
        // Intents without a component are drained and dropped; the first one that names a class is
        // returned.
        AppRunner.waitUntil(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null
                && intent[0].getComponent() != null);
        return intent[0];
    }

    private static void submitShows(Activity detail, String toast) {
        detail.findViewById(R.id.btn_navi_right).performClick();
        // Only the latest toast is compared, so it must come from this submit.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Object holder, int id) {
        // Looks the id up in a Dialog or an Activity; any other holder fails the cast.
        TextView view = (TextView) (holder instanceof Dialog ? ((Dialog) holder).findViewById(id)
                : ((Activity) holder).findViewById(id));
        return view.getText().toString();
    }

    private static void waitToast(String text) {
        // The latest toast is polled until it equals the text; an older matching toast is not
        // enough.
        AppRunner.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the item in the shown dropdown dialog. */
    private static void pick(String item) {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared with equals, so the adapter has to hold Strings equal to the
            // label.
            if (item.equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        // Fails the test when the open dropdown has no such item.
        throw new AssertionError("no " + item);
    }
}
