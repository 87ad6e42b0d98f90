/*
 * Application subclass that starts the process (multidex, Kakao SDK) and acts as a process-wide
 * helper reached through the static getInstance(). Most methods are read/write pairs over one
 * SharedPreferences file; some open it MODE_PRIVATE and some MODE_MULTI_PROCESS, and every write
 * is committed synchronously. Notifications take one of two paths. notifyUser and
 * showAlwaysNotification either build the notice at once, or first fetch an image with Picasso
 * into a BitmapTarget, which then calls back into showNotifyUser or showOnGoingNotification. Other
 * helpers hash Google account names, keep a badge count in an internal file, build analytics
 * trackers lazily, and open store links after asking the package manager to free cache space.
 */
package welbevik.kr.co.supercash;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.kakao.auth.ApprovalType;
import com.kakao.auth.AuthType;
import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.ISessionConfig;
import com.kakao.auth.KakaoAdapter;
import com.kakao.auth.KakaoSDK;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

public class SuperApplication extends MultiDexApplication {

    public static final int EXEC_APP_NONE                   = 0;
    public static final int EXEC_APP_SAVE_1                 = 1;
    public static final int EXEC_APP_EVENT                  = 11;
    public static final int EXEC_APP_INVITE_FRIEND          = 12;
    public static final int EXEC_APP_BLOG                   = 13;
    public static final int EXEC_APP_GAME_CLICK             = 14;
    public static final int EXEC_APP_GAME_PICK              = 17;
    public static final int EXEC_APP_GAME_LIST              = 19;

    /**
     * Values returned by readPopupPackageUse, kept as strings in preferences. A package that was
     * never written reads back as TARGET_APP_NOT_USE.
     */
    public static String TARGET_APP_NOT_INSTALLED           = "0";
    public static String TARGET_APP_NOT_USE                 = "1";
    public static String TARGET_APP_USE                     = "2";

    public static int CUSTOM_NOTIFICATION                   = 20151229;

    /**
     * Written only through setCurrentActivity and read by the Kakao adapter's getTopActivity. It
     * stays null until some caller sets it.
     */
    private static Activity currentActivity = null;

	/**
	 * Assigned in onCreate, so getInstance returns null for any code that runs before the
	 * Application is created.
	 */
	private static SuperApplication appInstance = null;

    public int APP_REAL = 1;
	
	private String packageName = "";

	/**
	 * Created on the first sendErrorLog call and reused for every later one.
	 */
	private HttpManager httpManager = null;

    /**
     * Holds the image target for the ongoing notification. Each showAlwaysNotification call with
     * an image replaces the previous one.
     */
    private BitmapTarget onGoingTarget = null;

    /**
     * Keys for getTracker's cache. APP_TRACKER is built from the tracking_id string resource; the
     * other two are both built from the global_tracker XML.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * At most one tracker per TrackerName, filled lazily. Access goes through the synchronized
     * getTracker.
     */
    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
    public void onCreate() {
        // Loads the secondary dex files ahead of the rest of startup, so that classes used below
        // can be found.
        MultiDex.install(this);
        super.onCreate();

        // Must come before KakaoSDK.init, because the adapter's getApplicationContext reaches this
        // instance through getInstance().
        appInstance = this;

        if(isDebuggable() == false){
            APP_REAL = 1;
        }
		
		packageName = getPackageName();

        // The SDK reads its session and application settings from the adapter defined below.
        KakaoSDK.init(new KakaoSDKAdapter());
    }

