/*
 * Static helpers around Android services: opening Play Store or browser links, querying installed
 * packages and versions, checking network, storage, running processes and country, starting
 * ApkDownService, and converting dp to pixels. The launch helpers catch ActivityNotFoundException
 * and show the market_not_found toast instead of failing. ApkDownService writes its files into
 * PATH_SDCARD_DOWNLOAD and checks file names against it.
 */
package com.midenix.theme.util;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.widget.Toast;

import java.util.List;

import ru.jalnera.windows8theme.lite.R;

public class CommonUtils {

	/**
	 * These paths are computed once, when the class loads.
	 */
	public static final String CACHE_ROOT_SD = Environment
			.getExternalStorageDirectory().getPath() + "/Android/data/com.midenix.theme.template/cache/";
	public static final String CACHE_ROOT = Environment.getDataDirectory()
			.getPath() + "/data/com.midenix.theme.template/cache/";
	public static final String PATH_SDCARD_DOWNLOAD = Environment
			.getExternalStorageDirectory().getPath() + "/SoloTheme/downloads";
	/**
	 * When this still holds the DEFAULT_PACKAGE_NAME placeholder, goToMarket uses the app's own
	 * package as the referrer.
	 */
	private static final String GOOGLE_REFERRER_DEFAULT= Config.GOOGLE_REFERRER_ID;
	
	public static void goToMarket(Context context, String pkg, boolean refer) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("&referrer=utm_source%3D");
			sb.append( GOOGLE_REFERRER_DEFAULT.equals("DEFAULT_PACKAGE_NAME")? context
							.getPackageName() : GOOGLE_REFERRER_DEFAULT );
			sb.append("%26utm_medium%3Dcpc");

			Uri u = Uri.parse("market://details?id=" + pkg + (refer? sb.toString() :""));
			Intent market = new Intent(Intent.ACTION_VIEW, u);
			context.startActivity(market);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.market_not_found,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns this app's versionName, or null if the package lookup fails.
	 */
	public static String getVersionName(Context context) {
		String version = null;
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
			version = pinfo.versionName;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 网络判断
	 * 
	 * @param mContext
	 * @return
	 */
	public static boolean isNetworkAvailable(Context mContext) {
		// Any exception reads as no network; only an active network that reports itself available
		// returns true.
		boolean isAvailable = false;
		try {
			ConnectivityManager cManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cManager.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				isAvailable = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAvailable;
	}
	
	public static boolean isApkExist(Context context,String pkgName){
		boolean result = false;
		// A null or empty name returns false without asking PackageManager.
		if(pkgName == null || "".equals(pkgName)){
			return result;
		}
		try {
			ApplicationInfo info = context
					.getPackageManager().getApplicationInfo(pkgName,
							PackageManager.GET_UNINSTALLED_PACKAGES);
			if(info != null){
				result = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}
	
	/**
	 * Returns -1 when the package is not found.
	 */
	public static int getVersionCode(Context context,String pkgName){
		int version = -1;
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
			version = pinfo.versionCode;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
		
	/**
	 * Process names must equal the package name exactly, so processes named with a colon suffix do
	 * not count.
	 */
	public static boolean isAppProcessRunning(Context context,String packageName){
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
		for(ActivityManager.RunningAppProcessInfo process:processList){
			if(process.processName.equals(packageName)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Only a read-write mount returns true; MEDIA_MOUNTED_READ_ONLY and every other state give
	 * false.
	 */
	public static boolean isSDCardMounted(){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			return true;
		}else{
			return false;
		}
	}
	
	public static String getCountryISOCode(Context context) {
		String isoStr;
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Without a SIM the registered network's country is used, otherwise the SIM's; a null
		// result becomes an empty string.
		int simState = tm.getSimState();
		if (simState == TelephonyManager.SIM_STATE_ABSENT) {
			isoStr = tm.getNetworkCountryIso();
		} else {
			isoStr = tm.getSimCountryIso();
		}
		if (isoStr == null) {
			isoStr = "";
		}
		return isoStr;
	}
	
	/**
	 * Exceptions other than ActivityNotFoundException are swallowed without any feedback.
	 */
	public static void goToStore(Context context,String appPackageName){
		try {
			Uri u = Uri.parse("market://details?id=" + appPackageName);
			Intent market = new Intent(Intent.ACTION_VIEW, u);
			// to Google Play Store app if installed
			context.startActivity(market);
		} catch (ActivityNotFoundException e) { // if Google Play not exist
			Toast.makeText(context, context.getResources().getString(R.string.market_not_found),
					Toast.LENGTH_SHORT).show();
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Opens the store URL exactly as given, with the same toast and swallowing as goToStore.
	 */
	public static void goToStoreWithUrl(Context context,String storeUrl){
		try {
			Uri u = Uri.parse(storeUrl);
			Intent market = new Intent(Intent.ACTION_VIEW, u);
			// to Google Play Store app if installed
			context.startActivity(market);
		} catch (ActivityNotFoundException e) { // if Google Play not exist
			Toast.makeText(context, context.getResources().getString(R.string.market_not_found),
					Toast.LENGTH_SHORT).show();
		}catch(Exception e){
			
		}
		
	}
	
	public static void goToBrowserWithUrl(Context context,String storeUrl){
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) { // if no browser exist
			Toast.makeText(context, context.getResources().getString(R.string.market_not_found),
					Toast.LENGTH_SHORT).show();
		}catch(Exception e){
			
		}
		
	}
	
	/**
	 * ApkDownService.onStartCommand reads the url, id and name extras; id also serves as the
	 * notification id and the file name suffix.
	 */
	public static void downloadApkWithUrl(Context context, String name, String packageName, String url, int id){
		try {
			Intent downIntent = new Intent(context, ApkDownService.class);
			downIntent.putExtra("url", url);
			downIntent.putExtra("id", id);
			downIntent.putExtra("name", name);
			downIntent.putExtra("packageName", packageName);
			context.startService(downIntent);
		} catch (ActivityNotFoundException e) {
		}
	}
	
	/**
	 * DP to PX
	 * 
	 * @param res
	 * @param dpValue
	 * @return
	 */
	public static int dpToPx(Resources res, int dpValue) {
		// The result is truncated: 3 dp at density 1.5 gives 4.5, which returns 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, res.getDisplayMetrics());
	}
}
