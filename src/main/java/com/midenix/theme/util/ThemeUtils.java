/*
 * Helpers for handing this theme to the launcher package. They keep a persisted apply flag in the
 * default shared preferences and send broadcasts whose actions carry the launcher's action prefix.
 * They also check whether the launcher process runs and start its Launcher activity explicitly.
 * The flag is set before the user leaves to get the launcher and is cleared when the theme is
 * applied or when another theme's broadcast claims it.
 */
package com.midenix.theme.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;

public class ThemeUtils {

	/**
	 * Shared files folder on external storage; it ends in a slash so file names can be appended
	 * directly.
	 */
	public static final String PATH_SD_THEME = Environment
			.getExternalStorageDirectory().getPath() + "/SoloTheme/share/";

	private static final String SOLO_PACKAGE = "home.solo.launcher.free";
	private static final String ACTION_PREFIX = SOLO_PACKAGE + ".action.";
	/**
	 * Preference key; an absent value reads as false, so the flag is off until it is first set.
	 */
	private static final String KEY_APPLY_THEME_FLAG = "apply_theme_flag";

	/** Set when the user is sent to download the launcher: its first start then applies this theme. */
	public static void activeApplyThemeFlag(Context context) {
		setApplyThemeFlag(context, true);
	}

	public static void inactiveApplyThemeFlag(Context context) {
		setApplyThemeFlag(context, false);
	}

	public static boolean isApplyThemeActive(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_APPLY_THEME_FLAG, false);
	}

	private static void setApplyThemeFlag(Context context, boolean active) {
		// commit writes synchronously, so isApplyThemeActive sees the new value as soon as this
		// returns.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_APPLY_THEME_FLAG, active).commit();
	}

	/** Asks the launcher to apply the theme of the given package. */
	public static void sendApplyThemeBroadcast(Context context, String packageName, String themeName) {
		Intent intent = new Intent(ACTION_PREFIX + "APPLY_THEME");
		intent.putExtra("EXTRA_PACKAGENAME", packageName);
		intent.putExtra("EXTRA_THEMENAME", themeName);
		context.sendBroadcast(intent);
	}

	/** Every other theme's receiver clears its apply flag, so only this theme is applied. */
	public static void sendInactiveThemeFlagBroadcast(Context context) {
		Intent intent = new Intent(ACTION_PREFIX + "INACTIVE_APPLY_THEME_FLAG");
		intent.putExtra("EXTRA_ACTIVE_PACKAGENAME", context.getPackageName());
		context.sendBroadcast(intent);
	}

	public static boolean isSoloLauncherRunning(Context context) {
		return CommonUtils.isAppProcessRunning(context, SOLO_PACKAGE);
	}

	public static void startSoloLauncher(Context context) {
		try {
			Intent intent = new Intent();
			intent.setClassName(SOLO_PACKAGE, SOLO_PACKAGE + ".Launcher");
			// Needed because the context may not be an activity, and starting an activity from
			// outside one requires a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
