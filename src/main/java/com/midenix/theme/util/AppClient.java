/*
 * Fetches the online theme list over HTTP and hands it to a callback as OnlineApp objects.
 * doGetOnlineApps sends a GET with page, size, the fixed theme category and local as query
 * parameters, to the URL from the theme.appstore.url system property when it is set. The response
 * body goes through parseApps, which puts apps already installed on the device after the rest. On
 * failure the callback receives only the raw body.
 */
package com.midenix.theme.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.midenix.theme.bean.OnlineApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AppClient {
    @SuppressWarnings("unused")
    private static final String TAG = "AppClient";
	@SuppressWarnings("unused")
	private static final boolean DEBUG_ENABLE = false;

	@SuppressWarnings("unused")
	private static final boolean IS_SORT_APPS_SMARTLY = true;
	private static AsyncHttpClient mAsyncClient = new AsyncHttpClient();

	private static final String HOST_GET_APPS = "http://203.0.113.10:8080/SoloAppStore/GetSoloThemes";
	/** A system property that, when set, replaces HOST_GET_APPS (runs and tests point it at 127.0.0.1). */
	public static final String HOST_PROPERTY = "theme.appstore.url";

	private static final String CATEGORY = "theme";
	
	/**
	 * 解析apps，已安装的apps放到列表最后边
	 * 
	 * @param string
	 * @return
	 */
	private static ArrayList<OnlineApp> parseApps(Context context, String string) {
		// Returns an empty list for a null body or for text that is not a JSON array. Installed
		// apps keep their order but move to the end: A installed, B, C installed becomes B, A, C.
		ArrayList<OnlineApp> apps = new ArrayList<OnlineApp>();
		try {
			if (string != null) {
				JSONArray result = new JSONArray(string);
				if (result != null) {
					ArrayList<OnlineApp> existedApps = new ArrayList<OnlineApp>();
					for (int i = 0; i < result.length(); i++) {
						// optString hands each element to OnlineApp as text; an element that is
						// not a JSON object yields an app with default fields.
						OnlineApp app = new OnlineApp(result.optString(i));
						// Apps without a package name never count as installed.
						if(app.getPackageName() != null && CommonUtils.isApkExist(context,app.getPackageName())){
							existedApps.add(app);
						}else{
							apps.add(app);
						}
					}
					if(existedApps.size() > 0){
						apps.addAll(existedApps);
					}
					return apps;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return apps;
	}

	/**
	 * 创建请求参数
	 * 
	 * @param page
	 * @param size
	 * @param category
	 * @param local
	 * @return
	 */
	private static RequestParams getRequestParams(int page, int size,
			String category, String local) {
		RequestParams params = new RequestParams();
		// Numbers are sent as decimal strings.
		params.put("page", String.valueOf(page));
		params.put("size", String.valueOf(size));
		params.put("category", category);
		params.put("local", local);
		return params;
	}

	public static void doGetOnlineApps(final Context context, int page,
			int size, String packageName, String local,
			final RequestCallback callback) {
		mAsyncClient.get(System.getProperty(HOST_PROPERTY, HOST_GET_APPS),
				getRequestParams(page, size, CATEGORY, local),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);

						ArrayList<OnlineApp> apps = parseApps(context,
								content);
						callback.onSuccess(apps);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);

						// The Throwable is not forwarded; the callback sees only the response
						// body.
						callback.onFailure(content);
					}

				});
	}
}
