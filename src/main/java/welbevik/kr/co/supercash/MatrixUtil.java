/*
 * Static helpers whose only state is a font cache: getFont loads each asset font once under a
 * lock, and chanteFont and setGlobalFont draw from it. The other methods stand alone. They cover
 * MD5, Base64 and URL coding that return "" on failure, package and running-service lookups,
 * browser and settings intents, clock texts from second counts, a counting animation, the first
 * non-loopback IPv4 address, and a Facebook feed post through the active session.
 */
package welbevik.kr.co.supercash;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers shared by the screens: the app font, encodings, package and service checks, the
 * browser, time texts and Facebook posting.
 */
public class MatrixUtil {

    private static final String FONT_NORMAL = "font/NanumGothic.otf";
    private static final String FONT_BOLD = "font/NanumGothicBold.otf";

    /**
     * Cache keyed by asset path, so each font file is read once and the same Typeface is shared by
     * all views; only the synchronized getFont touches it.
     */
    private static final Map<String, Typeface> fonts = new HashMap<String, Typeface>();

    /**
     * The first call for a path loads the asset and stores it, and later calls return that object;
     * if loading throws, nothing is stored.
     */
    private static synchronized Typeface getFont(Context context, String path) {
        Typeface typeface = fonts.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), path);
            fonts.put(path, typeface);
        }
        return typeface;
    }

    //  앱 기본 폰트
    public static Typeface chanteFont(Context context) {
        return getFont(context, FONT_NORMAL);
    }

    /**
     * Sets the app font on every TextView (buttons and edit texts too) in the view tree; bold
     * text gets the bold font.
     */
    public static void setGlobalFont(Context context, View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Typeface current = textView.getTypeface();
            // A null typeface counts as regular. Bold and bold-italic get the bold file, while
            // italic alone gets the regular one and loses its italic style.
            boolean bold = current != null && current.isBold();
            textView.setTypeface(getFont(context, bold ? FONT_BOLD : FONT_NORMAL));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setGlobalFont(context, group.getChildAt(i));
            }
        }
    }

    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    //  MD5 (소문자 hex)
    public static String getMd5Hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask makes the int 0..255, so byte -1 prints as "ff"; unmasked, the int -1
                // would print "ffffffff".
                hex.append(String.format("%02x", b & 0xff));
            }
            // Sixteen digest bytes give 32 hex characters; any failure returns "".
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String encodeBase64(String text) {
        try {
            // NO_WRAP keeps the output on one line, with no newline every 76 characters.
            return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String decodeBase64(String text) {
        try {
            // DEFAULT decoding accepts line breaks; malformed input throws
            // IllegalArgumentException and comes back as "".
            return new String(Base64.decode(text, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String urlEncode(String text) {
        try {
            // Form encoding: a space becomes "+", so "a b&c" gives "a+b%26c".
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String urlDecode(String text) {
        try {
            // "+" decodes to a space; a "%" not followed by two hex digits throws and returns "".
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isInstalledPackage(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Full class names are compared, and the first match ends the scan.
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the URL in the browser. False when no app can show it or the start fails.
     */
    public static boolean startBasicBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) {
                // Starting an activity from a context that is not an activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        } catch (Exception e) {
            // Any other failure, e.g. Uri.parse throwing on a null URL.
            e.printStackTrace();
            return false;
        }
    }

    //  앱 설정 화면
    public static void launchAppSetting(Context context) {
        // Opens this app's details page in the system settings, found through its package: URI.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    //  남은 시간 "HH:mm:ss"
    public static String getTimeFromSeconds(int seconds) {
        // Hours are not capped at 24: 90061 seconds gives "25:01:01".
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    //  팝업 남은 시간 "HH시간 mm분 ss초"
    public static String getTimeFromSecondsPopup(int seconds) {
        // Same split with Korean unit words: 3725 seconds gives "01시간 02분 05초".
        return String.format("%02d시간 %02d분 %02d초", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * Counts the number shown in the TextView from one value to the other. Every step shows plain
     * digits, so the text can be read back as a number.
     */
    public static void animateTextView(Integer from, Integer to, final TextView textView) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        // Always one second, whatever the span: going from 0 to 500 passes about 500 a second, so
        // frames skip values.
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is an Integer, so the text shows plain digits, e.g. "1500"
                // rather than "1,500".
                textView.setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        animator.start();
    }

    //  단말 IP (IPv4, 없으면 "")
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Addresses are taken in the order the system lists them, so with several networks
                // up the first one listed wins.
                for (InetAddress address : Collections.list(network.getInetAddresses())) {
                    // Loopback and IPv6 addresses are skipped.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Posts to the member's Facebook feed through the open session. Without the publish
     * permission it asks for it first; the post is then made on the next call.
     */
    public static void postingFaceBook(Activity activity, String name, String caption,
                                       String description, String link, String picture) {
        Session session = Session.getActiveSession();
        // Without an open session nothing is posted, and the caller is not told.
        if (session == null || !session.isOpened()) {
            return;
        }
        if (!session.getPermissions().contains("publish_actions")) {
            // The permission prompt shows over the given activity; this call ends without posting.
            session.requestNewPublishPermissions(
                    new Session.NewPermissionsRequest(activity, Arrays.asList("publish_actions")));
            return;
        }
        Bundle params = new Bundle();
        params.putString("name", name);
        params.putString("caption", caption);
        params.putString("description", description);
        params.putString("link", link);
        params.putString("picture", picture);
        // Runs in the background with no callback, so the outcome is not reported.
        new Request(session, "me/feed", params, HttpMethod.POST).executeAsync();
    }
}