    /**
     * Reads FLAG_DEBUGGABLE from this package's own ApplicationInfo. It falls back to false if the
     * package lookup throws.
     */
    private boolean isDebuggable(){
        boolean isDebug = false;

        Context context = getApplicationContext();
        PackageManager pm = context.getPackageManager();

        try{
            ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(), 0);
            if((appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            {
                isDebug = true;
            }
            else
            {
                isDebug = false;
            }
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return isDebug;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, so on real devices the cache
        // cleanup does not run from here.
        deleteCacheFiles();
        super.onTerminate();
    }

    public static SuperApplication getInstance() {
		return appInstance;
	}

    /**
     * The trailing separator lets callers append a bare file name, e.g. "badge.txt".
     */
    public String getInternalDir(Context context) {
        String filePath = context.getFilesDir().getAbsolutePath() + File.separator;
        return filePath;
    }

    /**
     * Builds a folder path under external storage and creates the folder if it is missing. A
     * failed mkdirs is only logged; the path is still returned.
     */
    public String getExternalDir() {
        String folderDirs = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SUPERCASH" + File.separator;
        try {
            File file = new File(folderDirs);
            if (!file.exists()) {
                file.mkdirs();
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        return folderDirs;
    }

    /**
     * Subfolder "cache" under getExternalDir. It is recreated on each call if missing, and the
     * returned path ends with a separator.
     */
    public String getHeyCacheDir() {
        String folderDirs = getExternalDir() + "cache" + File.separator;
        File file = new File(folderDirs);
        if(file.exists() == false){
            file.mkdirs();
        }
        return folderDirs;
    }

    /**
     * Deletes the entries directly inside the cache folder, not recursively. File.delete does not
     * remove a directory that still has content, so such subfolders remain. A media-scan broadcast
     * for the folder follows.
     */
    public void deleteCacheFiles() {
        try
        {
            File heyFile = new File(getHeyCacheDir());
            if(heyFile != null){
                File[] cacheFileList = heyFile.listFiles();
                if(cacheFileList != null){
                    for(File cacheFile : cacheFileList) {
                        if(cacheFile.exists() == true){
                            cacheFile.delete();
                        }
                    }

                    // 갤러리에 바로 삭제를 알려준다.
                    Intent intent = new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,  Uri.parse(getHeyCacheDir()));
                    sendBroadcast(intent);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the name of the first account whose type is "com.google". It returns "" when there
     * is none, or when reading accounts throws, for example a SecurityException without the
     * accounts permission.
     */
    public String getGoogleAccount() {
        String mailAddress = "";

        try
        {
            Account[] accounts = AccountManager.get(getApplicationContext()).getAccounts();
            for(int i=0; i < accounts.length; i++)
            {
                Account account = accounts[i];
                if(account.type.equals("com.google"))
                {
                    mailAddress = account.name;
                    break;
                }
            }
        }
        catch(SecurityException e)
        {
            e.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return mailAddress;
    }

    /**
     * Collects every Google-type account whose name matches the e-mail pattern and joins their
     * SHA-1 hex digests with commas. For example, two such accounts give "hexA,hexB". The result
     * is null when no account qualifies.
     */
    public String getInnoClickAccountID() {
        String googleID = null;

        try
        {
            Pattern pattern = Patterns.EMAIL_ADDRESS;
            Account[] accounts = AccountManager.get(this).getAccounts();
            int cnt = 0;

            for(Account account : accounts)
            {
                if(pattern.matcher(account.name).matches())
                {
                    if(account.type.equals("com.google"))
                    {
                        try
                        {
                            // cnt rises only after a successful hash. If the first hash throws,
                            // the next success still takes the else branch, so the result never
                            // starts with a comma.
                            if(cnt > 0){
                                googleID += "," + SHA1(account.name);
                            }else{
                                googleID = SHA1(account.name);
                            }
                            cnt++;
                        }
                        catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                        catch (UnsupportedEncodingException e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        catch(SecurityException e)
        {
            e.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return googleID;
    }

    /**
     * Turns each byte into two lowercase hex characters, high nibble first. For example, 0x3F
     * gives "3f", and a 20-byte SHA-1 digest gives 40 characters.
     */
    private String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte b : data) {
            // The byte is widened to int with sign extension; the mask keeps only the high nibble.
            // For 0xAB (-85): 0xFFFFFFAB >>> 4 = 0x0FFFFFFA, and & 0x0F gives 0xA.
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            // The loop body runs twice, with two_halfs at 0 and then 1. The first pass emits the
            // high nibble; the second emits the low nibble loaded at the end of the first pass.
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Encodes the text as ISO-8859-1, which uses one byte per char, so text.length() equals the
     * number of bytes fed to the digest. Chars outside Latin-1 are encoded as '?' before hashing.
     */
    public String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException  {

        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        byte[] sha1hash = md.digest();
        return convertToHex(sha1hash);
    }

    /**
     * Broadcasts a launcher badge-update intent carrying this package name, LogoActivity as the
     * launcher class, and the count, then stores the count through saveBadgeCount. Both steps
     * share one try block, so if the broadcast throws, the count is not saved.
     */
    public void setBadgeCount(int count) {
        try
        {
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");

            ComponentName componentName = new ComponentName(getApplicationContext(), getClass());
            String launcherClassName = String.format("%s", LogoActivity.class.getName());

            intent.putExtra("badge_count_package_name", componentName.getPackageName());
            intent.putExtra("badge_count_class_name", launcherClassName);
            intent.putExtra("badge_count", count);

            sendBroadcast(intent);

            saveBadgeCount(count);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stores the count as decimal text in badge.txt, e.g. 12 becomes "12". FileOutputStream
     * truncates the file, so each call replaces the old value. If the file cannot be created, the
     * method returns without writing.
     */
    public void saveBadgeCount(int count) {
        String badge = String.valueOf(count);
        String badgeFilePath = getInternalDir(getApplicationContext()) + "badge.txt";
        File badgeFile = new File(badgeFilePath);

        // 최초 실행시 파일이 없을 경우
        if (!badgeFile.exists()) {
            try {
                badgeFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        try {
            FileOutputStream fos = new FileOutputStream(badgeFile);
            fos.write(badge.getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads badge.txt back and parses it with Integer.valueOf. A missing file yields 0, which is
     * the state before the first saveBadgeCount.
     */
    public int getBadgeCount() {
        int badgeCount = 0;

        String readBadge = "";
        String badgeFilePath = getInternalDir(getApplicationContext()) + "badge.txt";
        File badgeFile = new File(badgeFilePath);
        if (badgeFile.exists()) {
            try {
                // The buffer is sized to the file length and filled by a single read call.
                byte[] buffer = new byte[(int)badgeFile.length()];

                FileInputStream fin = new FileInputStream(badgeFile);
                fin.read(buffer);
                fin.close();

                readBadge = new String(buffer, 0, buffer.length);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            badgeCount = Integer.valueOf(readBadge);
        }
        return badgeCount;
    }

    /**
     * Runs at most once per install, guarded by the "shortcut" preference. The flag is set right
     * after the broadcast, whether or not the launcher accepted the request.
     */
    public void createShortCut() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_PRIVATE);
        boolean bExist = prefs.getBoolean("shortcut", false);
        if(bExist == false)
        {
            // 최초 실행
            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            shortcutIntent.setClassName(getApplicationContext(), LogoActivity.class.getName());

            Intent installShortcutIntent = new Intent();
            installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(com.kakao.friends.R.string.app_name));
            installShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.icon));
            // "duplicate" set to false asks the launcher not to add a second icon when one with
            // the same name already exists.
            installShortcutIntent.putExtra("duplicate", false);

            installShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

            sendBroadcast(installShortcutIntent);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("shortcut", true);
            editor.commit();
        }
    }

    /**
     * A non-empty imgUrl sends the notice through BitmapTarget with the image; a null or empty URL
     * posts it as text at once. Picasso's get() blocks the calling thread until the download ends.
     * On IOException, onBitmapFailed is called, which falls back to the text notice.
     */
    public void notifyUser(String title, String body, String imgUrl, int notificationId, String type, String headpup){
        if(imgUrl != null && imgUrl.length() > 0)
        {
            BitmapTarget bitmapTarget = new BitmapTarget();
            bitmapTarget.setTitle(title);
            bitmapTarget.setBody(body);
            bitmapTarget.setOnGoing(false);
            bitmapTarget.setNotificationId(notificationId);
            bitmapTarget.setType(type);
            bitmapTarget.setHeadpup(headpup);
            // The push service calls this on its worker thread, where into() is refused: load there.
            try {
                bitmapTarget.onBitmapLoaded(Picasso.with(getApplicationContext()).load(imgUrl).get(), Picasso.LoadedFrom.NETWORK);
            } catch (IOException e) {
                e.printStackTrace();
                bitmapTarget.onBitmapFailed(null);
            }
        }
        else
        {
            showNotifyUser(title, body, null, notificationId, type, headpup);
        }
    }

    /**
     * Posts one notification under notificationId. type and headpup must be non-null: equals on
     * null throws, the outer catch logs it, and nothing is posted. type "Y" picks lights,
     * vibration or sound from the ringer mode. headpup "Y" on Lollipop or later raises the
     * priority to MAX with the message category, plus vibration or sound.
     */
    protected void showNotifyUser(String title, String body, Bitmap bitmap, int notificationId, String type, String headpup) {

        try
        {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
            builder.setWhen(System.currentTimeMillis());
            builder.setTicker(getString(R.string.new_message));
            builder.setSmallIcon(R.drawable.statusbar_icon);
            builder.setAutoCancel(true);
            builder.setContentTitle(title);
            builder.setContentText(body);

            if(type.equals("Y")){
                switch(PhoneInfo.audioRingMode(getApplicationContext())) {
                    case AudioManager.RINGER_MODE_SILENT:
                        builder.setDefaults(Notification.DEFAULT_LIGHTS);
                        // Green ARGB colour, 300 ms on and 1000 ms off.
                        builder.setLights(0xFF00FF00, 300, 1000);
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        builder.setDefaults(Notification.DEFAULT_VIBRATE);
                        // Pattern values alternate off and on in milliseconds: wait 10, vibrate
                        // 10, wait 10, vibrate 10.
                        builder.setVibrate(new long[]{10,10,10,10});
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        builder.setSound(soundUri);
                        break;
                    default:
                        break;
                }
            }

            // setDefaults replaces the earlier defaults rather than adding to them. So with both
            // flags "Y" and the ringer silent, the lights set above are replaced by
            // DEFAULT_VIBRATE from this block's default branch, and the notice vibrates.
            if(headpup.equals("Y") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setPriority(Notification.PRIORITY_MAX);
                builder.setCategory(Notification.CATEGORY_MESSAGE);
                switch(PhoneInfo.audioRingMode(getApplicationContext())) {
                    case AudioManager.RINGER_MODE_VIBRATE:
                        builder.setDefaults(Notification.DEFAULT_VIBRATE);
                        builder.setVibrate(new long[]{10, 10, 10, 10});
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        builder.setSound(soundUri);
                        break;
                    default:
                        builder.setDefaults(Notification.DEFAULT_VIBRATE);
                        builder.setVibrate(new long[]{10, 10, 10, 10});
                        break;
                }
            }

            Intent intent = new Intent(this, LogoActivity.class);
            // Using notificationId as the request code gives each id its own PendingIntent.
            // FLAG_UPDATE_CURRENT refreshes a matching one, and FLAG_ONE_SHOT lets the tap be used
            // only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

            builder.setContentIntent(pendingIntent);

            // An image shows as the expanded picture with the body as summary text; otherwise the
            // body is shown as expandable big text.
            if(bitmap != null)
            {
                NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle();
                bigStyle.bigPicture(bitmap);
                bigStyle.setSummaryText(body);
                builder.setStyle(bigStyle);
            }
            else
            {
                // String.split always returns at least one element, so every text-only notice
                // takes this branch.
                if(body.split("\n").length >= 1)
                {
                    NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
                    bigStyle.bigText(body);
                    builder.setStyle(bigStyle);
                }
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting again with an id that is already showing replaces that notification instead
            // of adding a new one.
            notificationManager.notify(notificationId, builder.build());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * cancelAll removes every notification this app has posted, including the ongoing one from
     * showOnGoingNotification.
     */
    public void cancelNotification(){
        NotificationManager notificationMng = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationMng.cancelAll();
    }

    /**
     * Builds a tracker on the first request for each name and returns the cached one after that.
     * synchronized keeps two threads from building two trackers for the same key.
     * ECOMMERCE_TRACKER falls into the else branch and uses the same XML config as GLOBAL_TRACKER.
     * Every new tracker enables exception reporting, automatic activity tracking and
     * advertising-id collection.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker = null;
            String tracking_id = getResources().getString(R.string.tracking_id);

            if(trackerId == TrackerName.APP_TRACKER)
            {
                tracker = analytics.newTracker(tracking_id);
            }
            else if(trackerId == TrackerName.GLOBAL_TRACKER)
            {
                tracker = analytics.newTracker(R.xml.global_tracker);
            }
            else
            {
                tracker = analytics.newTracker(R.xml.global_tracker);
            }

            tracker.enableExceptionReporting(true);
            tracker.enableAutoActivityTracking(true);
            tracker.enableAdvertisingIdCollection(true);
            mTrackers.put(trackerId, tracker);
        }
        return mTrackers.get(trackerId);
    }

    /**
     * Frees cache space, then opens the URL stored by setMarketUrl. FLAG_ACTIVITY_NEW_TASK is
     * needed because the activity is started from the application context rather than from an
     * Activity.
     */
    public void linkMarket() {
        clearCache();
        Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
        marketLaunch.setData(Uri.parse(getMarketUrl()));
        marketLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(marketLaunch);
    }

    /**
     * Same as linkMarket() but with the caller's URL instead of the stored one.
     */
    public void linkMarket(String url) {
        clearCache();
        Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
        marketLaunch.setData(Uri.parse(url));
        marketLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(marketLaunch);
    }

    /**
     * Looks up freeStorageAndNotify(long, IPackageDataObserver) on the runtime PackageManager
     * class. Passing Long.MAX_VALUE as the size requests as much free space as the system can
     * reclaim from cached data. The observer ignores the outcome, and any lookup or invoke failure
     * is only logged.
     */
    public void clearCache() {
        IPackageDataObserver mClearCacheObserver = new CachePackageDataObserver();
        PackageManager pm = getPackageManager();
        Method freeStorageMethod = null;
        Class[] parameterTypes = new Class[2];
        parameterTypes[0] = Long.TYPE;
        parameterTypes[1] = IPackageDataObserver.class;
        Long freeSize = Long.MAX_VALUE;
        try {
            // 숨겨진 API를 리플렉션으로 호출해 캐시 공간을 비운다.
            freeStorageMethod = pm.getClass().getMethod("freeStorageAndNotify", parameterTypes);
            try {
                freeStorageMethod.invoke(pm, freeSize, mClearCacheObserver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saved under APP_MARKET; linkMarket() reads it back through getMarketUrl.
     */
    public void setMarketUrl(String url) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("APP_MARKET", url);
        editor.commit();
    }

    /**
     * Returns "" until setMarketUrl has been called.
     */
    public String getMarketUrl() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_PRIVATE);
        String appMarket = pref.getString("APP_MARKET", "");
        return appMarket;
    }

    /**
     * TextUtils.isEmpty returns true for null and for "", so both fail before the pattern is
     * applied.
     */
    public final static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Uses the package name itself as the preference key, so it shares one key space with every
     * other entry in this file. MODE_MULTI_PROCESS makes getSharedPreferences reload the file if
     * another process changed it.
     */
    public String readPopupPackageUse(String packageName) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_MULTI_PROCESS);
        return pref.getString(packageName, TARGET_APP_NOT_USE);
    }

    public void writePopupPackageUse(String packageName, String use) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(packageName, use);
        editor.commit();
    }

    /**
     * Reads false until writeAppInit(true) has been committed.
     */
    public boolean readAppInit() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_PRIVATE);
        return pref.getBoolean("APP_INIT", false);
    }

    public void writeAppInit(boolean value) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("APP_INIT", value);
        editor.commit();
    }

    /**
     * One boolean per notice id; an id that was never written reads as false.
     */
    public boolean readNotice(String id) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_MULTI_PROCESS);
        return pref.getBoolean(id, false);
    }

    public void writeNotice(String id, boolean isNotice) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(id, isNotice);
        editor.commit();
    }

    /**
     * Returns "0" when no value has been stored.
     */
    public String readExecActivity() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_MULTI_PROCESS);
        return pref.getString("EXEC_ACTIVITY", "0");
    }

    public void writeExecActivity(String activity) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("EXEC_ACTIVITY", activity);
        editor.commit();
    }

    /**
     * The three member credentials are stored together by writeMemberShip. Each of these readers
     * returns "" before that.
     */
    public String readMemberType() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_PRIVATE);
        return pref.getString("MEMBER_TYPE", "");
    }

    public String readMemberID() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_PRIVATE);
        return pref.getString("MEMBER_ID", "");
    }

    public String readMemberPW() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_PRIVATE);
        return pref.getString("MEMBER_PW", "");
    }

    /**
     * All three keys go out in one commit, so a reader in this process sees either all old values
     * or all new ones.
     */
    public void writeMemberShip(String type, String id, String pw) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("MEMBER_TYPE", type);
        editor.putString("MEMBER_ID", id);
        editor.putString("MEMBER_PW", pw);
        editor.commit();
    }

    /**
     * Opened in multi-process mode like the other MULTI_PROCESS keys, so a value written by
     * another process is picked up on the next read.
     */
    public String readMemberUid() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_MULTI_PROCESS);
        return pref.getString("MEMBER_UID", "");
    }

