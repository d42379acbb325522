/*
 * Creates the getCacheDir directory when a cache is built, before any subclass field is set, so
 * files at getSavePath can be written at once.
 */
package com.midenix.theme.util;

import android.content.Context;

import java.io.File;

/**
 * A folder of cached files, one file per URL.
 */
public abstract class AbstractFileCache {

	public AbstractFileCache(Context context) {
		File dir = new File(getCacheDir());
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public abstract String getSavePath(String url);

	public abstract String getCacheDir();
}
