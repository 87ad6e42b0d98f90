/*
 * Robolectric tests drive the Store screens (cash exchange, coupon shop, coupon box and exchange
 * history) against the ReplacementServer stub from AppRunner. Each test first calls member(cash),
 * which sets the shared server and member fields. It then opens a screen, either by tapping a tile
 * on MainActivity's Store tab or by building the activity directly, and clicks through views and
 * dialogs. Assertions check what the screens show and the member object's cash, bank, exchanges
 * and coupons fields after each step. The helpers below the tests must run after member(), because
 * buy and the assertions read the fields it sets.
 */
package welbevik.kr.co.supercash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.ReplacementServer;

/** J27-J30: the Store tab's cash exchange, gift coupons, coupon box and exchange history. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

    /**
     * Rule from AppRunner, applied around every test in this class.
     */
    @Rule
    public final ExternalResource settled = AppRunner.settledAfterEachTest();

    /**
     * Only used to read the device id through PhoneInfo.GetDeviceID, both when registering the
     * member and when building the exchange token.
     */
    private final SuperApplication app = (SuperApplication) RuntimeEnvironment.getApplication();
    /**
     * Set by member(); null until that runs, which is why every test calls it first.
     */
    private ReplacementServer server;
    /**
     * Member returned by AppRunner.signUp; the assertions read its fields after actions to see
     * what the app caused.
     */
    private JSONObject member;

    // ---- one test a job ----------------------------------------------------------------------

    @Test
    public void cashExchangeIsRequestedAndLowersTheBalance() throws Exception {
        member(30000);
        Activity cash = fromStoreTab(R.id.layout_cash);
        assertEquals(CashChangeActivity.class, cash.getClass());
        // fillExchange picks amount row 0, which is 10,000, so the balance should drop from 30000
        // to 20000.
        fillExchange(cash);
        cash.findViewById(R.id.btnSummit).performClick();

        AppRunner.waitUntil(() -> "현금 교환이 신청되었습니다.".equals(dialogTitle()));
        assertEquals(20000, member.getInt("cash"));
        JSONObject bank = member.getJSONObject("bank");
        assertEquals("신한은행", bank.getString("bank"));
        // The resident number was typed as "900101-1234567" and the account as "110-123-456789";
        // both are recorded without dashes.
        assertEquals("9001011234567", bank.getString("security_no"));
        assertEquals("110123456789", bank.getString("account_no"));
        assertEquals(10000, member.getJSONArray("exchanges").getJSONObject(0).getInt("money"));
        // Tapping OK on the success dialog finishes the exchange screen.
        click(R.id.btnOk);
        assertTrue(cash.isFinishing());
    }

    @Test
    public void couponIsBoughtAndShownInTheBox() throws Exception {
        member(30000);
        Activity shop = fromStoreTab(R.id.layout_restaurant);
        // Grid row 0 of the shop opens a goods list, and list row 0 of that opens the item detail.
        Activity goods = AppRunner.next(tap(shop, R.id.gridview_shop, 0));
        Activity detail = AppRunner.next(tap(goods, android.R.id.list, 0));
        assertEquals(ShopItemDetailActivity.class, detail.getClass());
        AppRunner.waitUntil(() -> text(detail, R.id.txtGoodPrice).equals("18,000"));
        assertEquals("후라이드 치킨", text(detail, R.id.txtGoodsName));

        detail.findViewById(R.id.btnPurchase).performClick();
        AppRunner.waitUntil(() -> "구매 확인".equals(dialogTitle()));
        // Showing the confirm dialog alone takes no cash; only the yes button at the next step
        // does.
        assertEquals(30000, member.getInt("cash"));
        click(R.id.btnConfirmYes);
        AppRunner.waitUntil(() -> "구매 완료".equals(dialogTitle()));
        // 30000 minus the 18,000 price leaves 12000.
        assertEquals(12000, member.getInt("cash"));
        // The dialog's "no" button is labelled as the coupon box and, when tapped, opens
        // CouponBoxActivity instead of just closing.
        assertEquals("쿠폰함", text(ShadowDialog.getLatestDialog(), R.id.btnConfirmNo));
        click(R.id.btnConfirmNo);

        Activity box = AppRunner.next(detail);
        assertEquals(CouponBoxActivity.class, box.getClass());
        AdapterView<?> list = (AdapterView<?>) box.findViewById(android.R.id.list);
        AppRunner.waitUntil(() -> list.getCount() == 1);
        assertEquals("후라이드 치킨", ((CouponGoods) list.getItemAtPosition(0)).getGoodsName());
    }

    @Test
    public void couponBoxGreysUsedCouponsAndShowsUsableOnes() throws Exception {
        member(30000);
        // Buys two goods straight through the server, so the coupon box has two records without
        // going through the shop screens.
        buy("21");
        buy("41");
        // the first coupon has run out
        member.getJSONArray("coupons").getJSONObject(0).put("expire_date", "2000-01-01");
        Activity box = fromStoreTab(R.id.layout_coupon);
        AdapterView<?> list = (AdapterView<?>) box.findViewById(android.R.id.list);
        // Counts laid-out child rows rather than adapter items, because the asserts below look
        // inside those row views.
        AppRunner.waitUntil(() -> list.getChildCount() == 2);

        // The expired first coupon shows its layoutNoGoods overlay, and the usable second coupon
        // hides it.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.layoutNoGoods).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.layoutNoGoods).getVisibility());
        // Clears starts queued earlier, so the null check after tapping the expired row sees only
        // what that tap started.
        drainStarts(box);
        tap(box, android.R.id.list, 0);
        assertNull(shadowOf(box).getNextStartedActivity());

        Activity coupon = AppRunner.next(tap(box, android.R.id.list, 1));
        assertEquals(CouponItemDetailActivity.class, coupon.getClass());
        JSONObject bought = member.getJSONArray("coupons").getJSONObject(1);
        // The detail loads asynchronously, so the test waits until the expiry date matches the
        // bought coupon's record.
        AppRunner.waitUntil(() -> text(coupon, R.id.txtExpireDate).equals(bought.optString("expire_date")));
        assertEquals("동네편의점", text(coupon, R.id.txtTitle));
        assertEquals("바나나우유", text(coupon, R.id.txtGoodsName));
        assertEquals("편의점 계산대에서 바코드를 보여 주세요.", text(coupon, R.id.txtMemo));
        AppRunner.waitUntil(() -> ((ImageView) coupon.findViewById(R.id.imgGoods)).getDrawable() != null);
        String barcode = shadowOf((WebView) coupon.findViewById(R.id.webview)).getLastLoadedUrl();
        // The barcode WebView's URL is fetched directly, and its page must carry the coupon's
        // barcode value.
        assertTrue(page(barcode).contains(bought.getString("barcode")));
    }

    @Test
    public void exchangeHistoryOpensInWebActivity() throws Exception {
        member(30000);
        String uid = member.getString("uid");
        // Builds the token as Base64 of regdate, "_" and the device id, so the request below is
        // accepted as coming from this device.
        String token = MatrixUtil.encodeBase64(member.getString("regdate") + "_" + PhoneInfo.GetDeviceID(app));
        // Files a 10000 exchange without the exchange screen, giving the history page one entry to
        // show.
        AppRunner.post("exchange", new JSONObject(WebDataObject.exchangeRequestCash(uid, token, "10000",
                "홍길동", "9001011234567", "홍길동", "신한은행", "110123456789")));

        Activity box = fromStoreTab(R.id.layout_coupon);
        box.findViewById(R.id.txtCashList).performClick();
        Activity web = AppRunner.next(box);
        assertEquals(WebActivity.class, web.getClass());
        assertEquals("현금 교환 내역", text(web, R.id.txtTitle));
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        // The history page must show the amount with a thousands separator, "10,000원 신청".
        assertTrue(page(url).contains("10,000원 신청"));
    }

    // ---- the rules the jobs rest on ----------------------------------------------------------

    @Test
    public void emptyExchangeFieldsAreToldInOrderAndNothingIsSent() throws Exception {
        member(30000);
        Activity cash = exchangeScreen();
        // Six messages but only five fill steps: the last click fails on the account number, which
        // is never filled.
        String[] told = {"금액을 선택하세요", "이름을 입력하세요", "주민번호를 입력하세요", "예금주를 입력하세요", "은행을 선택하세요", "계좌번호를 입력하세요"};
        Runnable[] fill = {
            () -> pick(cash, R.id.edtCash, 0),
            () -> type(cash, R.id.edtName, "홍길동"),
            () -> type(cash, R.id.edtUserCode, "900101-1234567"),
            () -> type(cash, R.id.edtBankUserName, "홍길동"),
            () -> pick(cash, R.id.edtBankName, 0),
        };
        // a number of dashes alone is no number
        type(cash, R.id.edtBankAddress, "---");
        // Each submit names only the first empty field; the loop then fills that field, so the
        // next submit moves on to the next message.
        for (int i = 0; i < told.length; i++) {
            cash.findViewById(R.id.btnSummit).performClick();
            AppRunner.settle();
            assertEquals(told[i], ShadowToast.getTextOfLatestToast());
            if (i < fill.length) {
                fill[i].run();
            }
        }
        // After all six refusals no exchange was recorded and the balance is untouched.
        assertEquals(0, member.getJSONArray("exchanges").length());
        assertEquals(30000, member.getInt("cash"));
        // Amount row 0 shows as ₩10,000, and bank row 0 is a different bank from row 1, which
        // fillExchange uses.
        assertEquals("₩10,000", text(cash, R.id.edtCash));
        assertEquals("국민은행", text(cash, R.id.edtBankName));
    }

    @Test
    public void exchangeStateGatesTheScreenAndFillsSavedBankDetails() throws Exception {
        // With 5000 cash the screen opens with a shortage dialog, and OK closes the screen.
        member(5000);
        Activity poor = exchangeScreen();
        assertEquals("캐시 부족", dialogTitle());
        click(R.id.btnOk);
        assertTrue(poor.isFinishing());

        // After a further credit of 25000, a fresh screen opens with no dialog at all.
        server.credit(member.getString("uid"), 25000, "save");
        Activity first = exchangeScreen();
        assertNull(dialogTitle());
        fillExchange(first);
        first.findViewById(R.id.btnSummit).performClick();
        AppRunner.waitUntil(() -> member.optJSONArray("exchanges").length() == 1);

        // A second exchange in the same week is refused with a dialog, and OK closes the screen.
        Activity again = exchangeScreen();
        assertEquals("현금 교환", dialogTitle());
        click(R.id.btnOk);
        assertTrue(again.isFinishing());

        // a week later the saved bank details fill the form
        member.getJSONArray("exchanges").getJSONObject(0).put("week", "2000-01-03");
        Activity later = exchangeScreen();
        assertNull(dialogTitle());
        // The saved details fill the form (the resident number without its dash), but the amount
        // is left empty to be chosen again.
        assertEquals("홍길동", text(later, R.id.edtName));
        assertEquals("9001011234567", text(later, R.id.edtUserCode));
        assertEquals("신한은행", text(later, R.id.edtBankName));
        assertEquals("110123456789", text(later, R.id.edtBankAddress));
        assertEquals("", text(later, R.id.edtCash));
    }

    @Test
    public void onlyBrandsInModeYOpenTheirGoods() throws Exception {
        // Zero skips the credit in member(), so the member has no cash.
        member(0);
        Activity shop = Robolectric.buildActivity(ShopActivity.class,
                new Intent().putExtra(ShopActivity.KEY_CATEGORY, "2")).setup().get();
        AdapterView<?> grid = (AdapterView<?>) shop.findViewById(R.id.gridview_shop);
        // Category "2" lists two brands under the title "카페".
        AppRunner.waitUntil(() -> grid.getCount() == 2);
        assertEquals("카페", text(shop, R.id.txt_title_shop));

        // Tapping the second brand starts nothing, while the first brand opens its goods list with
        // two entries.
        tap(shop, R.id.gridview_shop, 1);
        assertNull(shadowOf(shop).getNextStartedActivity());
        Activity goods = AppRunner.next(tap(shop, R.id.gridview_shop, 0));
        assertEquals("별빛다방", text(goods, R.id.txtTitle));
        AdapterView<?> list = (AdapterView<?>) goods.findViewById(android.R.id.list);
        AppRunner.waitUntil(() -> list.getCount() == 2);
    }

    @Test
    public void purchaseShortOfCashOffersToSaveAndKeepsTheBalance() throws Exception {
        member(10000);
        Activity detail = Robolectric.buildActivity(ShopItemDetailActivity.class,
                new Intent().putExtra(ShopItemDetailActivity.KEY_GOODS, "11")).setup().get();
        detail.findViewById(R.id.btnPurchase).performClick();
        // The purchase is refused before any confirm dialog, and the dialog offers the save-cash
        // image.
        AppRunner.waitUntil(() -> "캐시 부족".equals(dialogTitle()));
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.imgSaveCash).getVisibility());

        click(R.id.imgSaveCash);
        assertEquals(PopupSaveActivity.class, AppRunner.next(detail).getClass());
        // Following the save offer opens PopupSaveActivity; the balance and coupon list stay as
        // they were, and the detail screen stays open.
        assertEquals(10000, member.getInt("cash"));
        assertEquals(0, member.getJSONArray("coupons").length());
        assertFalse(detail.isFinishing());
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** A member signed up with this much cash on a device with an id, its token known to the server. */
    private void member(int cash) throws Exception {
        server = AppRunner.server();
        // An empty banner list is put in the server catalogue before any screen loads.
        server.catalogue().put("banner", new JSONArray());
        member = AppRunner.signUp("shopper", "pw1234", "단골손님");
        // A zero or negative amount skips the credit, so the balance stays at whatever signUp
        // gave.
        if (cash > 0) {
            server.credit(member.getString("uid"), cash, "save");
        }
        AppRunner.post("member", new JSONObject(WebDataObject.registerGCM(member.getString("uid"), PhoneInfo.GetDeviceID(app), "t")));
    }

    /** The app started into the Store tab, where this tile is tapped. */
    private Activity fromStoreTab(int tile) throws Exception {
        MainActivity main = (MainActivity) AppRunner.startApp();
        // Page 3 of the main pager is the Store tab.
        main.getViewPager().setCurrentItem(3);
        // Waits because the tab's tiles may not be in the view tree right after the page switch.
        AppRunner.waitUntil(() -> main.findViewById(tile) != null);
        main.findViewById(tile).performClick();
        // Takes the activity the tile started, then settles so its first loads finish before the
        // caller asserts.
        Activity screen = AppRunner.next(main);
        AppRunner.settle();
        return screen;
    }

    private Activity exchangeScreen() {
        Activity cash = Robolectric.buildActivity(CashChangeActivity.class).setup().get();
        // Grants the screen's permission requests, then settles so any gate dialog is already
        // showing when the caller checks.
        AppRunner.allowPermissions(cash);
        AppRunner.settle();
        return cash;
    }

    /** A coupon bought from the server as the app buys it. */
    private void buy(String goodsId) throws Exception {
        String uid = member.getString("uid");
        // The purchase code is the MD5 of uid, goods id and regdate joined with no separators.
        String encode = MatrixUtil.getMd5Hash(uid + goodsId + member.getString("regdate"));
        AppRunner.post("store", new JSONObject(WebDataObject.storeGoodsPurchase(uid, encode, "N", goodsId)));
    }

    private static void fillExchange(Activity cash) {
        pick(cash, R.id.edtCash, 0);
        type(cash, R.id.edtName, "홍길동");
        type(cash, R.id.edtUserCode, "900101-1234567");
        type(cash, R.id.edtBankUserName, "홍길동");
        // Bank row 1 is the bank that the exchange test expects to find recorded.
        pick(cash, R.id.edtBankName, 1);
        type(cash, R.id.edtBankAddress, "110-123-456789");
    }

    /** Forgets the screens started so far (the system's own among them). */
    private static void drainStarts(Activity screen) {
        // The empty body is intended: each call pops one started intent until the queue is empty.
        while (shadowOf(screen).getNextStartedActivity() != null) {
        }
    }

    /** Taps the row at this position of a list or grid; returns the screen. */
    private static Activity tap(Activity screen, int listId, int row) {
        AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
        // Waits until the adapter holds the row, since lists fill after their data arrives.
        AppRunner.waitUntil(() -> list.getCount() > row);
        // getChildAt(row) matches position row only while the list is unscrolled, which holds for
        // the short lists used here.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        return screen;
    }

    /** Taps a dropdown field and the row at this position in the list it opens. */
    private static void pick(Activity screen, int id, int row) {
        screen.findViewById(id).performClick();
        // The dropdown opens as a dialog whose list uses android.R.id.list.
        AdapterView<?> list = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // No row view is passed, and the position also serves as the item id.
        list.performItemClick(null, row, row);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void click(int id) {
        // Acts on the most recent dialog; if there is none, this throws.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog exists or the latest one is dismissed, so
        // assertNull(dialogTitle()) means no dialog is open.
        return dialog == null || !dialog.isShowing() ? null : text(dialog, R.id.txtTitle);
    }

    private static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole response body and decodes it as UTF-8, so Korean text on the page
            // compares correctly.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