    public void writeMemberUid(String uid) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("MEMBER_UID", uid);
        editor.commit();
    }

    public String readMemberNickname() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_PRIVATE);
        return pref.getString("MEMBER_NICKNAME", "");
    }

    public void writeMemberNickname(String nickname) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("MEMBER_NICKNAME", nickname);
        editor.commit();
    }

    public String readMemberRegdate() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_PRIVATE);
        return pref.getString("MEMBER_REGDATE", "");
    }

    public void writeMemberRegdate(String regdate) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("MEMBER_REGDATE", regdate);
        editor.commit();
    }

    /**
     * The cash amount is kept as a string; this class never parses it.
     */
    public String readMyCash() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_PRIVATE);
        return pref.getString("MEMBER_MYCASH", "");
    }

    public void writeMyCash(String myCash) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("MEMBER_MYCASH", myCash);
        editor.commit();
    }

    public String readDeviceId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_PRIVATE);
        return pref.getString("MEMBER_DEVICEID", "");
    }

    public void writeDeviceId(String deviceId) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("MEMBER_DEVICEID", deviceId);
        editor.commit();
    }

    public String readGoogleAdId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_PRIVATE);
        return pref.getString("MEMBER_GOOGLE_ADID", "");
    }

    public void writeGoogleAdId(String adId) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("MEMBER_GOOGLE_ADID", adId);
        editor.commit();
    }

    /**
     * Defaults to false when the key has never been written.
     */
    public boolean readMemberOut() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_MULTI_PROCESS);
        return pref.getBoolean("MEMBER_APP_OUT", false);
    }

    public void writeMemberOut(boolean out) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("MEMBER_APP_OUT", out);
        editor.commit();
    }

    /**
     * Defaults to false, so the review prompt flag is off until writeGoogleReviewDontAgain(true)
     * is called.
     */
    public boolean readGoogleReviewDontAgain() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_MULTI_PROCESS);
        return pref.getBoolean("GOOGLE_REVIEW_DONT_AGAIN", false);
    }

    public void writeGoogleReviewDontAgain(boolean out) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("GOOGLE_REVIEW_DONT_AGAIN", out);
        editor.commit();
    }

    /**
     * Stored as a string; checkAppVersion parses it into an int for comparison.
     */
    public String readMemberVersionCode() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_PRIVATE);
        return pref.getString("APP_VERSION_CODE", "");
    }

    public String readMemberVersionName() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_PRIVATE);
        return pref.getString("APP_VERSION_NAME", "");
    }

    /**
     * Code and name are written in one commit, so they change together.
     */
    public void writeMemberVersion(String appVersionCode, String appVersionName) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("APP_VERSION_CODE", appVersionCode);
        editor.putString("APP_VERSION_NAME", appVersionName);
        editor.commit();
    }

    /**
     * The three TOP_ALARM readers return "" until writeTopAlarm runs; showAlwaysNotification uses
     * them as title, body and image URL.
     */
    public String readTopAlarmTitle() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_MULTI_PROCESS);
        return pref.getString("TOP_ALARM_TITLE", "");
    }

    public String readTopAlarmMessage() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_MULTI_PROCESS);
        return pref.getString("TOP_ALARM_MESSAGE", "");
    }

    public String readTopAlarmImage() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_MULTI_PROCESS);
        return pref.getString("TOP_ALARM_IMAGE", "");
    }

    public void writeTopAlarm(String title, String message, String image) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("TOP_ALARM_TITLE", title);
        editor.putString("TOP_ALARM_MESSAGE", message);
        editor.putString("TOP_ALARM_IMAGE", image);
        editor.commit();
    }

    /**
     * Unlike the other boolean flags here, this one defaults to true when unset.
     */
    public Boolean readTopAlarmStatus() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_MULTI_PROCESS);
        return pref.getBoolean("TOP_ALARM_STATUS", true);
    }

    public void writeTopAlarmStatus(boolean status) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("TOP_ALARM_STATUS", status);
        editor.commit();
    }

    /**
     * Cancels the fixed id that showOnGoingNotification posts under; the two literals must stay
     * equal for hide to work.
     */
    public void hideAlwaysNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(20151218);
    }

    public String readAppRefer() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_MULTI_PROCESS);
        return pref.getString("APP_REFER", "");
    }

    public void writeAppRefer(String refer) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperCash", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("APP_REFER", refer);
        editor.commit();
    }

    /**
     * With an image URL, the ongoing notice appears only after Picasso's asynchronous into()
     * finishes. into() must be called on the main thread. A failed load still posts the notice as
     * text through BitmapTarget.onBitmapFailed.
     */
    public void showAlwaysNotification() {
        String title = readTopAlarmTitle();
        String body = readTopAlarmMessage();

        String imgUrl = readTopAlarmImage();
        if(imgUrl != null && imgUrl.length() > 0) {
            BitmapTarget bitmapTarget = new BitmapTarget();
            bitmapTarget.setTitle(title);
            bitmapTarget.setBody(body);
            bitmapTarget.setOnGoing(true);
            // Picasso keeps a target only weakly; the field holds it until the image is in.
            onGoingTarget = bitmapTarget;
            Picasso.with(getApplicationContext()).load(imgUrl).into(bitmapTarget);
        }
        else {
            showOnGoingNotification(title, body, null);
        }
    }

    /**
     * Posts a persistent, minimum-priority notice that opens LogoActivity. It always uses the same
     * fixed id, so repeated calls update it in place, and hideAlwaysNotification removes it.
     * Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent.
     */
    protected void showOnGoingNotification(String title, String body, Bitmap bitmap) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, LogoActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        builder.setShowWhen(false);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.statusbar_icon);
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setOngoing(true);
        builder.setPriority(Notification.PRIORITY_MIN);

        if(bitmap != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(bitmap);
            builder.setStyle(bigPictureStyle);
        }

        notificationManager.notify(20151218, builder.build());
    }

    /**
     * inKeyguardRestrictedInputMode is true while the keyguard is shown. The result stays false if
     * the service call throws.
     */
    public boolean isScreenLock() {
        boolean isLock = false;

        try
        {
            // 잠금 화면 상태 확인
            KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
            if(keyguardManager.inKeyguardRestrictedInputMode())
            {
                isLock = true;
            }
            else
            {
                isLock = false;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return isLock;
    }

    /**
     * Returns true only when the stored version code is greater than the installed one; for
     * example, installed 15 with stored "17" returns true. An empty or non-numeric stored value
     * throws NumberFormatException inside the try, and the method returns false.
     */
    public boolean checkAppVersion(){
        boolean isUpdate = false;
        String appVersion = readMemberVersionCode();
        try
        {
            PackageManager pm = getPackageManager();
            PackageInfo info = pm.getPackageInfo(getApplicationContext().getPackageName(), 0);

            if(info.versionCode < Integer.valueOf(appVersion))
            {
                isUpdate = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return isUpdate;
    }

    /**
     * Sends the message together with the stored member uid, which may be "" before login.
     * REQUEST_CODE_NONE is passed as the request code, and the returned value is not used here.
     */
    public void sendErrorLog(String message) {
        if(httpManager == null) {
            httpManager = new HttpManager(getApplicationContext());
        }
        String params = WebDataObject.errorLog(readMemberUid(), message);
        httpManager.sendRequest(WebProtocol.getTitleUrl(getApplicationContext()), params, WebProtocol.REQUEST_CODE_NONE);
    }

    /**
     * Returns the locale from the current resource configuration, so it follows configuration
     * changes.
     */
    public Locale getLocale(){
        Locale locale = getResources().getConfiguration().locale;
        return locale;
    }

    /**
     * Static nested class, so it holds no reference to an outer instance; it reaches the
     * application only through the static getters. The session accepts every Kakao login type,
     * turns off the webview timer, uses individual approval and saves form data.
     */
    private static class KakaoSDKAdapter extends KakaoAdapter {
        /**
         * @return Session 설정값.
         */
        @Override
        public ISessionConfig getSessionConfig() {
            return new ISessionConfig() {
                @Override
                public AuthType[] getAuthTypes() {
                    return new AuthType[] {AuthType.KAKAO_LOGIN_ALL};
                }

                @Override
                public boolean isUsingWebviewTimer() {
                    return false;
                }

                @Override
                public ApprovalType getApprovalType() {
                    return ApprovalType.INDIVIDUAL;
                }

                @Override
                public boolean isSaveFormData() {
                    return true;
                }
            };
        }

        @Override
        public IApplicationConfig getApplicationConfig() {
            return new IApplicationConfig() {
                @Override
                public Activity getTopActivity() {
                    // Returns whatever setCurrentActivity last stored, which may be null.
                    return SuperApplication.getCurrentActivity();
                }

                @Override
                public Context getApplicationContext() {
                    return SuperApplication.getInstance().getApplicationContext();
                }
            };
        }
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity currentActivity) {
        SuperApplication.currentActivity = currentActivity;
    }

    /**
     * Inner (non-static) class, so its callbacks can call the outer show methods. It carries the
     * notification fields until the image arrives. isOnGoing picks which of the two builders runs,
     * and notificationId is 0 unless it is set.
     */
    private class BitmapTarget implements Target {

        private String title, body, headpup;
        private String type;
        private boolean isOnGoing = false;
        private int notificationId = 0;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setOnGoing(boolean isOnGoing) {
            this.isOnGoing = isOnGoing;
        }

        public void setNotificationId(int notificationId) { this.notificationId = notificationId; }

        /**
         * In notifyUser this is called directly on the caller's thread; in showAlwaysNotification
         * Picasso calls it once the asynchronous load completes.
         */
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if(isOnGoing) {
                showOnGoingNotification(title, body, bitmap);
            }
            else {
                showNotifyUser(title, body, bitmap, notificationId, type, headpup);
            }
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
            // Without its image the notice is still shown, as text.
            onBitmapLoaded(null, null);
        }

        /**
         * No placeholder is needed, because nothing is shown until the load succeeds or fails.
         */
        @Override
        public void onPrepareLoad(Drawable drawable) {}

        public String getHeadpup() {
            return headpup;
        }

        public void setHeadpup(String headpup) {
            this.headpup = headpup;
        }
    }

    /**
     * Needed only to satisfy the observer parameter of freeStorageAndNotify; the completion result
     * is ignored.
     */
    private class CachePackageDataObserver extends IPackageDataObserver.Stub {
        @Override
        public void onRemoveCompleted(String packageName, boolean succeeded) {
        }
    }

}
