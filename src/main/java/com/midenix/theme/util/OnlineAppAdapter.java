/*
 * Shows online apps in a grid, one inflated cell per app with its name and icon. getView clears
 * each icon and tags it with the app's icon URL, then loadIcon runs on a shared pool of three
 * threads. There it downloads the URL into the FileCache path unless that file already exists. It
 * then posts the decode back to the main thread, where the tag check drops results meant for a
 * cell that has since been reused for another app.
 */
package com.midenix.theme.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midenix.theme.bean.OnlineApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.jalnera.windows8theme.lite.R;

/**
 * The online apps grid: a cell per app with its name and icon. Each icon is downloaded once into
 * FileCache's file for its URL and decoded from there, on the main thread.
 */
public class OnlineAppAdapter extends BaseAdapter {

	/**
	 * Static, so every adapter shares these three workers; further icon jobs wait in the pool's
	 * queue.
	 */
	private static ExecutorService mIconExecutor = Executors.newFixedThreadPool(3);

	private Context mContext;
	private ArrayList<OnlineApp> mApps;
	private FileCache mFileCache;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public OnlineAppAdapter(Context context, ArrayList<OnlineApp> apps) {
		mContext = context;
		mApps = apps;
		mFileCache = new FileCache(context);
	}

	@Override
	public int getCount() {
		return mApps.size();
	}

	@Override
	public Object getItem(int position) {
		return mApps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.online_app_item, parent, false);
		}
		OnlineApp app = mApps.get(position);
		((TextView) view.findViewById(R.id.app_name)).setText(app.getName());
		ImageView icon = (ImageView) view.findViewById(R.id.app_icon);
		// Clearing first keeps a reused cell from showing the previous app's icon until its own
		// arrives; the tag is what the posted decode compares against.
		icon.setImageDrawable(null);
		icon.setTag(app.getIconUrl());
		// A null URL leaves the cell blank and tagged null, so no icon posted earlier for this
		// cell can match it.
		if (app.getIconUrl() != null) {
			loadIcon(icon, app.getIconUrl());
		}
		return view;
	}

	private void loadIcon(final ImageView icon, final String url) {
		mIconExecutor.execute(new Runnable() {
			@Override
			public void run() {
				File file = new File(mFileCache.getSavePath(url));
				// An existing file is taken as complete, because download only renames a fully
				// written part file into place.
				if (!file.exists()) {
					download(url, file);
				}
				final String path = file.getPath();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A recycled cell may show another app by now.
						if (url.equals(icon.getTag())) {
							// If the download failed the file is missing, decodeFile yields null
							// and the icon stays empty.
							icon.setImageBitmap(BitmapFactory.decodeFile(path));
						}
					}
				});
			}
		});
	}

	/**
	 * Streams the URL into a temporary .part file beside the target and renames it onto the target
	 * only after the copy finishes; on an IOException the part file is deleted and the target
	 * stays absent.
	 */
	private static void download(String url, File file) {
		File part = null;
		try {
			// A file of its own: cells with the same icon may download it at the same time.
			part = File.createTempFile(file.getName(), ".part", file.getParentFile());
			InputStream in = new URL(url).openStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				// Closing in finally releases both streams even when a read or write throws.
				out.close();
				in.close();
			}
			part.renameTo(file);
		} catch (IOException e) {
			if (part != null) {
				part.delete();
			}
			e.printStackTrace();
		}
	}
}
