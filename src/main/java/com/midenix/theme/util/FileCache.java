/*
 * Maps a URL to a cache file path built from the cache root, chosen by whether the SD card is
 * mounted, the URL's hash code and a fixed suffix.
 */
package com.midenix.theme.util;

import android.content.Context;

public class FileCache extends AbstractFileCache {
	private static final String SUFFIX = "gtmc";
	 
	public FileCache(Context context) {
		super(context);
	}

	@Override
	public String getSavePath(String url) {
		// A negative hash code gives a name such as -42gtmc.
		return getCacheDir() + url.hashCode() + SUFFIX;
	}

	@Override
	public String getCacheDir() {
		return getSaveFilePath();
	}
	
	private String getSaveFilePath() {
		if (CommonUtils.isSDCardMounted()) {
			return CommonUtils.CACHE_ROOT_SD;
		} else {
			return CommonUtils.CACHE_ROOT;
		}
	}

}
