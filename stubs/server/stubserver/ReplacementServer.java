/*
 * Each request goes through handle: params merges the query string with the JSON, urlencoded or
 * multipart body, and route, run under the server's lock, picks a handler by path and act. The
 * handler's result type sets the reply: JSONObject as JSON, String as HTML, byte[] as PNG, Integer
 * as a bare status, null as 404, and any exception as 400. All state sits in fields that reset()
 * rebuilds; the SuperClick round, super-ball round and pick board have no timers but are rolled
 * forward by rollClick, rollBall and rollBoard when a request finds them ended. After joining,
 * cash changes only through credit, which writes the ledger earned() sums.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Replacement of the app's own backend server, which can't be had here. It answers the "act"
 * requests the app posts as JSON to the pages title, join, member, exchange, superclick, popup,
 * event, store, save and games, the com.brabelor ad-wall list (/adsync/...), and serves the web
 * pages (/page/...) and placeholder images (/img/NAME.png) it hands out. Members, cash, games and
 * purchases are kept in memory; the catalogue (goods, events, ads, settings) is catalogue.json on
 * the class path. Under /twitter/ it also replaces Twitter's API (OAuth 1.0a sign-in and the tweet
 * with media), which twitter4j is pointed at by twitter4j.properties beside catalogue.json.
 * Listens on 127.0.0.1, port 18095 unless another port is given.
 */
public class ReplacementServer implements HttpHandler {

    public static final int PORT = 18095;

    private static final String[] KINDS = {"sball", "sclick", "save", "friend", "fact", "event"};
    private static final String[] PRIZES = {"500_C", "200_C", "100_C", "5_C"};
    /** Placeholder colours, neighbours far apart in hue: red, blue, yellow, purple, green, orange, pink, brown. */
    private static final int[] SHADES = {0xe53935, 0x1e88e5, 0xfdd835, 0x8e24aa, 0x43a047, 0xfb8c00, 0xd81b60, 0x6d4c41};

    private HttpServer server;
    private String base;
    private final Random random = new Random();

    private JSONObject cat;
    private Map<String, JSONObject> members;
    private JSONObject logs;
    private int nextUid, nextIdx;

    // SuperClick round: {scidx, click, end, joined:[uid], clicks:[uid]}; finished rounds in scPast
    private JSONObject sc;
    private JSONArray scPast;
    // super-ball round
    private long sbEnd;
    private Map<String, Integer> sbChoice;
    private Set<String> sbMayMove;
    // pick board
    private int pIdx;
    private long pEnd;
    private String[] pCards;
    private JSONObject[] pPicks;
    // Twitter: request tokens ({callback, user, verifier}), access tokens (to user names), users' ids, tweets
    private Map<String, JSONObject> twRequests;
    private Map<String, String> twAccess;
    private Map<String, Long> twUsers;
    private JSONArray tweets;
    private long twNext;

