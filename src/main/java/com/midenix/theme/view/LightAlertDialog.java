/*
 * Factory for alert dialogs and builders that use the Holo Light theme from Ice Cream Sandwich on
 * and the default theme below it. The constructors are private, so instances come only from the
 * create methods.
 */
package com.midenix.theme.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

public class LightAlertDialog extends AlertDialog {
	
	public static AlertDialog create(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return new LightAlertDialog(context, THEME_HOLO_LIGHT);
		} else {
			return new LightAlertDialog(context);
		}
	}

	private LightAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	private LightAlertDialog(Context context) {
		super(context);
	}
	
	public static class Builder extends AlertDialog.Builder {

		/**
		 * Uses the same version check as the dialog factory, so builders and dialogs get the same
		 * theme.
		 */
		public static LightAlertDialog.Builder create(Context context) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				return new Builder(context, THEME_HOLO_LIGHT);
			} else {
				return new Builder(context);
			}
		}

		private Builder(Context context, int theme) {
			super(context, theme);
		}

		private Builder(Context context) {
			super(context);
		}
	}

}
