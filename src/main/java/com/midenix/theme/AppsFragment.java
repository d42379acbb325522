/*
 * Shows a grid of recommended online apps loaded page by page, or a fixed set of app links when
 * the first load fails. Loads start from onCreateView; their callbacks only post message codes to
 * mHandler, which updates the views there. mApps and mCurrentPage are shared by the load
 * callbacks, the adapter and the item-click listener. onCreate must run before onCreateView so
 * that mHandler exists when a callback posts.
 */
package com.midenix.theme;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.midenix.theme.bean.BaseApp;
import com.midenix.theme.bean.OnlineApp;
import com.midenix.theme.util.AppClient;
import com.midenix.theme.util.CommonUtils;
import com.midenix.theme.util.OnlineAppAdapter;
import com.midenix.theme.util.RequestCallback;
import com.midenix.theme.view.pulltorefresh.PullToRefreshBase;
import com.midenix.theme.view.pulltorefresh.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import ru.jalnera.windows8theme.lite.R;

public class AppsFragment extends Fragment implements View.OnClickListener {

	private final static boolean DEBUG = false;

	private static final String TAG = "AppsFragment";

	private static final int MSG_LOAD_APPS_SUCC = 0;
	private static final int MSG_LOAD_APPS_FAIL = 1;

	private static final int MSG_LOAD_MORE_APPS_SUCC = 2;
	private static final int MSG_LOAD_MORE_APPS_FAIL = 3;

	/**
	 * Number of apps requested in each page, for both the first load and each load-more.
	 */
	private static final int PAGE_SIZE = 20;

	private Handler mHandler;

	/**
	 * Last page whose apps were added. loadMoreApps asks for the next page and advances this only
	 * when that page is non-empty. For example, after the first load it is 1 and a pull asks for
	 * page 2; twenty apps make it 2, while an empty list leaves it at 1, so the next pull asks for
	 * page 2 again.
	 */
	private int mCurrentPage = 1;

	private PullToRefreshGridView mPullGridView;
	private OnlineAppAdapter mAppsAdapter;
	/**
	 * Replaced whole by the first load and appended to by each load-more; the item-click listener
	 * indexes it by grid position.
	 */
	protected ArrayList<OnlineApp> mApps;

	private ProgressBar mProgressBar;

	private ScrollView mScrollView;

