/*
 * Handles two launcher broadcasts that manage this package's apply-theme flag. On launcher start
 * with the flag active, it resends the apply-theme broadcast, clears the flag and kills its own
 * process. On the inactive request, it clears the flag unless the extra names this package.
 */
package com.midenix.theme.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ThemeControlReceiver extends BroadcastReceiver {
	
	private static final boolean DEBUG = false;
	
	private static final String TAG = "ThemeControlReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		if (action.equals("home.solo.launcher.free.action.LAUNCHER_START")) {
			
			if (ThemeUtils.isApplyThemeActive(context)) {
				ThemeUtils.sendApplyThemeBroadcast(context, context.getPackageName(), "");
				// Cleared before the process is killed so a later launcher start does not resend
				// the broadcast.
				ThemeUtils.inactiveApplyThemeFlag(context);
				
				//kill theme process
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			
		} else if (action.equals("home.solo.launcher.free.action.INACTIVE_APPLY_THEME_FLAG")) {
			String activePackageName = intent.getStringExtra("EXTRA_ACTIVE_PACKAGENAME");
			
			if (activePackageName == null || !activePackageName.equals(context.getPackageName())) {
				//clear apply flag
				ThemeUtils.inactiveApplyThemeFlag(context);
			}
		} 
	}

}
