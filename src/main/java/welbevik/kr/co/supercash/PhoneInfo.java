/*
 * Static helpers that read device, SIM, network, app-version and process details from Android
 * system services, Build fields, the package manager and the shell top command, and that check
 * whether the device looks rooted. No state is kept between calls, and each method queries the
 * platform afresh. Many methods catch exceptions and return a default such as an empty string or 0
 * instead of throwing. Methods that take a Context use it only to reach system services, the
 * content resolver or the package manager.
 */
package welbevik.kr.co.supercash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.TimeZone;

public class PhoneInfo
{
	// 사용중인 TimeZone
	public static String getTimeZone() {
		// Returns the ID string of the JVM default zone, e.g. "Asia/Seoul", not a display name or
		// offset.
		TimeZone timezone = TimeZone.getDefault();
		return timezone.getID();
	}
	
	// Line1_Number: 유심의 전화번호 / 단말의 전화번호 / X번호 ('null'로 찍힐 수도 있음)
	public static String GetPhoneNumber(Context appCon)
	{
		// There is no try/catch here, so a SecurityException raised when the phone-state
		// permission is missing reaches the caller.
		TelephonyManager tManager = (TelephonyManager)appCon.getSystemService(Context.TELEPHONY_SERVICE);
		return tManager.getLine1Number();
	}
	
	// Wifi MAC 번호 얻기 (** 와이파이 연결이 안되어 있으면 null일 수 있음 **)
	public static String GetMacAddress(Context appCon) {
		// The empty default survives only if an exception is thrown before the assignment;
		// otherwise the WifiInfo value is returned as is.
		String strMACAddress = "";

		try {
			WifiManager wifiManager = (WifiManager)appCon.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			strMACAddress = wifiInfo.getMacAddress();
		}catch(Exception e) {
			e.printStackTrace();
		}
		return strMACAddress;
	}