	/**
	 * Reused for every item-click event; only the "item_position" key is written, so each event
	 * overwrites the previous value.
	 */
	private HashMap<String, String> mUmengMap = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialize();
	}

	private void initialize() {
		// Each request callback reports only by a message code, so the view changes all happen in
		// this handler, on the thread that created it.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_LOAD_APPS_SUCC:
					setupOnlineAppsView();
					break;
				case MSG_LOAD_APPS_FAIL:
					setupLocalAppsView();
					break;
				// Sent even when the next page was empty, so the pull indicator is always ended
				// and the grid is refreshed.
				case MSG_LOAD_MORE_APPS_SUCC:
					mAppsAdapter.notifyDataSetChanged();
					mPullGridView.onRefreshComplete();
					break;
				case MSG_LOAD_MORE_APPS_FAIL:
					mPullGridView.onRefreshComplete();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	private void setupOnlineAppsView() {
		mProgressBar.setVisibility(View.GONE);
		// With an empty list only the progress bar is hidden, and the grid and scroll view keep
		// the visibility they had in the layout.
		if (mApps != null && mApps.size() > 0) {
			mPullGridView.setVisibility(View.VISIBLE);
			mScrollView.setVisibility(View.GONE);
			// A new adapter is built over the current list on each successful first load.
			mAppsAdapter = new OnlineAppAdapter(getActivity(), mApps);
			mPullGridView.setAdapter(mAppsAdapter);
			mAppsAdapter.notifyDataSetChanged();
		}
	}

	private void setupLocalAppsView() {
		// The fixed links in the scroll view replace the grid when the first load fails, and an
		// analytics event records that fallback.
		MobclickAgent.onEvent(getActivity(), "setupLocalAppsView");
		mScrollView.setVisibility(View.VISIBLE);
		mPullGridView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = LayoutInflater.from(getActivity()).inflate(
				R.layout.apps_layout, null);
		mScrollView = (ScrollView) layout.findViewById(R.id.local_app_layout);
		mPullGridView = (PullToRefreshGridView) layout
				.findViewById(R.id.online_app_gridview);
		// Only a pull at the end of the grid fires the refresh listener, which loads the next page
		// rather than reloading.
		mPullGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mProgressBar = (ProgressBar) layout.findViewById(R.id.progressbar);

		// Every fixed app tile shares this fragment's onClick, which tells them apart by view id.
		layout.findViewById(R.id.solo_launcher_layout)
				.setOnClickListener(this);
		layout.findViewById(R.id.solo_locker_layout).setOnClickListener(this);
		layout.findViewById(R.id.solo_weather_layout).setOnClickListener(this);
		layout.findViewById(R.id.solo_calculator_layout).setOnClickListener(
				this);
		layout.findViewById(R.id.solo_battery_layout).setOnClickListener(this);
		layout.findViewById(R.id.solo_colorful_circle_layout)
				.setOnClickListener(this);
		layout.findViewById(R.id.solo_colorful_flat_layout)
				.setOnClickListener(this);
		setPullToRefreshListener();
		// Called after the views are found, because it shows the progress bar and its callbacks
		// update these views.
		loadOnlineApps(); // 获取推荐APP
		return layout;
	}

	@Override
	public void onClick(View v) {
		// Each tile opens the market page of its own fixed package name; other ids do nothing.
		switch (v.getId()) {
		case R.id.solo_launcher_layout:
			CommonUtils.goToMarket(getActivity(), "home.solo.launcher.free",
					true);
			break;
		case R.id.solo_colorful_circle_layout:
			CommonUtils.goToMarket(getActivity(), "com.midenix.theme.colorfulcircle", true);
			break;
		case R.id.solo_colorful_flat_layout:
			CommonUtils.goToMarket(getActivity(), "com.midenix.theme.colorfulflat", true);
			break;
		case R.id.solo_locker_layout:
			CommonUtils.goToMarket(getActivity(), "home.solo.plugin.locker",
					true);
			break;
		case R.id.solo_weather_layout:
			CommonUtils.goToMarket(getActivity(), "home.solo.plugin.weather",
					true);
			break;
		case R.id.solo_battery_layout:
			CommonUtils.goToMarket(getActivity(), "home.solo.plugin.batterysaver",
					true);
			break;
		case R.id.solo_calculator_layout:
			CommonUtils.goToMarket(getActivity(), "home.solo.plugin.calculator",
					true);
			break;
		default:
			break;
		}
	}

	private void sendMessage(int what) {
		Message msg = new Message();
		msg.what = what;
		mHandler.sendMessage(msg);
	}

	private void loadOnlineApps() {
		// The progress bar stays visible until the handler hides it for either outcome.
		mProgressBar.setVisibility(View.VISIBLE);
		AppClient.doGetOnlineApps(getActivity(), mCurrentPage, PAGE_SIZE,
				getActivity().getPackageName(),
				CommonUtils.getCountryISOCode(getActivity()),
				new RequestCallback() {
					@Override
					public void onSuccess(Object object) {
						if (object != null) {
							// A first-load result replaces any earlier list entirely rather than
							// merging with it.
							if (mApps != null) {
								mApps.clear();
								mApps = null;
							}
							mApps = (ArrayList<OnlineApp>) object;
							sendMessage(MSG_LOAD_APPS_SUCC);
						}
					}

					@Override
					public void onFailure(Object object) {
						sendMessage(MSG_LOAD_APPS_FAIL);
					}
				});
	}

	/**
	 * Shows no progress bar, because the pull indicator stays up until the handler calls
	 * onRefreshComplete.
	 */
	private void loadMoreApps() {
		AppClient.doGetOnlineApps(getActivity(), mCurrentPage + 1, PAGE_SIZE,
				getActivity().getPackageName(),
				CommonUtils.getCountryISOCode(getActivity()),
				new RequestCallback() {
					@Override
					public void onSuccess(Object object) {
						if (object != null) {
							ArrayList<OnlineApp> apps = (ArrayList<OnlineApp>) object;
							if (apps != null && apps.size() > 0) {
								// The page counter moves only when this page added apps.
								mCurrentPage += 1;
								if (mApps == null) {
									mApps = new ArrayList<OnlineApp>();
								}
								mApps.addAll(apps);
							}
							sendMessage(MSG_LOAD_MORE_APPS_SUCC);
						}
					}

					@Override
					public void onFailure(Object object) {
						sendMessage(MSG_LOAD_MORE_APPS_FAIL);
					}
				});
	}

	// 设置GridView刷新监听
	private void setPullToRefreshListener() {
		mPullGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onRefresh(PullToRefreshBase<GridView> refreshView) {
						loadMoreApps();
					}
				});

		mPullGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Records the clicked grid position as a string in an analytics event.
						mUmengMap.put("item_position", position + "");
						MobclickAgent.onEvent(getActivity(),
								"online_app_click", mUmengMap);

						// The grid position is used directly as an index into mApps, so the list
						// order must match what the adapter shows.
						OnlineApp app = mApps.get(position);
						// An installed app opens its store page by package name; otherwise its
						// load type chooses the action, and any other load type does nothing.
						if (CommonUtils.isApkExist(getActivity(),
								app.getPackageName())) {
							CommonUtils.goToStore(getActivity(),
									app.getPackageName());
						} else {
							// 0: store link, 1: web page, 2: direct APK download
							int loadType = app.getLoadType();
							if (loadType == BaseApp.LOADTYPE_PLAY) {
								CommonUtils.goToStoreWithUrl(getActivity(),
										app.getStoreUrl());
							} else if (loadType == BaseApp.LOADTYPE_WEB) {
								CommonUtils.goToBrowserWithUrl(getActivity(),
										app.getWebUrl());
							} else if (loadType == BaseApp.LOADTYPE_FILE) {
								// The grid position is passed to the downloader along with the
								// app's name, package and file URL.
								CommonUtils.downloadApkWithUrl(getActivity(),
										app.getName(), app.getPackageName(),
										app.getFileUrl(), position);
							}
						}
					}
				});
	}

}
