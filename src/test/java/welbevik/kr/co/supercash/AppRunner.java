package welbevik.kr.co.supercash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

/** Test support: the replacement server, and the app's screens followed as the system would. */
public final class AppRunner {
    private static ReplacementServer server;

    private AppRunner() {
    }

    /** The replacement server on the port the app's app_host names, with a fresh state. */
    public static ReplacementServer server() throws Exception {
        if (server == null) {
            server = ReplacementServer.start(18095);
        }
        // the requests an earlier test left in flight are answered and handled before this one starts,
        // so that no answer of theirs opens an earlier screen's dialog among this test's
        settle();
        ShadowDialog.reset();
        ShadowToast.reset();
        // a device has its own id, which the app sends and makes its request tokens from
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d2a9b3c4d7");
        server.reset();
        return server;
    }

    /** A member joined on the server (ID, password, profile) and saved on the device, as after J3 and J5. */
    public static JSONObject signUp(String id, String password, String nickname) throws Exception {
        String uid = post("join", new JSONObject().put("act", "normal_join").put("userid", id)
                .put("passwd", password)).getString("uid");
        JSONObject joined = post("join", new JSONObject().put("act", "join_ok").put("uid", uid)
                .put("nickname", nickname).put("birth", "1990").put("region", "서울").put("sex", "M").put("married", "N"));
        SuperApplication app = (SuperApplication) RuntimeEnvironment.getApplication();
        app.writeMemberShip("N", id, password);
        app.writeMemberUid(uid);
        app.writeMemberNickname(nickname);
        app.writeMemberRegdate(joined.getString("regdate"));
        return server.member(uid);
    }

    /** Sends one request to the replacement server as the app's HttpManager does. */
    public static JSONObject post(String page, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + page).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Runs the main looper (its clock 50 ms a step) while the app's threads work, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until no request of the app is under way and its answers are handled. */
    public static void settle() {
        waitUntil(() -> {
            boolean quiet = noRequest();
            shadowOf(Looper.getMainLooper()).idle();
            return quiet && noRequest();
        });
    }

    /**
     * A rule that settles the app after each test, so that no answer the test left in flight is
     * handled in the next test's set-up, before that test's application is in place.
     */
    public static ExternalResource settledAfterEachTest() {
        return new ExternalResource() {
            @Override
            protected void after() {
                settle();
            }
        };
    }

    private static boolean noRequest() {
        return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("HttpManager"));
    }

    /** Answers a pending permission request as a user who allows it in the system dialog. */
    public static void allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Waits for the screen that this one starts, and starts it as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        // system screens (the permission dialog) have no component of the app's
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null
                && started[0].getComponent() != null);
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, started[0]).setup().get();
        allowPermissions(activity);
        return activity;
    }

    /** Starts the launcher screen and follows the app to the first screen after the logo. */
    public static Activity startApp() throws Exception {
        Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        allowPermissions(logo);
        return next(logo);
    }

    /** The texts of the shown TextViews (and buttons) of a screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
