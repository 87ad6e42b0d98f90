/*
 * Checks the settings tab and the account screens end to end against the replacement server. It
 * covers alarm switches, the update and web rows, support mail, popup app settings, profile edits,
 * password changes and withdrawal, including members who joined through social sign-in. Screens
 * the app starts are never run on their own: started() takes the next queued start that matches a
 * predicate, and open() builds that activity from its intent and grants its permissions. Each step
 * of a flow therefore waits for and opens the next screen itself. Dialog and toast results are
 * read through dialogSaying() and submit(), and server state through server.member and login().
 */
package welbevik.kr.co.supercash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Predicate;

import stubserver.ReplacementServer;

/** J32-J39: the settings tab and the account screens, run against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @Rule
    public final ExternalResource settled = AppRunner.settledAfterEachTest();

    /**
     * Notification id under which ongoing() looks for the always-on notice.
     */
    private static final int ALWAYS_ON = 20151218;

    private ReplacementServer server;
    private SuperApplication app;

    @Before
    public void setUp() throws Exception {
        // Every test gets a replacement server before the application is read.
        server = AppRunner.server();
        app = (SuperApplication) RuntimeEnvironment.getApplication();
    }

    // ---- J32-J35: the Etc tab ---------------------------------------------------------------

    @Test
    public void alarmSwitchesChangeTheServerSettingAndTheOngoingNotice() throws Exception {
        AppRunner.signUp("alarmuser", "pass1234", "알람");
        View etc = etcTab(AppRunner.startApp());
        // A fresh member starts with the ongoing notice shown.
        assertNotNull(ongoing());

        // The first switch turns the general alarm off on the server, while top_alarm stays Y and
        // the image changes to the off drawable.
        etc.findViewById(R.id.btn_alarm_supercash).performClick();
        AppRunner.waitUntil(() -> server.member("alarmuser").optString("alarm").equals("N"));
        assertEquals("Y", server.member("alarmuser").getString("top_alarm"));
        assertEquals(R.drawable.btn_switch_off, image(etc, R.id.btn_alarm_supercash));

        // The always switch turns top_alarm off and removes the ongoing notice, and a service
        // refresh must not bring it back.
        etc.findViewById(R.id.btn_alarm_always).performClick();
        AppRunner.waitUntil(() -> server.member("alarmuser").optString("top_alarm").equals("N"));
        assertNull(ongoing());
        refreshTopAlarm();
        assertNull(ongoing());

        // Switching it on again reposts the notice. Even after hideAlwaysNotification, the service
        // refresh puts it back, while the general alarm stays N.
        etc.findViewById(R.id.btn_alarm_always).performClick();
        AppRunner.waitUntil(() -> server.member("alarmuser").optString("top_alarm").equals("Y"));
        AppRunner.waitUntil(() -> ongoing() != null);
        app.hideAlwaysNotification();
        refreshTopAlarm();
        assertNotNull(ongoing());
        assertEquals("N", server.member("alarmuser").getString("alarm"));

        // the tab's own reading of an "off" setting switches the device's status off too
        server.member("alarmuser").put("top_alarm", "N");
        // A new main screen reads the changed setting; its permissions are granted so that the tab
        // can load.
        Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRunner.allowPermissions(again);
        etcTab(again);
        assertFalse(app.readTopAlarmStatus());
        assertNull(ongoing());
    }

    @Test
    public void updateButtonOpensTheMarketOnlyForANewerServerVersion() throws Exception {
        AppRunner.signUp("veruser", "pass1234", "버전");
        // With the catalogue's version not newer than the app's, the button is disabled.
        assertFalse(etcTab(AppRunner.startApp()).findViewById(R.id.btn_update).isEnabled());

        // 1.0.1 is newer than the app's 1.0, the version the support mail reports.
        server.catalogue().getJSONObject("version").put("ver_name", "1.0.1");
        // The logo screen runs again, and the main screen it starts is opened so that the tab
        // reads the changed version.
        AppRunner.allowPermissions(Robolectric.buildActivity(LogoActivity.class).setup().get());
        View update = etcTab(open(MainActivity.class)).findViewById(R.id.btn_update);
        assertTrue(update.isEnabled());
        update.performClick();
        // Other starts are passed over until an ACTION_VIEW one appears.
        Intent market = started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
    }

    @Test
    public void noticeAndFaqRowsOpenTheirPages() throws Exception {
        AppRunner.signUp("webuser", "pass1234", "공지");
        View etc = etcTab(AppRunner.startApp());

        // The notice row opens a WebActivity that loads the notice url string.
        etc.findViewById(R.id.layout_setting_info).performClick();
        Activity notice = open(WebActivity.class);
        assertEquals(app.getString(R.string.web_notice_url), loaded(notice));
        assertTrue(AppRunner.visibleTexts(notice).contains("공지사항"));

        // The FAQ arrow opens another WebActivity, this one on the FAQ url.
        etc.findViewById(R.id.img_arrow_faq).performClick();
        assertEquals(app.getString(R.string.web_faq_url), loaded(open(WebActivity.class)));
    }

    @Test
    public void contactRowsMailSupportWithTheDeviceAndTheAdDesk() throws Exception {
        AppRunner.signUp("mailuser", "pass1234", "메일");
        View etc = etcTab(AppRunner.startApp());

        // The one-to-one row mails the contact address. Nickname and app version are each checked
        // with their closing newline, and the device name and OS release are checked as well.
        etc.findViewById(R.id.layout_setting_manto_man).performClick();
        Intent mail = started(i -> Intent.ACTION_SEND.equals(i.getAction()));
        assertArrayEquals(new String[] {app.getString(R.string.contact_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("닉네임:메일\n") && text.contains("기기명:" + PhoneInfo.getDeviceName())
                && text.contains("OS버전:" + Build.VERSION.RELEASE) && text.contains("앱버전:1.0\n"));

        // The ad row goes through SettingAdActivity, whose submit mails the email_to address
        // instead.
        etc.findViewById(R.id.layout_setting_ad).performClick();
        open(SettingAdActivity.class).findViewById(R.id.btnSummit).performClick();
        mail = started(i -> Intent.ACTION_SEND.equals(i.getAction()));
        assertArrayEquals(new String[] {app.getString(R.string.email_to)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    // ---- J36: popup apps --------------------------------------------------------------------

    @Test
    public void popupSettingsSwitchInstalledAppsAndSendMissingOnesToTheStore() throws Exception {
        // Installed before the app starts, so the popup screen finds the package installed but not
        // in use.
        install("com.facebook.katana");
        AppRunner.signUp("popupuser", "pass1234", "팝업");
        etcTab(AppRunner.startApp()).findViewById(R.id.layout_setting_popup).performClick();
        Activity popup = open(SettingPopupActivity.class);

        // Installed but unused shows ico_off. Each tap flips the package between use and not use,
        // stored per package.
        assertEquals(R.drawable.ico_off, image(popup.getWindow().getDecorView(), R.id.btn_popup_facebook));
        popup.findViewById(R.id.btn_popup_facebook).performClick();
        assertEquals(SuperApplication.TARGET_APP_USE, app.readPopupPackageUse("com.facebook.katana"));
        assertEquals(R.drawable.ico_on, image(popup.getWindow().getDecorView(), R.id.btn_popup_facebook));
        popup.findViewById(R.id.btn_popup_facebook).performClick();
        assertEquals(SuperApplication.TARGET_APP_NOT_USE, app.readPopupPackageUse("com.facebook.katana"));

        // KakaoTalk is on from the first run, but is not installed here
        assertEquals(SuperApplication.TARGET_APP_NOT_INSTALLED, app.readPopupPackageUse("com.kakao.talk"));
        // Tapping an app that is not installed opens its store page instead of switching it.
        popup.findViewById(R.id.btn_popup_kakao_call).performClick();
        assertEquals("market://details?id=com.kakao.talk", started(i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());
    }

    @Test
    public void popupGuideFromHomeAndTheWithdrawScreenLeadToPopupSettings() throws Exception {
        AppRunner.signUp("guideuser", "pass1234", "가이드");
        Activity main = AppRunner.startApp();
        // Waits until the home tab's fragment is attached.
        AppRunner.waitUntil(() -> tab(main, TabHomeFragment.class) != null);
        // The home tab's popup image opens the info screen, and that screen's settings image opens
        // SettingPopupActivity.
        tab(main, TabHomeFragment.class).findViewById(R.id.imgPopup).performClick();
        open(PopupInfoActivity.class).findViewById(R.id.imgSettingPopup).performClick();
        open(SettingPopupActivity.class);

        Activity out = Robolectric.buildActivity(MemberAccountOutActivity.class).setup().get();
        // The withdraw screen's popup button leads to the same settings screen.
        out.findViewById(R.id.btn_popup2).performClick();
        open(SettingPopupActivity.class);
    }

    // ---- J37: profile -----------------------------------------------------------------------

    @Test
    public void profileIsLoadedEditedAndSavedOnTheServer() throws Exception {
        Activity modify = accountRow("profileuser", "프로필", R.id.layoutMemberInfo, MemberModifyDetailActivity.class);
        EditText nickname = (EditText) modify.findViewById(R.id.edtNickName);
        // The profile fields fill in once the server's reply arrives.
        AppRunner.waitUntil(() -> nickname.getText().toString().equals("프로필"));
        assertEquals("1990", text(modify, R.id.edtBirthday));
        assertEquals("서울", text(modify, R.id.edtRegion));
        assertEquals(1, modify.findViewById(R.id.btnGenderMale).getTag());

        nickname.setText("새이름");
        // Female and single are chosen; after the confirmation dialog the server holds F and S.
        modify.findViewById(R.id.btnGenderFeMale).performClick();
        modify.findViewById(R.id.btnSingle).performClick();
        modify.findViewById(R.id.btnSummit).performClick();
        dialogSaying("변경 되었습니다");
        JSONObject member = server.member("profileuser");
        assertEquals("새이름", member.getString("nickname"));
        assertEquals("F", member.getString("sex"));
        assertEquals("S", member.getString("married"));
    }

    @Test
    public void profileRefusesTakenNicknamesAndEmptyFields() throws Exception {
        AppRunner.signUp("takenuser", "pass1234", "사용중");
        AppRunner.signUp("checkuser", "pass1234", "검사");
        // checkuser, signed up last, is the device's member, so the screen loads its profile.
        Activity modify = Robolectric.buildActivity(MemberModifyDetailActivity.class).setup().get();
        EditText nickname = (EditText) modify.findViewById(R.id.edtNickName);
        AppRunner.waitUntil(() -> nickname.getText().toString().equals("검사"));

        // the nickname check runs on the member page when the birth year is picked
        nickname.setText("사용중");
        modify.findViewById(R.id.edtBirthday).performClick();
        // Picking the birth year shows the duplicate toast; submitting then refuses with another
        // message, and the server keeps the old name.
        AppRunner.waitUntil(() -> "중복된 닉네임이 있습니다.".equals(ShadowToast.getTextOfLatestToast()));
        modify.findViewById(R.id.btnSummit).performClick();
        AppRunner.waitUntil(() -> "이미 사용중인 닉네임입니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("검사", server.member("checkuser").getString("nickname"));

        // Each empty field gets its own toast, checked in the order nickname, birth year, region.
        // submit() asserts exactly one toast per click.
        nickname.setText("");
        assertEquals("닉네임을 입력해주세요", submit(modify));
        nickname.setText("검사");
        ((EditText) modify.findViewById(R.id.edtBirthday)).setText("");
        assertEquals("출생년도를 입력해주세요", submit(modify));
        ((EditText) modify.findViewById(R.id.edtBirthday)).setText("1990");
        ((EditText) modify.findViewById(R.id.edtRegion)).setText("");
        assertEquals("지역을 입력해주세요", submit(modify));

        // gender and marriage are unset only while no profile has arrived
        app.writeMemberUid("none");
        // With uid none no profile loads, so neither gender nor marriage is set. Choosing a gender
        // moves the refusal on to marriage.
        Activity empty = Robolectric.buildActivity(MemberModifyDetailActivity.class).setup().get();
        ((EditText) empty.findViewById(R.id.edtNickName)).setText("새로");
        ((EditText) empty.findViewById(R.id.edtBirthday)).setText("1990");
        ((EditText) empty.findViewById(R.id.edtRegion)).setText("서울");
        assertEquals("성별을 선택해주세요", submit(empty));
        empty.findViewById(R.id.btnGenderMale).performClick();
        assertEquals("결혼여부를 선택해주세요", submit(empty));
    }

    // ---- J38: password ----------------------------------------------------------------------

    @Test
    public void passwordChangeLetsTheNewPasswordInAndKeepsTheOldOut() throws Exception {
        Activity change = accountRow("pwuser", "비번", R.id.layoutMemberPW, MemberChangePasswordActivity.class);
        // Arguments are in the order current, new, confirm.
        type(change, "pass1234", "newpass9", "newpass9");
        change.findViewById(R.id.btn_summit).performClick();

        dialogSaying("변경 되었습니다.");
        assertEquals("newpass9", app.readMemberPW());
        // The server answers S000 for the new password and M003 for the old one, read from its
        // return_code.
        assertEquals("S000", login("pwuser", "newpass9"));
        assertEquals("M003", login("pwuser", "pass1234"));
    }

    @Test
    public void passwordChangeRefusesEmptyShortMismatchedAndWrongCurrentPasswords() throws Exception {
        AppRunner.signUp("pwcheck", "pass1234", "검사");
        Activity change = Robolectric.buildActivity(MemberChangePasswordActivity.class).setup().get();

        // Focusing the new password field while the current one is empty already shows the
        // reminder toast.
        change.findViewById(R.id.edt_user_password).requestFocus();
        assertEquals("현재 비밀번호를 입력해주세요.", ShadowToast.getTextOfLatestToast());
        type(change, "", "newpass9", "newpass9");
        assertEquals("현재 비밀번호를 입력해주세요.", submit(change));
        type(change, "pass1234", "abc", "abc");
        // A 3-character password is below the 4-character minimum.
        assertEquals("비밀번호를 4자리 이상 입력해주세요.", submit(change));
        type(change, "pass1234", "abcd", "abce");
        assertEquals("비밀번호와 비밀번호확인이 일치하지 않습니다.", submit(change));

        // A wrong current password passes the local checks and is refused by the server in a
        // dialog. The device and the server keep the old password.
        type(change, "wrong", "newpass9", "newpass9");
        change.findViewById(R.id.btn_summit).performClick();
        dialogSaying("현재 비밀번호가 일치하지 않습니다.");
        assertEquals("pass1234", app.readMemberPW());
        assertEquals("S000", login("pwcheck", "pass1234"));
    }

    // ---- J39: withdraw ----------------------------------------------------------------------

    @Test
    public void withdrawRemovesTheMemberClearsTheDeviceAndExits() throws Exception {
        Activity out = accountRow("outuser", "탈퇴", R.id.layoutMemberOut, MemberAccountOutActivity.class);
        assertNotNull(ongoing());

        // The confirm dialog and then the OK dialog. After them the exit screen starts with a
        // cleared task and the withdraw screen finishes.
        out.findViewById(R.id.btn_summit).performClick();
        dialogSaying("탈퇴 하시겠습니까?").findViewById(R.id.btnConfirmYes).performClick();
        dialogSaying("탈퇴 되었습니다.").findViewById(R.id.btnOk).performClick();

        Intent exit = started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(ExitActivity.class.getName()));
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(out.isFinishing());
        // The background service is stopped and the ongoing notice removed.
        assertEquals(SuperCashService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(ongoing());
        // On the device the out flag is set, uid and id are emptied, and the cash is reset to "0".
        assertTrue(app.readMemberOut());
        assertEquals("", app.readMemberUid());
        assertEquals("", app.readMemberID());
        assertEquals("0", app.readMyCash());
        // The server marks the member's status W, and its login now returns M005.
        assertEquals("W", server.member("outuser").getString("status"));
        assertEquals("M005", login("outuser", "pass1234"));
    }

    @Test
    public void socialMembersHaveNoPasswordAndKakaoMembersWithdrawToo() throws Exception {
        // social() joins a member on the server, completes the join, and saves the member on the
        // device with an empty password.
        social("F", "facebook_join", "fb-1", "페북");
        Robolectric.buildActivity(MemberChangePasswordActivity.class).setup();
        // The password screen shows, right away, a dialog saying no password is set for this join
        // type.
        dialogSaying("페이스북으로 가입되었습니다.\n설정된 비밀번호가 없습니다.");

        String uid = social("K", "kakao_join", "4242", "카톡");
        Activity change = Robolectric.buildActivity(MemberChangePasswordActivity.class).setup().get();
        Dialog dialog = dialogSaying("카카오톡으로 가입되었습니다.\n설정된 비밀번호가 없습니다.");
        // The dialog cannot be cancelled, and its OK finishes the password screen.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.btnOk).performClick();
        assertTrue(change.isFinishing());

        // the withdrawal of a Kakao member also unlinks the Kakao account
        Activity out = Robolectric.buildActivity(MemberAccountOutActivity.class).setup().get();
        out.findViewById(R.id.btn_summit).performClick();
        dialogSaying("탈퇴 하시겠습니까?").findViewById(R.id.btnConfirmYes).performClick();
        dialogSaying("탈퇴 되었습니다.").findViewById(R.id.btnOk).performClick();
        started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(ExitActivity.class.getName()));
        assertEquals("W", server.member(uid).getString("status"));
        // After withdrawal the member type stored on the device is empty.
        assertEquals("", app.readMemberType());
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** The Etc tab of the main screen, once its alarm state has arrived. */
    private static View etcTab(Activity main) {
        // The tag on the alarm switch is what this wait treats as that state.
        AppRunner.waitUntil(() -> tab(main, TabEtcFragment.class) != null
                && tab(main, TabEtcFragment.class).findViewById(R.id.btn_alarm_supercash).getTag() != null);
        return tab(main, TabEtcFragment.class);
    }

    private static View tab(Activity main, Class<? extends Fragment> type) {
        // Returns the view of the first attached fragment of the type, or null while none is
        // attached; callers wait for a non-null result.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    /** A member signed up and the app started; from the Etc tab's account row, the chosen row's screen. */
    private static Activity accountRow(String id, String nickname, int row, Class<? extends Activity> type) throws Exception {
        AppRunner.signUp(id, "pass1234", nickname);
        etcTab(AppRunner.startApp()).findViewById(R.id.layout_setting_account).performClick();
        // The account screen is opened from its start intent, and the chosen row then starts the
        // screen returned.
        open(SettingAccountActivity.class).findViewById(row).performClick();
        return open(type);
    }

    /** A Kakao or Facebook member joined on the server from this device and saved on it; its uid. */
    private String social(String type, String act, String userId, String nickname) throws Exception {
        // The first join call creates the member for this device id and returns its uid. join_ok
        // completes the profile and returns regdate, which is saved on the device along with the
        // type and uid.
        String uid = AppRunner.post("join", new JSONObject().put("act", act).put("userid", userId)
                .put("deviceid", PhoneInfo.GetDeviceID(app))).getString("uid");
        JSONObject joined = AppRunner.post("join", new JSONObject().put("act", "join_ok").put("uid", uid)
                .put("nickname", nickname).put("birth", "1990").put("region", "서울").put("sex", "M").put("married", "S"));
        app.writeMemberShip(type, userId, "");
        app.writeMemberUid(uid);
        app.writeMemberRegdate(joined.getString("regdate"));
        return uid;
    }

    /** Waits for a screen the app starts that the test wants, passing over others. */
    private static Intent started(Predicate<Intent> wanted) {
        Intent[] found = new Intent[1];
        AppRunner.waitUntil(() -> {
            // Queued starts are drained in order; any that do not match are consumed and lost to
            // later calls.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (wanted.test(i)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for the app to start this screen, and starts it as the system would. */
    private static Activity open(Class<? extends Activity> type) {
        Intent intent = started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()));
        // The activity is built from the intent the app sent, so its extras reach it.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        AppRunner.allowPermissions(activity);
        return activity;
    }

    private static Dialog dialogSaying(String message) {
        // Matches only the latest dialog, while it is shown and its txtMessage equals the text
        // exactly; an earlier dialog with the same text stops counting once a newer one appears.
        AppRunner.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString()));
        return ShadowDialog.getLatestDialog();
    }

    private static String submit(Activity screen) {
        // Each submit must show exactly one toast, whose text is returned. The password screen
        // uses a different submit button id.
        int before = ShadowToast.shownToastCount();
        screen.findViewById(screen instanceof MemberChangePasswordActivity ? R.id.btn_summit : R.id.btnSummit).performClick();
        assertEquals(before + 1, ShadowToast.shownToastCount());
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(Activity change, String current, String password, String confirm) {
        ((EditText) change.findViewById(R.id.edt_Password)).setText(current);
        ((EditText) change.findViewById(R.id.edt_user_password)).setText(password);
        ((EditText) change.findViewById(R.id.edt_user_password_confirm)).setText(confirm);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int image(View root, int id) {
        // The resource id the drawable was created from, which tests compare with R.drawable
        // values.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String loaded(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static String login(String id, String password) throws Exception {
        // A normal (N) login against the member endpoint; only its return_code is returned.
        return AppRunner.post("member", new JSONObject().put("act", "login").put("userid", id).put("passwd", password)
                .put("join_type", "N")).getString("return_code");
    }

    /** The service's hourly top-alarm refresh (B2), run once until its reply is handled. */
    private void refreshTopAlarm() {
        // The stored title is cleared first so that the wait below can tell when the service's
        // reply has been stored.
        app.writeTopAlarm("", "", "");
        Robolectric.buildService(SuperCashService.class).create().startCommand(0, 1);
        AppRunner.waitUntil(() -> app.readTopAlarmTitle().length() > 0);
        // a notice with an image is posted once the image has loaded
        long loaded = System.currentTimeMillis() + 2000;
        // Waits two seconds of real time after the title arrives, giving that post time to happen
        // before the caller checks.
        AppRunner.waitUntil(() -> System.currentTimeMillis() > loaded);
    }

    private static Notification ongoing() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when no notice with that id is posted.
        return shadowOf(manager).getNotification(ALWAYS_ON);
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Gives the package an ApplicationInfo with the same name, along with the PackageInfo.
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