	// 기기 고유값 - 폰: DeviceId(통신사별 불완전성이 있음,----IMEI or ESN or MEID) / 태블릿: AndroidId(초기화(자사 제품 포함) 또는 서비스계정 변경시 바뀔 수 있음)
	public static String GetDeviceID(Context appCon)
	{
		String strDeviceID = "";
		
		try
		{
			TelephonyManager telephonyManager = (TelephonyManager)appCon.getSystemService(Context.TELEPHONY_SERVICE);
			// If getDeviceId throws, for example without the phone-state permission, the catch
			// keeps the empty string and the ANDROID_ID fallback is never tried.
			strDeviceID = telephonyManager.getDeviceId();
			if ( strDeviceID == null || strDeviceID.equals("") )   // 비어있을경우 AndroidID를 사용하자
			{
				strDeviceID = Settings.Secure.getString(appCon.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return strDeviceID;
	}
	
	// (태블릿용) Build.SERIAL Field 값을 가져오는 함수
	public static String GetSimSerialNumber(Context appCon) 
	{
		String serial = "";
		try {
			// Reads Build.SERIAL by reflection; a failed field lookup or cast is swallowed and the
			// empty string is returned.
			serial = (String) Build.class.getField("SERIAL").get(null);
		} catch (Exception ignored) {
		}
		return serial;
	}
	// (태블릿용) 서비스계정에 따라 달라지는 Serial No.
	public static String GetAndroidId(Context appCon) 
	{
		String serial = "";
		try {
			// This is the same ANDROID_ID value that GetDeviceID falls back to; any failure yields
			// the empty string.
			serial = Settings.Secure.getString(appCon.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception ignored) {
		}
		return serial;
	}
	
	// Network 이름
	public static String GetSimOperatorName(Context appCon)
	{
		String strNetworkName = "";
		
		try 
		{
			TelephonyManager telephonyManager = (TelephonyManager)appCon.getSystemService(Context.TELEPHONY_SERVICE);
			strNetworkName = telephonyManager.getSimOperatorName();
			// A null name makes equals throw, and the catch then returns that null instead of the
			// empty default.
			if ( strNetworkName.equals("") )   // 비어있을경우 NetworkOperatorName를 사용하자
			{
				strNetworkName = telephonyManager.getNetworkOperatorName();
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return strNetworkName;
	}

	// 네트워크 타입
	public static int GetNetworkType(Context appCon)
	{
		int nNetworkType = 0; // Network type that is unknown  
		
		try 
		{
			TelephonyManager telephonyManager = (TelephonyManager)appCon.getSystemService(Context.TELEPHONY_SERVICE);
			// The result is one of TelephonyManager's NETWORK_TYPE_* constants; 0 is kept if the
			// call throws.
			nNetworkType = telephonyManager.getNetworkType();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return nNetworkType;
	}
	
	// 단말이름
	public static String getDeviceName() {
	    String manufacturer = Build.MANUFACTURER;
	    String model = Build.MODEL;
	    // Manufacturer "acme" and model "X1" give "acme[X1]".
	    return String.format("%s[%s]", manufacturer, model);
	}
	
	// 디바이스 명
	public static String getBrandDeviceName() {
		return Build.MODEL;
	}
	
	// 브랜드명
	public static String getBrandName() {
		return Build.MANUFACTURER;
	}
	
	// AppVersion (숫자, int)
	public static int getVersionCode(Context context) {
	    int versionNo = 0;
	    
		PackageManager packageManager = context.getPackageManager();
	    try {
	        PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
	        // Uses versionCode from this app's own package info; it stays 0 if the lookup fails.
	        versionNo = packageInfo.versionCode;
 	     } catch (PackageManager.NameNotFoundException e) {
	         e.printStackTrace();
	     } catch (Exception e) {
			e.printStackTrace();
		}
	    return versionNo;
	}
	
	// AppVersion (xx[y.yy.yyy])
	public static String getVersion(Context context)
	{
		int versionCode = 0;
		String versionName = "";
		String strVer = "";
	    PackageManager packageManager = context.getPackageManager();
	    try {
	        PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
	        versionCode = packageInfo.versionCode;
	        versionName = packageInfo.versionName;
	        // Version code 12 and name "1.2.0" give "12[1.2.0]"; on any failure the empty string
	        // is returned, not a partial value.
	        strVer = String.format("%d[%s]", versionCode, versionName);
	     } catch (PackageManager.NameNotFoundException e) {
	         e.printStackTrace();
	     } catch (Exception e) {
			e.printStackTrace();
		}
		
		return strVer;
	}
	
	// Cpu Utilization
	// 현재 프로세스의 CPU사용률
	public static String GetCpuUsage()
	{
		String strCpuUsage = "";
		
		String cmd = "top -n 1";		/// top 1회 실행
	    Runtime rt = Runtime.getRuntime();
	    try {
	        // Runs top once and scans its output line by line for the row whose first column is
	        // this app's process id.
	        Process top = rt.exec(cmd);
	        InputStream is = top.getInputStream();
	        InputStreamReader isr = new InputStreamReader(is);
	        BufferedReader br = new BufferedReader(isr);
	        String ir = null;
	        while((ir = br.readLine()) != null) {
	            // A line such as "  4321  3% S ..." is trimmed and split on runs of spaces into
	            // ["4321","3%","S",...], so segs[1] is "3%".
	            String[] segs = ir.trim().split("[ ]+");
	            // The pid is compared as decimal text. The first matching row ends the scan, and
	            // with no match the empty string is returned.
	            if(segs[0].equalsIgnoreCase(Integer.toString(android.os.Process.myPid())) )
	            {
	            	strCpuUsage = segs[1];
	                break;
	            }
	        }
	        br.close();
	        top.destroy();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return strCpuUsage;
	}
		
	// Memory Utilization
	// 현재 프로세스의 메모리사용양 (strProcessID는 사용하지 않고 현재 pid로 찾음)
	public static String GetMemoryUsage(String strProcessID)
	{
		String strMemoryUsage = "";
		
		String cmd = "top -n 1";		/// top 1회 실행
	    Runtime rt = Runtime.getRuntime();
	    try {
	        Process top = rt.exec(cmd);
	        InputStream is = top.getInputStream();
	        InputStreamReader isr = new InputStreamReader(is);
	        BufferedReader br = new BufferedReader(isr);
	        String ir = null;
	        while((ir = br.readLine()) != null) {
	            String[] segs = ir.trim().split("[ ]+");		/// [ ] + 은 공백으로 정규화
	            if(segs[0].equalsIgnoreCase(Integer.toString(android.os.Process.myPid())) )
	            {
	            	// This is the same scan as GetCpuUsage, but it takes the sixth column (index
	            	// 5) of the matching row.
	            	strMemoryUsage = segs[5];
	                break;
	            }
	        }
	        br.close();
	        top.destroy();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return strMemoryUsage;
	}
	
	// 벨/무음/진동 모드
	public static int audioRingMode(Context appCon)
	{
		int nRingMode = AudioManager.RINGER_MODE_NORMAL;
		
		AudioManager audioManager = (AudioManager)appCon.getSystemService(Context.AUDIO_SERVICE);
		// The initial value is overwritten here; the result is one of AudioManager's RINGER_MODE_*
		// constants.
		nRingMode = audioManager.getRingerMode();
		
		return nRingMode;
	}

	//ROOT  검출
	public static boolean isDeviceRooted() {
		// The checks run cheapest first and stop at the first true result, so the shell process in
		// checkRootMethod3 is spawned only when the other two find nothing.
		return checkRootMethod1() || checkRootMethod2() || checkRootMethod3();
	}

	private static boolean checkRootMethod1() {
		String buildTags = Build.TAGS;
		// A null TAGS value counts as not rooted; only the substring "test-keys" triggers true.
		return buildTags != null && buildTags.contains("test-keys");
	}

	private static boolean checkRootMethod2() {
		String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
				"/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
		for (String path : paths) {
			// Returns true as soon as any one listed su binary or superuser APK exists on the file
			// system.
			if (new File(path).exists()) return true;
		}
		return false;
	}

	private static boolean checkRootMethod3() {
		Process process = null;
		try {
			// Any line of output from which su counts as a found su binary. Any Throwable, such as
			// a missing which binary, yields false, and the finally block destroys the process on
			// every path.
			process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			if (in.readLine() != null) return true;
			else return false;
		} catch (Throwable t) {
			return false;
		} finally {
			if (process != null) process.destroy();
		}
	}
}
