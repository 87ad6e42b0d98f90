/*
 * Robolectric tests that drive the game list, the SuperClick round and the pick board against the
 * stub server from AppRunner, checking both what the screens show and the member records on the
 * server. Each test gets the server, seeds members with a ticket count through member(), and opens
 * a game screen through openGame(). It then polls with AppRunner.waitUntil until the UI or a
 * server reply reaches the expected state. The helpers tap list rows and grid cards, read the
 * newest message dialog through ShadowDialog, and query round and board state by posting directly
 * to the server.
 */
package welbevik.kr.co.supercash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stubserver.ReplacementServer;

/** J23-J25: the game list, SuperClick and the pick board, played against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    /**
     * The JUnit rule whose before and after hooks bracket every test in this class; what it
     * settles is defined in AppRunner.
     */
    @Rule
    public final ExternalResource settled = AppRunner.settledAfterEachTest();

    @Test
    public void gameListOpensFromToolbarAndLeadsToEachGame() throws Exception {
        // The server is fetched before any member signs up; the return value is not needed here.
        AppRunner.server();
        AppRunner.signUp("gamer1", "pw1234", "게이머");
        Activity main = AppRunner.startApp();

        // The toolbar image opens the game list, and AppRunner.next returns the activity that tap
        // started.
        main.findViewById(R.id.imgSuperGame).performClick();
        Activity games = AppRunner.next(main);
        assertEquals(SuperGameActivity.class, games.getClass());
        ListView list = (ListView) games.findViewById(R.id.listView);
        // The list has two rows, SuperClick at row 0 and the pick board at row 1, which the taps
        // below rely on.
        AppRunner.waitUntil(() -> list.getAdapter().getCount() == 2);
        assertTrue(AppRunner.visibleTexts(games).containsAll(java.util.Arrays.asList("슈퍼클릭", "New", "픽보드", "500캐시")));

        // nextScreen takes the started intent off the shadow's queue, so each check sees only the
        // intent from the tap just before it.
        tapRow(games, 0);
        assertEquals(SuperClickActivity.class.getName(), nextScreen(games));
        tapRow(games, 1);
        assertEquals(PickBoardActivity.class.getName(), nextScreen(games));
        // The coupon text leads to the same ticket screen that members without tickets are sent
        // to.
        games.findViewById(R.id.txtFreeCoupon).performClick();
        assertEquals(InnoCashFcfsActivity.class.getName(), nextScreen(games));
    }

    @Test
    public void superClickRoundIsJoinedClickedAndPaid() throws Exception {
        ReplacementServer server = AppRunner.server();
        // open_sec 3 moves the round to its click time after about three seconds, and count 1 is
        // shown as "1명" and allows one paid clicker.
        server.catalogue().getJSONObject("superclick").put("open_sec", 3).put("count", 1);
        String uid = member("clicker", 1);

        Activity click = openGame(0);
        Button button = (Button) click.findViewById(R.id.btnSuperClick);
        AppRunner.waitUntil(() -> text(click, R.id.txtOrderNo).equals("1회차"));
        assertEquals("1000", text(click, R.id.FlipmeterSuperClick));
        assertEquals("1명", text(click, R.id.txtOrderCount));
        assertTrue(button.isEnabled());

        // The first click joins the round and uses the member's single ticket, so the count goes
        // from 1 to 0.
        button.performClick();
        AppRunner.waitUntil(() -> !button.isEnabled());
        assertEquals("참여 완료", dialogText(R.id.txtTitle));
        assertEquals(0, server.member(uid).getInt("tickets"));

        // the screen's countdown reaches the click time, and so does the server's round
        AppRunner.waitUntil(() -> button.isEnabled() && roundState(uid).equals("2"));
        // The second click, made in state "2", pays the prize: 1000 cash, recorded as the first
        // ledger entry with kind "sclick".
        button.performClick();
        AppRunner.waitUntil(() -> "축하합니다!".equals(dialogText(R.id.txtTitle)));
        assertEquals("1번째 클릭으로 1,000캐시가 지급되었습니다.", dialogText(R.id.txtMessage));
        assertEquals(1000, server.member(uid).getInt("cash"));
        assertEquals("sclick", server.member(uid).getJSONArray("ledger").getJSONObject(0).getString("kind"));
        // With count 1 this payout fills the round, so the button stays disabled and the closing
        // text is shown.
        assertFalse(button.isEnabled());
        assertTrue(AppRunner.visibleTexts(click).contains("슈퍼캐시 지급종료!"));

        pressOk();
        assertTrue(click.isFinishing());
    }

    @Test
    public void superClickSendsTheTicketlessToTicketsAndShowsTheWinners() throws Exception {
        ReplacementServer server = AppRunner.server();
        // No count is set here, so the catalogue's default applies.
        server.catalogue().getJSONObject("superclick").put("open_sec", 3);
        String uid = member("noticket", 0);

        Activity click = openGame(0);
        Button button = (Button) click.findViewById(R.id.btnSuperClick);
        AppRunner.waitUntil(() -> text(click, R.id.txtOrderNo).equals("1회차"));
        // Joining with zero tickets brings up the shortage dialog, and its OK button leads to the
        // ticket screen.
        button.performClick();
        AppRunner.waitUntil(() -> "참여권이 부족합니다.\n참여권을 받아 주세요.".equals(dialogText(R.id.txtMessage)));
        pressOk();
        assertEquals(InnoCashFcfsActivity.class.getName(), nextScreen(click));

        // The winners link opens WebActivity at the server's base URL plus "page/winners".
        click.findViewById(R.id.txtSuperClickList).performClick();
        Activity web = AppRunner.next(click);
        assertEquals(server.baseUrl() + "page/winners", web.getIntent().getStringExtra(WebActivity.KEY_URL));

        // once clicking has begun, a member who did not join may not click
        AppRunner.waitUntil(() -> roundState(uid).equals("2"));
        // A fresh screen is opened after clicking has begun, for the member who never joined.
        Activity late = Robolectric.buildActivity(SuperClickActivity.class).setup().get();
        AppRunner.waitUntil(() -> AppRunner.visibleTexts(late).contains("슈퍼캐시 지급시작"));
        assertFalse(((Button) late.findViewById(R.id.btnSuperClick)).isEnabled());
    }

    @Test
    public void superClickCountdownStopsWhenTheUserLeavesTheScreen() throws Exception {
        AppRunner.server();
        member("leaver", 1);
        // The controller is kept so that the lifecycle can be driven through pause, stop and
        // destroy.
        ActivityController<SuperClickActivity> controller = Robolectric.buildActivity(SuperClickActivity.class).setup();
        Activity click = controller.get();
        AppRunner.waitUntil(() -> text(click, R.id.txtRemainTime).startsWith("00:29:"));

        // After back and destroy, three seconds of main-looper time must leave the countdown text
        // unchanged, which shows the timer ended with the screen.
        click.onBackPressed();
        controller.pause().stop().destroy();
        String left = text(click, R.id.txtRemainTime);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(left, text(click, R.id.txtRemainTime));
    }

    @Test
    public void onlyTheFirstClickersOfARoundArePaid() throws Exception {
        ReplacementServer server = AppRunner.server();
        server.catalogue().getJSONObject("superclick").put("open_sec", 3).put("count", 1);
        // The rival logs in from a different device string, so its token differs from the one made
        // on this device.
        JSONObject rival = AppRunner.signUp("rival", "pw1234", "라이벌");
        String rivalToken = token(rival, "rivalphone");
        // The rival's cash is read from this same object at the end, so it stands for the server's
        // record of that member.
        rival.put("tickets", 1);
        String uid = member("second", 1);

        Activity click = openGame(0);
        Button button = (Button) click.findViewById(R.id.btnSuperClick);
        AppRunner.waitUntil(() -> text(click, R.id.txtOrderNo).equals("1회차"));
        button.performClick();
        AppRunner.waitUntil(() -> !button.isEnabled());
        // The rival joins by a direct post, without going through any screen.
        AppRunner.post("superclick", new JSONObject().put("act", "participation").put("uid", rival.get("uid")).put("encode", rivalToken));

        AppRunner.waitUntil(() -> button.isEnabled() && roundState(uid).equals("2"));
        // The rival's fcfs click reaches the server before the device member's, so with count 1
        // the only payout goes to the rival and the device member gets the closed message and 0
        // cash.
        AppRunner.post("superclick", new JSONObject().put("act", "fcfs").put("uid", rival.get("uid")).put("encode", rivalToken));
        button.performClick();
        AppRunner.waitUntil(() -> "지급 인원이 마감되었습니다.".equals(dialogText(R.id.txtMessage)));
        assertEquals(0, server.member(uid).getInt("cash"));
        assertEquals(1000, rival.getInt("cash"));
    }

    @Test
    public void pickedCardPaysItsPrizeAndTurnsFaceUp() throws Exception {
        ReplacementServer server = AppRunner.server();
        String uid = member("picker", 1);

        Activity board = openGame(1);
        ExpandableHeightGridView grid = (ExpandableHeightGridView) board.findViewById(R.id.gridView);
        // The 50 cards match the four remaining counts, 40 + 7 + 2 + 1 = 50.
        AppRunner.waitUntil(() -> grid.getAdapter().getCount() == 50 && text(board, R.id.txtRemain5).equals("40"));
        assertEquals("1", text(board, R.id.txtRemain500));
        assertEquals("2", text(board, R.id.txtRemain200));
        assertEquals("7", text(board, R.id.txtRemain100));
        AppRunner.waitUntil(() -> text(board, R.id.txtRemainTime).startsWith("00:59:"));

        // tapCard takes 1-based numbers, so card 7 is adapter position 6, the item checked after
        // the dialog closes.
        tapCard(grid, 7);
        AppRunner.waitUntil(() -> shown() instanceof PickBoardDialog);
        String result = dialogText(R.id.txtResult);
        // The prize is read by stripping the message suffix; for example, "100캐시가 지급되었습니다." gives
        // 100, which must equal the member's cash.
        int prize = Integer.parseInt(result.replace("캐시가 지급되었습니다.", ""));
        assertEquals(prize, server.member(uid).getInt("cash"));
        assertEquals(0, server.member(uid).getInt("tickets"));

        pressOk();
        PickBoardItem card = (PickBoardItem) grid.getAdapter().getItem(6);
        AppRunner.waitUntil(() -> card.getScreenType() == 1);
        assertEquals("picker", card.getNickname());
        assertEquals(prize + "캐시", card.getGoodType());
        // Fifty prizes less the one just picked leaves 49.
        int left = 40 + 7 + 2 + 1 - 1;
        AppRunner.waitUntil(() -> remaining(board) == left);
    }

    @Test
    public void cardPickedBeforeTheBoardOpensIsFaceUpOnTheNewBoard() throws Exception {
        AppRunner.server();
        JSONObject other = AppRunner.signUp("early", "pw1234", "먼저온회원");
        other.put("tickets", 1);
        String uid = member("late", 0);
        // The early member picks card "3" on the board the late member is about to get, before
        // that member opens the screen.
        AppRunner.post("games", new JSONObject().put("act", "pick").put("uid", other.get("uid")).put("p_idx", boardIdx(uid)).put("game_tab", 1).put("no", "3"));

        // the first list reply starts a new board on the device (refresh Y) and carries the pick;
        // the app's worker threads are held back, as on a busy device
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        Activity board = openGame(1);
        ExpandableHeightGridView grid = (ExpandableHeightGridView) board.findViewById(R.id.gridView);
        // Adapter position 2 is card "3" and must turn face up (screenType 1), while position 3
        // stays face down (0).
        AppRunner.waitUntil(() -> grid.getAdapter().getCount() == 50 && ((PickBoardItem) grid.getAdapter().getItem(2)).getScreenType() == 1);
        assertEquals("먼저온회원", ((PickBoardItem) grid.getAdapter().getItem(2)).getNickname());
        assertEquals(0, ((PickBoardItem) grid.getAdapter().getItem(3)).getScreenType());
    }

    @Test
    public void pickSendsOnlyFaceDownCardsAndTheTicketlessGoToTickets() throws Exception {
        ReplacementServer server = AppRunner.server();
        JSONObject other = AppRunner.signUp("other", "pw1234", "다른회원");
        other.put("tickets", 1);
        String uid = member("nopick", 0);

        Activity board = openGame(1);
        ExpandableHeightGridView grid = (ExpandableHeightGridView) board.findViewById(R.id.gridView);
        AppRunner.waitUntil(() -> grid.getAdapter().getCount() == 50 && !text(board, R.id.txtRemain5).isEmpty());
        // The board index is fetched after the board has loaded, so the other member's pick lands
        // on this same board.
        String pIdx = boardIdx(uid);
        AppRunner.post("games", new JSONObject().put("act", "pick").put("uid", other.get("uid")).put("p_idx", pIdx).put("game_tab", 1).put("no", "3"));

        // the refresh button shows the other member's card face up
        board.findViewById(R.id.imgRefresh).performClick();
        // Position 2 is card number 3, the card the other member picked.
        PickBoardItem third = (PickBoardItem) grid.getAdapter().getItem(2);
        AppRunner.waitUntil(() -> third.getScreenType() == 1);
        assertEquals("다른회원", third.getNickname());

        // a face-up card sends nothing (the server would refuse it with a toast); a face-down one is sent
        tapCard(grid, 3);
        // Card 4 is face down, so it is sent, and a member with 0 tickets gets the shortage
        // dialog.
        tapCard(grid, 4);
        AppRunner.waitUntil(() -> "참여권이 부족합니다.".equals(dialogText(R.id.txtMessage)));
        pressOk();
        assertEquals(InnoCashFcfsActivity.class.getName(), nextScreen(board));
        assertEquals(0, server.member(uid).getInt("cash"));
        // No toast shows that the tap on face-up card 3 never reached the server.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** A member joined, saved on the device and logged in from it (as at the app's start), with tickets. */
    private static String member(String id, int tickets) throws Exception {
        // The password must match the one token() uses for its login.
        JSONObject m = AppRunner.signUp(id, "pw1234", id);
        // Logging in with this application's device ID ties the app on this device to the member,
        // as at startup.
        token(m, PhoneInfo.GetDeviceID(RuntimeEnvironment.getApplication()));
        m.put("tickets", tickets);
        return m.getString("uid");
    }

    /** Logs the member in from a device, and gives the token the app makes from regdate and device. */
    private static String token(JSONObject m, String device) throws Exception {
        // The login body is built by WebDataObject.checkLogin, and the token returned is the
        // Base64 form of regdate, "_" and the device string.
        AppRunner.post("member", new JSONObject(WebDataObject.checkLogin(m.getString("userid"), "pw1234", "N", device,
                "1.0", "model", "", "", "", "", false)));
        return MatrixUtil.encodeBase64(m.getString("regdate") + "_" + device);
    }

    /** From the game list (home toolbar), the game at this row. */
    private static Activity openGame(int row) throws Exception {
        // A fresh game list is built directly rather than opened from the home toolbar.
        Activity games = Robolectric.buildActivity(SuperGameActivity.class).setup().get();
        ListView list = (ListView) games.findViewById(R.id.listView);
        AppRunner.waitUntil(() -> list.getAdapter().getCount() == 2);
        tapRow(games, row);
        return AppRunner.next(games);
    }

    private static void tapRow(Activity games, int row) {
        ListView list = (ListView) games.findViewById(R.id.listView);
        // A row view is built for the click, and the row number serves as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private static String nextScreen(Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        // Gives null when the tap started no activity.
        return started == null ? null : started.getComponent().getClassName();
    }

    private static void tapCard(ExpandableHeightGridView grid, int no) {
        // Card numbers are 1-based: card no is adapter position no - 1, with no as the id.
        grid.performItemClick(grid.getAdapter().getView(no - 1, null, grid), no - 1, no);
    }

    private static String roundState(String uid) {
        // Checked exceptions are turned into AssertionError so this can be called inside waitUntil
        // lambdas.
        try {
            return AppRunner.post("superclick", new JSONObject().put("act", "state").put("uid", uid)).getString("state");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String boardIdx(String uid) throws Exception {
        // Asks for the member's pick board on tab 1 with p_idx "0" and returns the p_idx the
        // server replies with.
        return AppRunner.post("games", new JSONObject().put("act", "pick_board").put("uid", uid).put("game_tab", 1).put("p_idx", "0"))
                .getString("p_idx");
    }

    private static int remaining(Activity board) {
        // Adds the four remaining-prize counts; right after a pick on a fresh board this gives 49.
        int sum = 0;
        for (int id : new int[] {R.id.txtRemain500, R.id.txtRemain200, R.id.txtRemain100, R.id.txtRemain5}) {
            sum += Integer.parseInt(text(board, id));
        }
        return sum;
    }

    /** The newest message dialog on screen (not a loading one). */
    private static Dialog shown() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The list is searched newest first, skipping progress and SuperClick loading dialogs, so
        // only a message dialog still showing is returned.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d.isShowing() && !(d instanceof ProgressDialog) && !(d instanceof SuperClickLoadDialog)) {
                return d;
            }
        }
        return null;
    }

    /** Taps the shown dialog's OK button, as a user can only when it is shown. */
    private static void pressOk() {
        // If no message dialog is showing, shown() returns null and this call throws.
        android.view.View ok = shown().findViewById(R.id.btnOk);
        assertTrue(ok.isShown());
        ok.performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogText(int id) {
        Dialog dialog = shown();
        // Returns null when no dialog is shown, so checks of the form
        // "text".equals(dialogText(...)) keep polling instead of failing.
        return dialog == null ? null : ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
