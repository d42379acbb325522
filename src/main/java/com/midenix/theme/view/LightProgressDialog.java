/*
 * Builds an indeterminate progress dialog that shows a message. Above Froyo it sets up a
 * ProgressDialog with a spinner drawable, themed Holo Light from Ice Cream Sandwich on. On Froyo
 * and below it uses a light alert dialog whose content is an inflated layout with the message in
 * its text view.
 */
package com.midenix.theme.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ru.jalnera.windows8theme.lite.R;

public class LightProgressDialog extends ProgressDialog {
	
	/**
	 * Resolves the string resource and passes it to the CharSequence overload.
	 */
	public static AlertDialog create(Context context, int resId) {
		return create(context, context.getResources().getString(resId));
	}

	public static AlertDialog create(Context context, CharSequence message) {
		AlertDialog dialog;

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			ProgressDialog progressDialog;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {			
				progressDialog = new LightProgressDialog(context, message);
				dialog = progressDialog;
			} else {
				progressDialog = new ProgressDialog(context);
				dialog = progressDialog;
			}
			
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.spinner));
		} else {
			dialog = LightAlertDialog.create(context);
			// see progress_dialog.xml
			View view = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);
			TextView tv_loading = (TextView) view.findViewById(R.id.tv_loading);
			tv_loading.setText(message);
			dialog.setView(view);
		}

		return dialog;
	}

	/**
	 * The message argument is unused here; create sets the message afterwards.
	 */
	private LightProgressDialog(Context context, CharSequence message) {
		super(context, THEME_HOLO_LIGHT);
	}
	
}