    public static ReplacementServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        ReplacementServer s = new ReplacementServer();
        s.reset();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/", s);
        s.server.start();
        s.base = "http://127.0.0.1:" + s.server.getAddress().getPort() + "/";
        return s;
    }

    public static void main(String[] args) throws Exception {
        ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Replacement server listening on " + s.base);
        Thread.currentThread().join();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return base;
    }

    /** Reloads the catalogue and forgets every member, log and game round. */
    public synchronized void reset() {
        try (InputStream in = ReplacementServer.class.getResourceAsStream("/catalogue.json")) {
            cat = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("catalogue.json", e);
        }
        members = new LinkedHashMap<>();
        logs = new JSONObject();
        nextUid = 1001;
        nextIdx = 1;
        sc = null;
        scPast = new JSONArray();
        sbEnd = 0;
        sbChoice = new HashMap<>();
        sbMayMove = new HashSet<>();
        pEnd = 0;
        twRequests = new HashMap<>();
        twAccess = new HashMap<>();
        twUsers = new HashMap<>();
        tweets = new JSONArray();
        twNext = 1;
    }

    /** The loaded catalogue and settings (version, rewards, game rules...); changes take effect at once. */
    public synchronized JSONObject catalogue() {
        return cat;
    }

    /** The tweets kept by the replacement of Twitter's API: id, text, media_size, user, created_at. */
    public synchronized JSONArray tweets() {
        return tweets;
    }

    /** The member with this uid, or else with this user id; null when there is none. */
    public synchronized JSONObject member(String key) {
        if (members.containsKey(key)) {
            return members.get(key);
        }
        for (JSONObject m : members.values()) {
            if (m.optString("userid").equals(key)) {
                return m;
            }
        }
        return null;
    }

    /** The requests logged under an act: err_log, find_info, save_req, top_alarm. */
    public synchronized JSONArray log(String act) {
        JSONArray a = logs.optJSONArray(act);
        return a == null ? new JSONArray() : a;
    }

    /** Adds (or, negative, takes) cash and writes it to the member's history under a kind. */
    public synchronized void credit(String uid, int amount, String kind) throws Exception {
        JSONObject m = members.get(uid);
        m.put("cash", m.getInt("cash") + amount);
        m.getJSONArray("ledger").put(new JSONObject().put("amount", amount).put("kind", kind).put("time", time(now())));
        if (amount > 0 && !kind.equals("sball")) {
            sbMayMove.add(uid);
        }
        int share = amount * cat.getJSONObject("rewards").getInt("fact_percent") / 100;
        if (share > 0 && !kind.equals("friend") && !kind.equals("fact") && members.containsKey(m.optString("recommender"))) {
            credit(m.getString("recommender"), share, "fact");
        }
    }

    // ---- transport ---------------------------------------------------------------------------

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = "application/json; charset=utf-8";
        int status = 200;
        byte[] out;
        try {
            JSONObject r = params(ex, body);
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "").replaceAll("\\.php$", "");
            Object res;
            synchronized (this) {
                res = route(path, r, ex);
            }
            if (res instanceof byte[]) {
                type = "image/png";
                out = (byte[]) res;
            } else if (res instanceof String) {
                type = "text/html; charset=utf-8";
                out = ((String) res).getBytes(StandardCharsets.UTF_8);
            } else if (res instanceof Integer) { // Twitter's redirect (Location set) or refusal
                status = (Integer) res;
                // Twitter sends a JSON errors body with its 401 and 503; here those statuses go
                // out with an empty body.
                out = new byte[0];
            } else if (res == null) {
                status = 404;
                out = fail("E404", "없는 요청입니다: " + path).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                out = res.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 400;
            out = ("{\"return_code\":\"E400\",\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The query string's parameters, then the JSON body's members or the (multipart) form's fields. */
    private JSONObject params(HttpExchange ex, byte[] body) throws Exception {
        JSONObject r = form(ex.getRequestURI().getRawQuery(), new JSONObject());
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.ISO_8859_1);
        if (ct.startsWith("multipart/") && ct.contains("boundary=")) {
            String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : text.split(Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
                if (!name.find()) {
                    continue;
                }
                String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                if (part.substring(0, head).contains("filename=")) {
                    r.put("file_size", value.length());
                } else {
                    r.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else if (text.trim().startsWith("{")) {
            JSONObject j = new JSONObject(new String(body, StandardCharsets.UTF_8));
            for (Iterator<String> it = j.keys(); it.hasNext(); ) {
                String k = it.next();
                r.put(k, j.get(k));
            }
        } else if (ct.startsWith("application/x-www-form-urlencoded")) {
            form(text, r);
        }
        return r;
    }

    private static JSONObject form(String q, JSONObject r) throws Exception {
        for (String kv : q == null ? new String[0] : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                r.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
            }
        }
        return r;
    }

    private Object route(String path, JSONObject r, HttpExchange ex) throws Exception {
        if (path.startsWith("img/") && path.endsWith(".png")) {
            return png(path.substring(4, path.length() - 4));
        }
        if (path.startsWith("page/")) {
            return page(path.substring(5), r);
        }
        if (path.startsWith("adsync/")) {
            return adsync(path.substring(7), r);
        }
        if (path.startsWith("twitter/")) {
            return twitter(path.substring(8), r, ex);
        }
        String act = p(r, "act");
        JSONObject m = members.get(p(r, "uid"));
        if (m != null && !"A".equals(m.getString("status"))) {
            m = null;
        }
        switch (path) {
            case "title": return title(act, r);
            case "join": return join(act, r);
            case "member": return member(act, r, m);
            case "exchange": return exchange(act, r, m);
            case "superclick": return superclick(act, r, m);
            case "popup": return popup(act, r, m);
            case "event": return event(act, r, m);
            case "store": return store(act, r, m);
            case "save": return save(act, r, m, ex);
            case "games": return games(act, r, m);
            default: return null;
        }
    }

    // ---- title and join ----------------------------------------------------------------------

    private JSONObject title(String act, JSONObject r) throws Exception {
        switch (act) {
            case "app_info": {
                if (!p(r, "app_name").equals(cat.getString("package"))) {
                    return fail("A001", "등록되지 않은 앱입니다.");
                }
                JSONObject v = cat.getJSONObject("version");
                return ok().put("ver_code", v.getString("ver_code")).put("ver_name", v.getString("ver_name"))
                        .put("market_url", market(cat.getString("package"))).put("force", v.getString("force"));
            }
            case "intro": {
                JSONArray urls = new JSONArray();
                JSONArray names = cat.getJSONArray("intro");
                for (int i = 0; i < names.length(); i++) {
                    urls.put(img(names.getString(i)));
                }
                return ok().put("url", urls);
            }
            case "banner": {
                JSONArray urls = new JSONArray();
                JSONArray list = cat.getJSONArray("banner");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject b = list.getJSONObject(i);
                    urls.put(new JSONObject().put("url", base + "page/" + b.getString("page"))
                            .put("mv_type", b.getString("mv_type")).put("move", b.getString("move")));
                }
                return ok().put("urls", urls);
            }
            case "top_alarm": {
                logged(act, r);
                JSONObject t = cat.getJSONObject("top_alarm");
                return ok().put("title", t.getString("title")).put("message", t.getString("message")).put("image", img(t.getString("image")));
            }
            case "account_info":
                return ok().put("info_url", base + "page/terms").put("account_url", base + "page/privacy");
            case "err_log":
                return logged(act, r);
            default:
                return unknown(act);
        }
    }

    private JSONObject join(String act, JSONObject r) throws Exception {
        switch (act) {
            case "join_pcheck":
                return ok().put("check", cat.getString("join_pcheck"));
            case "normal_join":
            case "facebook_join":
            case "kakao_join": {
                String type = act.startsWith("normal") ? "N" : act.startsWith("facebook") ? "F" : "K";
                String id = p(r, "userid");
                if (id.isEmpty()) {
                    return fail("J001", "아이디를 입력해 주세요.");
                }
                JSONObject m = find(type, id);
                // a social member who never finished the profile may come back; an ID is joined once
                if (m != null && (type.equals("N") || m.getBoolean("complete") || !"A".equals(m.getString("status")))) {
                    return fail("J002", "이미 가입된 아이디입니다.");
                }
                if (type.equals("N") && p(r, "passwd").length() < 4) {
                    return fail("J003", "비밀번호를 4자 이상 입력해 주세요.");
                }
                if (m == null) {
                    m = new JSONObject().put("uid", "sc" + nextUid++).put("userid", id).put("passwd", p(r, "passwd"))
                            .put("join_type", type).put("status", "A").put("complete", false).put("nickname", "")
                            .put("regdate", time(now())).put("cash", 0).put("tickets", 0).put("alarm", "Y").put("top_alarm", "Y")
                            .put("review_flag", "N").put("recommender", "").put("devices", new JSONArray()).put("gadids", new JSONArray())
                            .put("ledger", new JSONArray()).put("exchanges", new JSONArray()).put("coupons", new JSONArray())
                            .put("events", new JSONObject()).put("free", new JSONObject()).put("adsync", new JSONArray());
                    members.put(m.getString("uid"), m);
                }
                device(m, r);
                return ok().put("uid", m.getString("uid"));
            }
            case "idcheck": {
                String id = p(r, "userid");
                if (id.isEmpty()) {
                    return fail("J001", "아이디를 입력해 주세요.");
                }
                return find("N", id) != null ? fail("J002", "이미 사용중인 아이디입니다.") : ok().put("msg", "사용 가능한 아이디입니다.");
            }
            case "nickname":
                return nicknameCheck(p(r, "nickname"), "");
            case "join_ok": {
                JSONObject m = members.get(p(r, "uid"));
                if (m == null || !"A".equals(m.getString("status"))) {
                    return fail("M002", "회원 정보가 없습니다. 다시 가입해 주세요.");
                }
                JSONObject bad = nicknameCheck(p(r, "nickname"), m.getString("uid"));
                if (!bad.getString("return_code").equals("S000")) {
                    return bad;
                }
                JSONObject rec = null;
                if (!p(r, "recommender").isEmpty() && !m.getBoolean("complete")) {
                    rec = byNickname(p(r, "recommender"));
                    if (rec == null || rec == m) {
                        return fail("J005", "추천인 닉네임을 찾을 수 없습니다.");
                    }
                }
                for (String k : new String[] {"nickname", "birth", "region", "sex", "married", "carrier", "phone", "email", "ver", "serial", "macaddress"}) {
                    m.put(k, p(r, k));
                }
                device(m, r);
                if (!m.getBoolean("complete")) {
                    m.put("complete", true);
                    if (rec != null) {
                        m.put("recommender", rec.getString("uid"));
                        credit(rec.getString("uid"), cat.getJSONObject("rewards").getInt("friend"), "friend");
                    }
                }
                return ok().put("uid", m.getString("uid")).put("regdate", m.getString("regdate"));
            }
            case "find_info": {
                String email = p(r, "email");
                if (email.isEmpty()) {
                    return fail("M008", "이메일을 입력해 주세요.");
                }
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return fail("M007", "이메일 형식이 올바르지 않습니다.");
                }
                return logged(act, r);
            }
            default:
                return unknown(act);
        }
    }

    // ---- member ------------------------------------------------------------------------------

    private JSONObject member(String act, JSONObject r, JSONObject m) throws Exception {
        if (act.equals("login")) {
            JSONObject found = find(p(r, "join_type"), p(r, "userid"));
            JSONObject res;
            if (found == null || p(r, "userid").isEmpty()) {
                res = fail("M002", "가입되지 않은 아이디입니다.");
            } else if (found.getString("join_type").equals("N") && !found.getString("passwd").equals(p(r, "passwd"))) {
                res = fail("M003", "비밀번호가 일치하지 않습니다.");
            } else if (found.getString("status").equals("W")) {
                res = fail("M005", "탈퇴한 회원입니다.");
            } else if (!found.getString("status").equals("A")) {
                res = fail("M006", "이용이 정지된 회원입니다.");
            } else {
                device(found, r);
                found.put("model", p(r, "model")).put("ver", p(r, "ver")).put("login", time(now()));
                res = found.getBoolean("complete") ? ok() : fail("M001", "추가 정보를 입력해 주세요.");
            }
            boolean in = res.getString("return_code").matches("S000|M001");
            return res.put("uid", in ? found.getString("uid") : "").put("nickname", in ? found.getString("nickname") : "")
                    .put("regdate", in ? found.getString("regdate") : "");
        }
        if (act.equals("member_check")) {
            return m == null ? fail("M999", "이용할 수 없는 회원입니다.") : ok();
        }
        if (act.equals("nickname")) {
            return nicknameCheck(p(r, "nickname"), "");
        }
        if (m == null) {
            return noMember();
        }
        String uid = m.getString("uid");
        switch (act) {
            case "token":
                device(m, r);
                m.put("token", p(r, "token"));
                return ok();
            case "alarm_set":
                m.put("alarm", p(r, "alarm").matches("Y|1") ? "Y" : "N").put("top_alarm", p(r, "top_alarm").matches("Y|1") ? "Y" : "N");
                return ok();
            case "alarm_state":
                return ok().put("alarm", m.getString("alarm")).put("top_alarm", m.getString("top_alarm"));
            case "info": {
                String reg = m.getString("regdate");
                String chars = "" + reg.charAt(6) + reg.charAt(9) + reg.charAt(12) + reg.charAt(15) + reg.charAt(18);
                boolean good = false;
                JSONArray gadids = m.getJSONArray("gadids");
                for (int i = 0; i < gadids.length(); i++) {
                    good |= md5ok(p(r, "encode_adid"), chars + gadids.getString(i));
                }
                if (!good) {
                    return badToken();
                }
                int friends = 0;
                for (JSONObject o : members.values()) {
                    friends += o.getString("recommender").equals(uid) ? 1 : 0;
                }
                return ok().put("cash", m.getInt("cash")).put("friend_count", friends).put("friend_cash", earned(m, "friend"))
                        .put("fact_cash", earned(m, "fact")).put("review_flag", m.getString("review_flag"));
            }
            case "cash_info": {
                JSONObject res = ok().put("cash", m.getInt("cash"));
                for (String kind : KINDS) {
                    res.put(kind + "_cash", earned(m, kind));
                }
                return res;
            }
            case "withdraw":
                if (!b64ok(m, p(r, "encode"))) {
                    return badToken();
                }
                m.put("status", "W");
                return ok();
            case "invite_friend": {
                JSONObject inv = cat.getJSONObject("invite");
                String nick = Base64.getEncoder().encodeToString(m.getString("nickname").getBytes(StandardCharsets.UTF_8));
                return ok().put("contents", String.format(inv.getString("contents"), m.getString("nickname")))
                        .put("invite_url", base + "page/invite").put("image", img(inv.getString("image")))
                        .put("referrer", "nickname=" + URLEncoder.encode(nick, "UTF-8"));
            }
            case "passwd_modify":
                if (!m.getString("join_type").equals("N")) {
                    return fail("M009", "간편 가입 회원은 비밀번호가 없습니다.");
                }
                if (!m.getString("passwd").equals(p(r, "passwd"))) {
                    return fail("M003", "현재 비밀번호가 일치하지 않습니다.");
                }
                if (p(r, "new_passwd").length() < 4) {
                    return fail("J003", "비밀번호를 4자 이상 입력해 주세요.");
                }
                m.put("passwd", p(r, "new_passwd"));
                return ok().put("uid", uid);
            case "detail_info":
                return ok().put("nickname", m.getString("nickname")).put("birth", m.optString("birth")).put("region", m.optString("region"))
                        .put("sex", m.optString("sex")).put("married", m.optString("married"));
            case "detail_modify": {
                JSONObject bad = nicknameCheck(p(r, "nickname"), uid);
                if (!bad.getString("return_code").equals("S000")) {
                    return bad;
                }
                for (String k : new String[] {"nickname", "birth", "sex", "region", "married"}) {
                    m.put(k, p(r, k));
                }
                return ok();
            }
            default:
                return unknown(act);
        }
    }

    // ---- exchange ----------------------------------------------------------------------------

    private JSONObject exchange(String act, JSONObject r, JSONObject m) throws Exception {
        if (m == null) {
            return noMember();
        }
        if (act.equals("list_ask")) {
            return ok().put("url", base + "page/exchange?uid=" + URLEncoder.encode(m.getString("uid"), "UTF-8"));
        }
        if (!act.equals("state") && !act.equals("request")) {
            return unknown(act);
        }
        if (!b64ok(m, p(r, "encode"))) {
            return badToken();
        }
        int min = cat.getInt("exchange_min");
        JSONArray list = m.getJSONArray("exchanges");
        String week = week(now());
        if (list.length() > 0 && list.getJSONObject(list.length() - 1).getString("week").equals(week)) {
            return fail("C009", "이번 주에 이미 현금 교환을 신청하셨습니다.\n다음 주에 다시 신청해 주세요.");
        }
        if (act.equals("state")) {
            if (m.getInt("cash") < min) {
                return fail("C001", String.format("현금 교환은 %,d캐시부터 신청할 수 있습니다.\n캐시를 더 모아 주세요.", min)).put("title", "캐시 부족");
            }
            JSONObject res = ok();
            return m.has("bank") ? res.put("userInfo", m.getJSONObject("bank")) : res;
        }
        int money = p(r, "money").matches("\\d{1,9}") ? Integer.parseInt(p(r, "money")) : 0;
        if (money <= 0) {
            return fail("C002", "금액을 선택하세요.");
        }
        if (money < min || m.getInt("cash") < money) {
            return fail("C001", String.format("보유 캐시가 부족합니다.\n보유 캐시: %,d", m.getInt("cash"))).put("title", "캐시 부족");
        }
        JSONObject bank = new JSONObject();
        for (String k : new String[] {"name", "security_no", "depositor", "bank", "account_no"}) {
            if (p(r, k).isEmpty()) {
                return fail("C003", "입력하지 않은 항목이 있습니다.");
            }
            bank.put(k, p(r, k));
        }
        credit(m.getString("uid"), -money, "exchange");
        m.put("bank", bank);
        list.put(new JSONObject().put("money", money).put("date", time(now())).put("week", week).put("status", "신청"));
        return ok();
    }

    // ---- SuperClick --------------------------------------------------------------------------

    private JSONObject superclick(String act, JSONObject r, JSONObject m) throws Exception {
        rollClick();
        JSONObject s = cat.getJSONObject("superclick");
        String uid = m == null ? "" : m.getString("uid");
        JSONArray clicks = sc.getJSONArray("clicks");
        switch (act) {
            case "state": {
                if (m == null) {
                    return noMember();
                }
                return clickState(ok(), uid).put("scidx", sc.getString("scidx")).put("time", clickSecs()).put("cash", s.getInt("cash"))
                        .put("count", s.getInt("count")).put("clicktime", hm(sc.getLong("click")))
                        .put("next_time", hm(sc.getLong("end") + s.getLong("open_sec") * 1000)).put("limit_time", hm(sc.getLong("end")));
            }
            case "participation": {
                JSONObject res;
                if (m == null) {
                    res = noMember();
                } else if (!b64ok(m, p(r, "encode"))) {
                    res = badToken();
                } else if (!clickState(new JSONObject(), uid).getString("state").equals("0")) {
                    res = fail("G003", "지금은 참여 시간이 아닙니다.\n다음 회차에 참여해 주세요.");
                } else if (has(sc.getJSONArray("joined"), uid)) {
                    res = fail("G002", "이미 이번 회차에 참여하셨습니다.");
                } else if (m.getInt("tickets") < 1) {
                    res = fail("G004", "참여권이 부족합니다.\n참여권을 받아 주세요.");
                } else {
                    m.put("tickets", m.getInt("tickets") - 1);
                    sc.getJSONArray("joined").put(uid);
                    res = ok().put("title", "참여 완료").put("msg", hm(sc.getLong("click")) + "에 클릭하세요!\n선착순 " + s.getInt("count") + "명에게 지급됩니다.");
                }
                return clickState(res, uid);
            }
            case "fcfs": {
                if (m == null) {
                    return noMember();
                }
                if (!b64ok(m, p(r, "encode"))) {
                    return badToken();
                }
                String state = clickState(new JSONObject(), uid).getString("state");
                if (!state.equals("2")) {
                    return fail("G003", state.equals("3") ? "지급 인원이 마감되었습니다." : "지금은 클릭 시간이 아닙니다.");
                }
                if (!has(sc.getJSONArray("joined"), uid)) {
                    return fail("G005", "이번 회차에 참여하지 않으셨습니다.");
                }
                if (has(clicks, uid)) {
                    return fail("G002", "이미 클릭하셨습니다.");
                }
                clicks.put(uid);
                if (clicks.length() <= s.getInt("count")) {
                    credit(uid, s.getInt("cash"), "sclick");
                }
                return ok().put("title", "슈퍼클릭").put("msg", clicks.length() + "번째로 클릭하셨습니다.");
            }
            case "fcfs_result": {
                JSONObject res;
                int rank = index(clicks, uid) + 1;
                if (m == null) {
                    res = noMember();
                } else if (rank == 0) {
                    res = fail("G005", "이번 회차에 클릭하지 않으셨습니다.");
                } else if (rank <= s.getInt("count")) {
                    res = ok().put("title", "축하합니다!").put("msg", String.format("%d번째 클릭으로 %,d캐시가 지급되었습니다.", rank, s.getInt("cash")));
                } else {
                    res = ok().put("title", "아쉽습니다").put("msg", rank + "번째 클릭입니다.\n지급 인원이 마감되었습니다.");
                }
                return clickState(res, uid);
            }
            case "fcfs_list":
                return ok().put("url", base + "page/winners");
            case "part_count":
                return (m == null ? noMember() : ok()).put("count", m == null ? 0 : m.getInt("tickets"));
            default:
                return unknown(act);
        }
    }

    /** Starts a new round when none is running or the last one has ended. */
    private void rollClick() throws Exception {
        if (sc != null && now() < sc.getLong("end")) {
            return;
        }
        if (sc != null) {
            scPast.put(sc);
        }
        JSONObject s = cat.getJSONObject("superclick");
        long click = now() + s.getLong("open_sec") * 1000;
        sc = new JSONObject().put("scidx", String.valueOf(scPast.length() + 1)).put("click", click)
                .put("end", click + s.getLong("click_sec") * 1000).put("joined", new JSONArray()).put("clicks", new JSONArray());
    }

    private JSONObject clickState(JSONObject res, String uid) throws Exception {
        String state = now() < sc.getLong("click") ? "0"
                : sc.getJSONArray("clicks").length() < cat.getJSONObject("superclick").getInt("count") ? "2" : "3";
        return res.put("state", state).put("user_state", has(sc.getJSONArray("joined"), uid) ? "1" : "0");
    }

    private long clickSecs() throws Exception {
        long t = now() < sc.getLong("click") ? sc.getLong("click") : sc.getLong("end");
        return Math.max(0, (t - now() + 999) / 1000);
    }

    // ---- popup: super-ball, popup ads --------------------------------------------------------

    private JSONObject popup(String act, JSONObject r, JSONObject m) throws Exception {
        rollClick();
        rollBall();
        String uid = m == null ? "" : m.getString("uid");
        boolean mayMove = m != null && (!sbChoice.containsKey(uid) || sbMayMove.contains(uid));
        JSONObject pop = cat.getJSONObject("popup");
        switch (act) {
            case "popup_ask": {
                JSONObject ball = new JSONObject().put("cash", cat.getJSONObject("superball").getInt("cash"))
                        .put("time", (sbEnd - now() + 999) / 1000).put("ballmove", mayMove ? "Y" : "N");
                if (!mayMove) {
                    ball.put("title", "슈퍼볼").put("msg", m == null ? "회원 정보가 없습니다."
                            : "이미 슈퍼볼을 선택하셨습니다.\n캐시를 적립하면 다시 옮길 수 있습니다.");
                }
                JSONArray balls = new JSONArray();
                for (int no = 1; no <= 10; no++) {
                    balls.put(new JSONObject().put("ballno", no).put("count", String.valueOf(Collections.frequency(sbChoice.values(), no))));
                }
                ball.put("balls", balls);
                if (sbChoice.containsKey(uid)) {
                    ball.put("ballno", sbChoice.get(uid));
                }
                JSONArray ads = new JSONArray();
                JSONArray list = pop.getJSONArray("ad");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject a = list.getJSONObject(i);
                    if (a.getString("mv_type").equals("O") && m != null && m.getJSONObject("free").optString(a.getString("idx")).equals(day(now()))) {
                        continue;
                    }
                    ads.put(new JSONObject().put("idx", a.getString("idx")).put("imgurl", img(a.getString("img"))).put("title", a.getString("title"))
                            .put("button", a.getString("button")).put("mv_type", a.getString("mv_type")).put("move", a.getString("move")));
                }
                return ok().put("uid", p(r, "uid")).put("superclick", new JSONObject().put("cash", cat.getJSONObject("superclick").getInt("cash"))
                        .put("time", Math.max(0, (sc.getLong("click") - now()) / 1000))).put("superball", ball).put("ad", ads)
                        .put("save", pop.getJSONArray("save"));
            }
            case "popup": {
                String no = p(r, "ballno");
                if (m == null) {
                    return noMember();
                }
                if (!no.matches("[1-9]|10")) {
                    return fail("P001", "공을 선택해 주세요.");
                }
                if (!mayMove) {
                    return fail("P002", "캐시를 적립하면 다시 옮길 수 있습니다.");
                }
                sbChoice.put(uid, Integer.valueOf(no));
                sbMayMove.remove(uid);
                return ok();
            }
            case "popup_free": {
                if (m == null) {
                    return noMember();
                }
                JSONObject ad = null;
                JSONArray list = pop.getJSONArray("ad");
                for (int i = 0; i < list.length(); i++) {
                    if (list.getJSONObject(i).getString("idx").equals(p(r, "adidx")) && list.getJSONObject(i).getString("mv_type").equals("O")) {
                        ad = list.getJSONObject(i);
                    }
                }
                if (ad == null) {
                    return fail("P003", "무료 캐시 광고가 아닙니다.");
                }
                if (m.getJSONObject("free").optString(p(r, "adidx")).equals(day(now()))) {
                    return fail("P004", "오늘은 이미 받으셨습니다.");
                }
                m.getJSONObject("free").put(p(r, "adidx"), day(now()));
                credit(uid, cat.getJSONObject("rewards").getInt("free_cash"), "event");
                return ok();
            }
            default:
                return unknown(act);
        }
    }

    /** Ends the super-ball round when its time is over: one ball is drawn, its pickers share the prize. */
    private void rollBall() throws Exception {
        if (now() < sbEnd) {
            return;
        }
        JSONObject b = cat.getJSONObject("superball");
        if (sbEnd != 0 && !sbChoice.isEmpty()) {
            int win = 1 + random.nextInt(10);
            List<String> winners = new ArrayList<>();
            for (Map.Entry<String, Integer> e : sbChoice.entrySet()) {
                if (e.getValue() == win && members.containsKey(e.getKey())) {
                    winners.add(e.getKey());
                }
            }
            for (String w : winners) {
                credit(w, b.getInt("cash") / winners.size(), "sball");
            }
        }
        sbChoice.clear();
        sbMayMove.clear();
        sbEnd = now() + b.getLong("round_sec") * 1000;
    }

    // ---- events ------------------------------------------------------------------------------

    private JSONObject event(String act, JSONObject r, JSONObject m) throws Exception {
        if (act.equals("list")) {
            JSONArray list = new JSONArray();
            JSONArray evs = cat.getJSONArray("events");
            for (int i = 0; i < evs.length(); i++) {
                JSONObject e = evs.getJSONObject(i);
                if (!e.has("hidden")) {
                    JSONObject o = new JSONObject().put("idx", e.getString("idx")).put("type", e.getString("type")).put("title", e.getString("title"))
                            .put("contents", e.getString("contents")).put("thumb", img(e.getString("thumb")));
                    list.put(e.has("page") ? o.put("url", base + "page/" + e.getString("page")) : o);
                }
            }
            return ok().put("event", list);
        }
        boolean needsUrl = act.equals("install");
        JSONObject e = eventOf(p(r, act.startsWith("review") ? "review_idx" : "evidx"));
        JSONObject res = null;
        if (m == null) {
            res = noMember();
        } else if (e == null && !act.equals("google_review")) {
            res = fail("E001", "종료된 이벤트입니다.");
        } else if (act.matches("install|save|google_review") && !b64ok(m, p(r, "encode"))) {
            res = badToken();
        }
        if (res != null) {
            return needsUrl ? res.put("url", base + "page/event_notice") : res;
        }
        String uid = m.getString("uid");
        JSONObject st = e == null ? null : m.getJSONObject("events").optJSONObject(e.getString("idx"));
        if (st == null) {
            st = new JSONObject().put("state", "0");
        }
        String state = st.getString("state");
        int cash = e == null ? 0 : e.optInt("cash");
        switch (act) {
            case "detail":
                return ok().put("type", e.getString("type")).put("cash", String.format("%,d캐시", cash)).put("title", e.getString("title"))
                        .put("subtitle", e.optString("subtitle")).put("image_url", img(e.optString("image"))).put("icon_url", img(e.optString("icon")))
                        .put("contents", e.getString("contents")).put("memo", e.optString("memo")).put("app_name", e.optString("app_name"))
                        .put("user_state", state);
            case "install":
                if (state.equals("2")) {
                    return fail("E002", "이미 참여한 이벤트입니다.").put("url", market(e.optString("app_name")));
                }
                keep(m, e, st.put("state", "1").put("src", p(r, "type")));
                return ok().put("url", market(e.optString("app_name"))).put("msg", "설치 후 앱을 실행하면 적립됩니다.");
            case "save":
                if (state.equals("2")) {
                    return fail("E002", "이미 적립된 이벤트입니다.");
                }
                if (state.equals("0")) {
                    return fail("E003", "참여하기를 눌러 앱을 설치해 주세요.");
                }
                keep(m, e, st.put("state", "2"));
                if (st.optString("src").equals("P")) {
                    m.put("tickets", m.getInt("tickets") + e.optInt("tickets", 1));
                    return ok().put("title", "적립 완료").put("msg", "참여권 " + e.optInt("tickets", 1) + "장이 지급되었습니다.");
                }
                credit(uid, cash, st.optString("src").equals("C") ? "save" : "event");
                return ok().put("title", "적립 완료").put("msg", String.format("%,d캐시가 적립되었습니다.", cash));
            case "blog_state":
                return ok().put("user_state", state).put("nickname", m.getString("nickname")).put("blog_url", st.optString("blog_url"));
            case "blog_event":
                if (!p(r, "blog_url").matches("https?://\\S+")) {
                    return fail("E004", "블로그 주소를 확인해 주세요.");
                }
                if (state.matches("2|3|4")) {
                    return fail("E002", state.equals("2") ? "이미 지급된 이벤트입니다." : "심사 중입니다.");
                }
                keep(m, e, st.put("state", "3").put("blog_url", p(r, "blog_url")));
                return ok().put("user_state", "3");
            case "google_review":
                if (m.getString("review_flag").equals("Y")) {
                    return fail("E002", "이미 참여하셨습니다.");
                }
                m.put("review_flag", "Y");
                credit(uid, cat.getJSONObject("rewards").getInt("google_review"), "event");
                return ok();
            case "posting_state": {
                if (state.equals("2")) {
                    return fail("E002", "이미 참여한 이벤트입니다.");
                }
                JSONArray images = new JSONArray();
                JSONArray names = e.optJSONArray("images");
                for (int i = 0; names != null && i < names.length(); i++) {
                    images.put(img(names.getString(i)));
                }
                return ok().put("contents", e.optString("post")).put("image", images);
            }
            case "posting_event":
                if (!p(r, "posting_url").matches("https?://\\S+")) {
                    return fail("E004", "게시물 주소가 없습니다.");
                }
                if (state.equals("2")) {
                    return fail("E002", "이미 참여한 이벤트입니다.");
                }
                keep(m, e, st.put("state", "2").put("posting_url", p(r, "posting_url")));
                credit(uid, cash, "event");
                return ok().put("msg", String.format("%,d캐시가 적립되었습니다.", cash));
            case "review_state":
                return review(ok(), st).put("app_name", e.optString("app_title")).put("icon", img(e.optString("icon")))
                        .put("contents", e.getString("contents")).put("link", e.optString("link"));
            case "review_event":
                if (p(r, "checkin").equals("U")) {
                    if (state.matches("1|2")) {
                        return fail("E002", state.equals("1") ? "심사 중입니다." : "이미 지급된 이벤트입니다.");
                    }
                    if (r.optInt("file_size") == 0) {
                        return fail("E005", "스크린샷 이미지를 선택해 주세요.");
                    }
                    st.put("state", "1").put("shot", r.getInt("file_size"));
                }
                keep(m, e, st);
                return review(ok(), st).put("msg", state.equals(st.getString("state")) ? "리뷰를 남긴 뒤 스크린샷을 올려 주세요." : "스크린샷이 등록되었습니다. 확인 후 지급됩니다.");
            default:
                return unknown(act);
        }
    }

    private JSONObject review(JSONObject res, JSONObject st) throws Exception {
        return res.put("user_state", st.getString("state")).put("btn_show", st.getString("state").matches("0|3") ? "Y" : "N");
    }

    private void keep(JSONObject m, JSONObject e, JSONObject st) throws Exception {
        m.getJSONObject("events").put(e.getString("idx"), st);
    }

    /** The catalogue's event with this idx (null when there is none); changes take effect at once. */
    public JSONObject eventOf(String idx) throws Exception {
        return byKey(cat.getJSONArray("events"), "idx", idx);
    }

    // ---- Twitter's API -----------------------------------------------------------------------

    /**
     * OAuth 1.0a as twitter4j speaks it: a request token for the callback it names; authorize
     * (the browser's page) signs in the user named by screen_name, or a new one, and redirects
     * to the callback with a verifier; the access token is given for a known token and its
     * verifier; then a tweet with its media is kept. The token comes in the OAuth header; an
     * unknown one is refused with 401. While the catalogue's twitter_down is true, all is 503.
     */
    private Object twitter(String path, JSONObject r, HttpExchange ex) throws Exception {
        if (cat.optBoolean("twitter_down")) {
            return 503;
        }
        // Unlike Twitter, which checks the OAuth signature, timestamp, nonce and consumer key,
        // this reads only oauth_token, from the Authorization header or else the parameters, and
        // no token secret it hands out is ever checked.
        Matcher header = Pattern.compile("oauth_token=\"([^\"]*)\"").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
        String token = header.find() ? dec(header.group(1)) : p(r, "oauth_token");
        JSONObject req = twRequests.get(token);
        switch (path) {
            case "oauth/request_token": {
                String t = fresh();
                // The callback is stored as sent: an oob callback, which Twitter answers with a
                // PIN page, would here become the Location of a redirect.
                twRequests.put(t, new JSONObject().put("callback", p(r, "oauth_callback")));
                return "oauth_token=" + t + "&oauth_token_secret=" + fresh() + "&oauth_callback_confirmed=true";
            }
            case "oauth/authorize": {
                if (req == null) {
                    return 401;
                }
                // Twitter's authorize shows a sign-in and consent page; here the request signs in
                // at once with no password, as screen_name or, when none is given, as a new user
                // twN whose id is that same twNext value, so the first such user is tw1 with id 1.
                String name = p(r, "screen_name").isEmpty() ? "tw" + twNext : p(r, "screen_name");
                if (!twUsers.containsKey(name)) {
                    twUsers.put(name, twNext++);
                }
                req.put("user", name).put("verifier", fresh());
                String cb = req.getString("callback");
                ex.getResponseHeaders().set("Location", cb + (cb.contains("?") ? "&" : "?") + "oauth_token=" + token
                        + "&oauth_verifier=" + req.getString("verifier"));
                return 302;
            }
            case "oauth/access_token": {
                if (req == null || !p(r, "oauth_verifier").equals(req.optString("verifier", null))) {
                    return 401;
                }
                twRequests.remove(token);
                String name = req.getString("user");
                String t = twUsers.get(name) + "-" + fresh();
                twAccess.put(t, name);
                return "oauth_token=" + t + "&oauth_token_secret=" + fresh() + "&user_id=" + twUsers.get(name)
                        + "&screen_name=" + URLEncoder.encode(name, "UTF-8");
            }
            case "1.1/statuses/update_with_media.json": {
                String name = twAccess.get(token);
                if (name == null) {
                    return 401;
                }
                // Unlike Twitter, tweet ids and user ids come from the one twNext counter, so they
                // interleave (user tw1 is 1, that user's first tweet 2); no media part is
                // required, duplicate or overlong text is kept, and of the media only the byte
                // count of the file part is stored.
                JSONObject tweet = new JSONObject().put("id", twNext++).put("text", p(r, "status")).put("media_size", r.optInt("file_size"))
                        .put("user", name).put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()));
                tweets.put(tweet);
                // The reply is the stored tweet with user swapped for an object whose name is the
                // screen name; Twitter's status also carries id_str, entities and other fields
                // that are absent here.
                return new JSONObject(tweet.toString())
                        .put("user", new JSONObject().put("id", twUsers.get(name)).put("name", name).put("screen_name", name));
            }
            default:
                return null;
        }
    }

    private String fresh() {
        return Long.toHexString(random.nextLong());
    }

    // ---- store -------------------------------------------------------------------------------

    private JSONObject store(String act, JSONObject r, JSONObject m) throws Exception {
        if (m == null) {
            return noMember();
        }
        String uid = m.getString("uid");
        JSONObject g = byKey(cat.getJSONArray("goods"), "goods_id", p(r, "goods_id"));
        switch (act) {
            case "state":  // the operator's store notice, if set, keeps the user out of the store
                return cat.optString("store_notice").isEmpty() ? ok() : ok().put("msg", cat.getString("store_notice"));
            case "buy_part": {
                int price = cat.getInt("ticket_price");
                if (!b64ok(m, p(r, "encode"))) {
                    return badToken();
                }
                if (m.getInt("cash") < price) {
                    return fail("C001", String.format("참여권은 %,d캐시입니다.\n캐시가 부족합니다.", price)).put("title", "캐시 부족");
                }
                credit(uid, -price, "ticket");
                m.put("tickets", m.getInt("tickets") + 1);
                return ok().put("title", "구매 완료").put("msg", "참여권 1장을 구매했습니다.\n보유 참여권: " + m.getInt("tickets") + "장");
            }
            case "brand_list": {
                JSONArray list = new JSONArray();
                JSONArray brands = cat.getJSONArray("brands");
                for (int i = 0; i < brands.length(); i++) {
                    JSONObject b = brands.getJSONObject(i);
                    if (b.getString("category").equals(p(r, "category"))) {
                        list.put(new JSONObject().put("brand_id", b.getString("brand_id")).put("brand_name", b.getString("brand_name"))
                                .put("brand_img", img("brand" + b.getString("brand_id"))).put("mode", b.getString("mode")));
                    }
                }
                return ok().put("brand", list);
            }
            case "goods_list": {
                JSONArray list = new JSONArray();
                JSONArray goods = cat.getJSONArray("goods");
                for (int i = 0; i < goods.length(); i++) {
                    JSONObject o = goods.getJSONObject(i);
                    if (o.getString("brand_id").equals(p(r, "brand_id"))) {
                        list.put(goods(new JSONObject(), o).put("sale_price", o.getInt("price")));
                    }
                }
                return ok().put("goods", list);
            }
            case "goods_info":
                if (g == null) {
                    return fail("S001", "판매하지 않는 상품입니다.");
                }
                return goods(ok(), g).put("brand_id", g.getString("brand_id")).put("cash", g.getInt("price"))
                        .put("exdate", g.getInt("exdate")).put("memo", g.getString("memo"));
            case "purchase": {
                if (g == null) {
                    return fail("S001", "판매하지 않는 상품입니다.");
                }
                if (!md5ok(p(r, "encode"), uid + g.getString("goods_id") + m.getString("regdate"))) {
                    return badToken();
                }
                int price = g.getInt("price");
                if (m.getInt("cash") < price) {
                    return fail("C001", String.format("캐시가 부족합니다.\n필요 캐시: %,d / 보유 캐시: %,d", price, m.getInt("cash"))).put("title", "캐시 부족");
                }
                if (p(r, "check").equals("Y")) {
                    return ok().put("title", "구매 확인").put("msg", String.format("%s\n%,d캐시로 구매하시겠습니까?", g.getString("goods_name"), price));
                }
                credit(uid, -price, "purchase");
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, g.getInt("exdate"));
                m.getJSONArray("coupons").put(goods(new JSONObject(), g).put("idx", String.valueOf(nextIdx++)).put("memo", g.getString("memo"))
                        .put("expire_date", day(c.getTimeInMillis())).put("barcode", String.format("%012d", (long) (random.nextDouble() * 1e12))));
                return ok().put("title", "구매 완료").put("msg", "쿠폰함에서 바코드를 확인하세요.").put("button_type", "2");
            }
            case "purchase_list": {
                JSONArray list = new JSONArray();
                JSONArray coupons = m.getJSONArray("coupons");
                for (int i = 0; i < coupons.length(); i++) {
                    JSONObject c = coupons.getJSONObject(i);
                    list.put(new JSONObject(c.toString()).put("state", c.getString("expire_date").compareTo(day(now())) >= 0 ? "1" : "3"));
                }
                return ok().put("purchase", list);
            }
            case "purchase_info": {
                JSONObject c = byKey(m.getJSONArray("coupons"), "idx", p(r, "purchase_idx"));
                if (c == null) {
                    return fail("S002", "쿠폰이 없습니다.");
                }
                if (!md5ok(p(r, "encode"), uid + c.getString("idx") + m.getString("regdate"))) {
                    return badToken();
                }
                return goods(ok(), c).put("expire_date", c.getString("expire_date")).put("memo", c.getString("memo"))
                        .put("barcode_img", base + "page/barcode?uid=" + URLEncoder.encode(uid, "UTF-8") + "&idx=" + c.getString("idx"));
            }
            default:
                return unknown(act);
        }
    }

    /** Puts the goods keys every store answer shares. */
    private JSONObject goods(JSONObject res, JSONObject g) throws Exception {
        JSONObject b = byKey(cat.getJSONArray("brands"), "brand_id", g.getString("brand_id"));
        return res.put("goods_id", g.getString("goods_id")).put("brand_id", g.getString("brand_id")).put("brand_name", b.getString("brand_name"))
                .put("goods_name", g.getString("goods_name")).put("goods_img", img("goods" + g.getString("goods_id")));
    }

    // ---- save (ad wall) ----------------------------------------------------------------------

    private JSONObject save(String act, JSONObject r, JSONObject m, HttpExchange ex) throws Exception {
        if (m == null) {
            return noMember();
        }
        String type = p(r, "type").equals("P") ? "P" : "C";
        switch (act) {
            case "order": {
                JSONArray list = new JSONArray();
                JSONArray names = cat.getJSONObject("order").getJSONArray(type);
                for (int i = 0; i < names.length(); i++) {
                    list.put(new JSONObject().put("name", names.getString(i)));
                }
                return ok().put("list", list).put("remote_addr", ex.getRemoteAddress().getAddress().getHostAddress());
            }
            case "save_list": {
                JSONArray items = new JSONArray();
                JSONArray rows = cat.getJSONArray("save");
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    if (!row.getString("price_type").equals(type)) {
                        continue;
                    }
                    JSONObject e = eventOf(row.optString("evidx"));
                    JSONObject st = e == null ? null : m.getJSONObject("events").optJSONObject(e.getString("idx"));
                    String state = st == null ? "0" : st.getString("state");
                    if (e != null && state.equals("2")) {
                        continue;
                    }
                    JSONObject o = new JSONObject().put("type", "11").put("ad_company", "neo").put("supplier_idx", "")
                            .put("actflag", "Y");
                    if (e != null) {
                        o.put("title", e.getString("title")).put("icon", e.optString("icon", e.getString("thumb"))).put("description", e.getString("contents"))
                                .put("app_package", e.optString("app_name")).put("evidx", e.getString("idx"))
                                .put("price", e.has("tickets") ? "참여권 " + e.getInt("tickets") + "장" : String.format("+%,d캐시", e.optInt("cash")));
                    }
                    for (Iterator<String> it = row.keys(); it.hasNext(); ) {
                        String k = it.next();
                        o.put(k, row.get(k));
                    }
                    o.put("icon", img(o.getString("icon"))).put("app_package", o.optString("app_package"));
                    o.remove("price_type");
                    items.put(o);
                }
                // the ticket list (P) has no video offer: SaveView hides its button there
                return ok().put("video_adflag", type.equals("P") ? "N" : cat.getString("video_adflag")).put("video_popup", "Y").put("items", items);
            }
            case "save_req":
                return logged(act, r);
            default:
                return unknown(act);
        }
    }

    // ---- games: list, pick board -------------------------------------------------------------

    private JSONObject games(String act, JSONObject r, JSONObject m) throws Exception {
        if (m == null) {
            JSONObject res = noMember();
            // a pick's failure carries its message as an object (PickBoardFragment, 10202)
            return act.equals("pick") ? pickFail(res.getString("return_code"), res.getString("msg")) : res;
        }
        if (act.equals("game_list")) {
            JSONArray list = new JSONArray(cat.getJSONArray("games").toString());
            for (int i = 0; i < list.length(); i++) {
                JSONObject g = list.getJSONObject(i);
                g.put("cash", g.getString("idx").equals("1") ? cat.getJSONObject("superclick").getInt("cash") : topPrize());
            }
            return ok().put("games", list);
        }
        rollBoard();
        boolean sameBoard = p(r, "p_idx").equals(String.valueOf(pIdx));
        if (act.equals("pick_board")) {
            JSONObject res = ok().put("remain_time", Math.max(1, (pEnd - now()) / 1000)).put("p_idx", String.valueOf(pIdx));
            JSONArray left = new JSONArray();
            for (String prize : PRIZES) {
                int n = 0;
                for (int i = 0; i < 50; i++) {
                    n += pPicks[i] == null && pCards[i].equals(prize) ? 1 : 0;
                }
                left.put(new JSONObject().put("goods_type", prize).put("count", n));
            }
            JSONArray picks = new JSONArray();
            for (JSONObject pick : pPicks) {
                if (pick != null) {
                    picks.put(pick);
                }
            }
            return (sameBoard ? res : res.put("refresh", "Y")).put("goods_list", left).put("pick_board", picks);
        }
        if (!act.equals("pick")) {
            return unknown(act);
        }
        int no = p(r, "no").matches("\\d{1,2}") ? Integer.parseInt(p(r, "no")) : 0;
        if (!sameBoard) {
            return pickFail("G001", "새 판이 시작되었습니다.").put("refresh", "Y");
        }
        if (no < 1 || no > 50) {
            return pickFail("G002", "카드를 선택해 주세요.");
        }
        if (pPicks[no - 1] != null) {
            return pickFail("G003", "이미 뒤집힌 카드입니다.");
        }
        if (m.getInt("tickets") < 1) {
            // one button: the app opens the ticket screen on its OK (onClickOk 5001)
            return ok().put("return_code", "G004").put("msg", new JSONObject().put("msg_type", "dialog").put("button_type", "1")
                    .put("title", "참여권 부족").put("desc1", "참여권이 부족합니다.").put("desc2", "확인을 누르면 참여권을 받으러 갑니다."));
        }
        String prize = pCards[no - 1];
        String name = prize.replace("_C", "캐시");
        m.put("tickets", m.getInt("tickets") - 1);
        pPicks[no - 1] = new JSONObject().put("no", String.valueOf(no)).put("nickname", m.getString("nickname"))
                .put("goods_name", name).put("time", new SimpleDateFormat("HH:mm").format(new Date()));
        credit(m.getString("uid"), Integer.parseInt(prize.replace("_C", "")), "event");
        return ok().put("goods_type", prize).put("goods_name", name);
    }

    private int topPrize() throws Exception {
        for (String prize : PRIZES) {
            if (cat.getJSONObject("pick").getJSONObject("prizes").optInt(prize) > 0) {
                return Integer.parseInt(prize.replace("_C", ""));
            }
        }
        return 0;
    }

    private JSONObject pickFail(String code, String text) throws Exception {
        return ok().put("return_code", code).put("msg", new JSONObject().put("msg_type", "error").put("desc1", text));
    }

    /** Lays out a new board of 50 face-down cards when none is running or the last one has expired. */
    private void rollBoard() throws Exception {
        if (now() < pEnd) {
            return;
        }
        JSONObject pick = cat.getJSONObject("pick");
        List<String> cards = new ArrayList<>();
        for (String prize : PRIZES) {
            for (int i = 0; i < pick.getJSONObject("prizes").optInt(prize); i++) {
                cards.add(prize);
            }
        }
        while (cards.size() < 50) {
            cards.add("5_C");
        }
        Collections.shuffle(cards, random);
        pCards = cards.subList(0, 50).toArray(new String[0]);
        pPicks = new JSONObject[50];
        pIdx++;
        pEnd = now() + pick.getLong("board_sec") * 1000;
    }

    // ---- com.brabelor ad wall ----------------------------------------------------------------

    private Object adsync(String what, JSONObject r) throws Exception {
        String user = p(r, "user_id");
        JSONObject m = null;
        for (int i = 0; i < 3 && m == null; i++) {
            m = members.get(user);
            user = dec(user);
        }
        JSONArray ads = cat.getJSONObject("adsync").getJSONArray("ads");
        JSONObject ad = byKey(ads, "ad_no", p(r, "ad_no"));
        String q = "&user_id=" + URLEncoder.encode(p(r, "user_id"), "UTF-8");
        switch (what) {
            case "list": {
                JSONArray open = new JSONArray();
                JSONArray done = new JSONArray();
                int saved = 0;
                for (int i = 0; i < ads.length(); i++) {
                    JSONObject a = new JSONObject(ads.getJSONObject(i).toString().replace("{base}", base));
                    a.put("thumb_img", img(a.getString("thumb"))).put("detail_url", base + "adsync/detail?ad_no=" + a.getInt("ad_no") + q);
                    a.remove("thumb");
                    if (m != null && has(m.getJSONArray("adsync"), a.getString("ad_no"))) {
                        done.put(new JSONObject().put("ad_no", a.getInt("ad_no")).put("ad_subject", a.getString("ad_subject"))
                                .put("front_point", a.getString("front_point")).put("thumb_img", a.getString("thumb_img")).put("detail_url", a.getString("detail_url")));
                    } else if (m != null) {
                        saved += Integer.parseInt(a.getString("front_point"));
                        open.put(a);
                    }
                }
                JSONArray banners = new JSONArray();
                JSONArray list = cat.getJSONObject("adsync").getJSONArray("banners");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject b = list.getJSONObject(i);
                    banners.put(new JSONObject().put("seq", b.getInt("seq")).put("img_url", img(b.getString("img"))).put("link_url", base + "page/" + b.getString("page")));
                }
                return new JSONObject().put("result", m == null ? "E001" : "S000").put("save_point", saved).put("point_name", "캐시")
                        .put("footer_url", base + "adsync/cs").put("ads", open).put("banners", banners).put("completes", done);
            }
            case "detail":
                if (ad == null) {
                    return null;
                }
                return html(ad.getString("ad_subject"), esc(ad.getString("alert_msg")) + "<p>적립: " + ad.getString("front_point") + "캐시</p>"
                        + "<p><a href=\"" + base + "adsync/join?ad_no=" + ad.getInt("ad_no") + q + "\">참여하기</a></p>");
            case "join":
                if (ad == null || m == null) {
                    return html("참여 실패", "광고 또는 회원 정보가 없습니다.");
                }
                if (has(m.getJSONArray("adsync"), ad.getString("ad_no"))) {
                    return html("참여 완료", "이미 적립된 광고입니다.");
                }
                m.getJSONArray("adsync").put(ad.getString("ad_no"));
                credit(m.getString("uid"), Integer.parseInt(ad.getString("front_point")), "save");
                return html("참여 완료", ad.getString("front_point") + "캐시가 적립되었습니다.");
            case "cs":
                return page("cs", r);
            default:
                return null;
        }
    }

    // ---- web pages and images ----------------------------------------------------------------

    private String page(String name, JSONObject r) throws Exception {
        StringBuilder sb = new StringBuilder();
        switch (name) {
            case "exchange": {
                JSONObject m = members.get(p(r, "uid"));
                JSONArray list = m == null ? new JSONArray() : m.getJSONArray("exchanges");
                for (int i = list.length() - 1; i >= 0; i--) {
                    JSONObject o = list.getJSONObject(i);
                    sb.append(String.format("<li>%s %,d원 %s</li>", o.getString("date"), o.getInt("money"), o.getString("status")));
                }
                return html("현금 교환 내역", list.length() == 0 ? "신청 내역이 없습니다." : "<ul>" + sb + "</ul>");
            }
            case "winners": {
                int count = cat.getJSONObject("superclick").getInt("count");
                JSONArray rounds = new JSONArray(scPast.toString());
                if (sc != null) {
                    rounds.put(sc);
                }
                for (int i = rounds.length() - 1; i >= 0; i--) {
                    JSONArray clicks = rounds.getJSONObject(i).getJSONArray("clicks");
                    sb.append("<h4>").append(rounds.getJSONObject(i).getString("scidx")).append("회차</h4><ol>");
                    for (int j = 0; j < clicks.length() && j < count; j++) {
                        JSONObject w = members.get(clicks.getString(j));
                        sb.append("<li>").append(esc(w == null ? "-" : w.getString("nickname"))).append("</li>");
                    }
                    sb.append("</ol>");
                }
                return html("슈퍼클릭 지급명단", sb.toString());
            }
            case "barcode": {
                JSONObject m = members.get(p(r, "uid"));
                JSONObject c = m == null ? null : byKey(m.getJSONArray("coupons"), "idx", p(r, "idx"));
                if (c == null) {
                    return html("쿠폰", "쿠폰이 없습니다.");
                }
                return html(c.getString("goods_name"), "<p style=\"font:bold 28px monospace;letter-spacing:4px\">" + c.getString("barcode") + "</p>"
                        + "<p>유효기간: " + c.getString("expire_date") + "</p>");
            }
            default: {
                JSONArray text = cat.getJSONObject("pages").optJSONArray(name);
                return text == null ? null : html(text.getString(0), text.getString(1));
            }
        }
    }

    private String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    /**
     * A placeholder image: one solid colour, which the number the name ends with picks (so the
     * images of a set, intro1, intro2, ..., differ), or else the name's hash.
     */
    private byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Matcher number = Pattern.compile("(\\d+)$").matcher(name);
        int rgb = SHADES[Math.floorMod(number.find() ? Integer.parseInt(number.group(1)) : name.hashCode(), SHADES.length)];
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("return_code", "S000");
    }

    private static JSONObject fail(String code, String msg) throws Exception {
        return new JSONObject().put("return_code", code).put("title", "알림").put("msg", msg);
    }

    private static JSONObject noMember() throws Exception {
        return fail("M002", "회원 정보가 없습니다. 다시 로그인해 주세요.");
    }

    private static JSONObject badToken() throws Exception {
        return fail("M004", "인증 정보가 올바르지 않습니다. 다시 로그인해 주세요.");
    }

    private static JSONObject unknown(String act) throws Exception {
        return fail("E999", "알 수 없는 요청입니다: " + act);
    }

    private JSONObject logged(String act, JSONObject r) throws Exception {
        if (!logs.has(act)) {
            logs.put(act, new JSONArray());
        }
        logs.getJSONArray(act).put(new JSONObject(r.toString()).put("time", time(now())));
        return ok();
    }

    private JSONObject nicknameCheck(String nick, String self) throws Exception {
        if (nick.trim().isEmpty()) {
            return fail("J004", "닉네임을 입력해 주세요.");
        }
        JSONObject o = byNickname(nick);
        return o != null && !o.getString("uid").equals(self) ? fail("J007", "이미 사용중인 닉네임입니다.") : ok();
    }

    private JSONObject byNickname(String nick) throws Exception {
        for (JSONObject m : members.values()) {
            if (m.getString("nickname").equals(nick) && "A".equals(m.getString("status"))) {
                return m;
            }
        }
        return null;
    }

    private JSONObject find(String type, String id) throws Exception {
        for (JSONObject m : members.values()) {
            if (m.getString("join_type").equals(type) && m.getString("userid").equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** Remembers the device and ad ids a member's tokens are made from. */
    private void device(JSONObject m, JSONObject r) throws Exception {
        if (r.has("deviceid") && !has(m.getJSONArray("devices"), p(r, "deviceid"))) {
            m.getJSONArray("devices").put(p(r, "deviceid"));
        }
        if (r.has("gadid") && !has(m.getJSONArray("gadids"), p(r, "gadid"))) {
            m.getJSONArray("gadids").put(p(r, "gadid"));
        }
    }

    private int earned(JSONObject m, String kind) throws Exception {
        int sum = 0;
        JSONArray ledger = m.getJSONArray("ledger");
        for (int i = 0; i < ledger.length(); i++) {
            JSONObject o = ledger.getJSONObject(i);
            sum += o.getString("kind").equals(kind) ? o.getInt("amount") : 0;
        }
        return sum;
    }

    /** encode = Base64(regdate + "_" + device id); any Base64 alphabet, wrapping or padding is taken. */
    private boolean b64ok(JSONObject m, String encode) throws Exception {
        String s = encode.replaceAll("\\s", "").replace('-', '+').replace('_', '/').replace("=", "");
        String text;
        try {
            text = new String(Base64.getDecoder().decode(s + "===".substring(0, (4 - s.length() % 4) % 4)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        JSONArray devices = m.getJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) {
            if (text.equals(m.getString("regdate") + "_" + devices.getString(i))) {
                return true;
            }
        }
        return false;
    }

    /** encode = MD5 hex of the text; case and dropped leading zeros are taken. */
    private static boolean md5ok(String encode, String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return !encode.trim().isEmpty() && new BigInteger(1, d).toString(16).equals(encode.trim().toLowerCase().replaceFirst("^0+", ""));
    }

    private static JSONObject byKey(JSONArray list, String key, String value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(key).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean has(JSONArray list, String value) throws Exception {
        return index(list, value) >= 0;
    }

    private static int index(JSONArray list, String value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getString(i).equals(value)) {
                return i;
            }
        }
        return -1;
    }

    private static String p(JSONObject r, String key) {
        return r.isNull(key) ? "" : r.optString(key);
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private String img(String name) {
        return base + "img/" + name + ".png";
    }

    private static String market(String pkg) {
        return "market://details?id=" + pkg;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
    }

    private static String day(long t) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t));
    }

    private static String hm(long t) {
        return new SimpleDateFormat("HH:mm").format(new Date(t));
    }

    /** The Monday that starts the week of t; exchanges are taken once a week. */
    private static String week(long t) {
        return Instant.ofEpochMilli(t).atZone(ZoneId.systemDefault()).toLocalDate().with(DayOfWeek.MONDAY).toString();
    }
}
