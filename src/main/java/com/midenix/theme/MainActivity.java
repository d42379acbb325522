/*
 * Shows a theme's detail pages in a swiping pager and lets the user apply the theme through a
 * separate launcher package, rate it, share it or browse more themes, with ad and analytics calls
 * along the way. onCreate sets up ads, then initView binds the widgets and initData builds the
 * page fragments on a background thread and posts MSG_LOADED to mHandler, which attaches
 * ThemeDetailAdapter on the main thread. onResume re-checks installedSoloLauncher each time and
 * shows either the bottom buttons or the animated download view that opens DownloadDialog.
 * applyTheme starts the launcher if needed, sends the apply broadcast after a delay and then
 * finishes. The native ad listener and the loading thread share mLastInfoFragment, and the ad
 * image reaches that fragment only if it already exists.
 */
package com.midenix.theme;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midenix.theme.util.CommonUtils;
import com.midenix.theme.util.Config;
import com.midenix.theme.util.ThemeUtils;
import com.midenix.theme.view.CirclePageIndicator;
import com.midenix.theme.view.JazzyViewPager;
import com.midenix.theme.view.LightProgressDialog;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.StartAppNativeAd;
import com.startapp.android.publish.splash.SplashConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import ru.jalnera.windows8theme.lite.R;

public class MainActivity extends FragmentActivity implements
		View.OnClickListener {
	private static final String TAG = "MainActivity";
	private static final boolean DEBUG = false;
	
	/**
	 * Codes handled by mHandler: both apply results dismiss the progress dialog and finish, and
	 * MSG_LOADED attaches the adapter.
	 */
	private static final int MSG_APPLY_THEME_SUCCESS = 1;
	private static final int MSG_APPLY_THEME_FAILED = 2;
	private static final int MSG_LOADED = 0;
	

	private CirclePageIndicator mIndicator = null;
	private ThemeDetailAdapter mThemeAdapter = null;
	private JazzyViewPager mViewPager;
	private AlertDialog mProgressDialog = null;
	
 	private View mBottomView = null;
 	private TextView mLineTV = null;
	private Button mDownloadBtn = null;
	private View mDownloadView;
	private Button mRateBtn = null;
	private Button mApplyBtn = null;
	private Button mMoreBtn = null;
	
	private String mThemeName = null;
	private String mThemeInfo = null;
	private Drawable mThemeFeature = null;
	private ArrayList<Drawable> mThemePreviews = null;
	
	private ArrayList<Fragment> mThemeFragments;
	/**
	 * The last pager page; the native ad listener pushes the ad image and title into it once both
	 * the ad and this fragment exist.
	 */
	private InfoFragment mLastInfoFragment;

	private StartAppAd mStartAppAd = new StartAppAd(MainActivity.this);
	private StartAppNativeAd mStartAppNativeAd = new StartAppNativeAd(MainActivity.this);
	/**
	 * First ad of the native batch; null until onReceiveAd gets a non-empty list, and clickAdView
	 * reports clicks only while it is set.
	 */
	private NativeAdDetails mNativeAd = null;
    private AdEventListener nativeAdListener = new AdEventListener() {
		
        @Override
        public void onReceiveAd(Ad ad) {
        	ArrayList<NativeAdDetails> nativeAdsList = mStartAppNativeAd.getNativeAds();
            // Only the first ad is used, matching the one-ad request made in onCreate; an empty
            // list leaves any earlier ad in place.
            if (nativeAdsList.size() > 0)
            {
                mNativeAd = nativeAdsList.get(0);
            }
            if (mNativeAd != null)
            {
                mNativeAd.sendImpression(MainActivity.this);
                // The loading thread in initData may not have created the last InfoFragment yet;
                // in that case the ad is not shown there.
                if (mLastInfoFragment != null)
                	mLastInfoFragment.setAdView(mNativeAd.getImageBitmap(), mNativeAd.getTitle());
            }
        }
		
		@Override
		public void onFailedToReceiveAd(Ad ad) {
		}
    };
	
    /**
     * Target file of the share image, set in initData before saveImageToSDCard and snsShare read
     * it.
     */
    private String mPath;
    private String mShareLink;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppAd.init(this, Config.STARTAPP_DEV_ID, Config.STARTAPP_APP_ID);
        StartAppAd.showSplash(this, savedInstanceState, 
        		new SplashConfig().setTheme(SplashConfig.Theme.SKY)
        		.setLogo(R.drawable.icon)
        		.setAppName(getString(R.string.app_name)));
		
		setContentView(R.layout.main_layout);
		
		ActionBar actionBar = getActionBar();
		// XOR flips DISPLAY_HOME_AS_UP and the mask limits the change to that one bit: if the bit
		// was set it is cleared, if clear it is set, and other display options keep their values.
		actionBar.setDisplayOptions(actionBar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
		
		StartAppAd.showSlider(MainActivity.this);
		
		// Requests one native ad whose bitmap is downloaded automatically at the 340x340 size, so
		// the listener can hand getImageBitmap straight to the fragment.
		mStartAppNativeAd.loadAd(new NativeAdPreferences().setAdsNumber(1).setAutoBitmapDownload(true).setImageSize(NativeAdPreferences.NativeAdBitmapSize.SIZE340X340), nativeAdListener);
		
		// initView must run first, because the handler built in initData uses mViewPager,
		// mIndicator and mThemeAdapter created there.
		initView();
		initData();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the bottom area follows the launcher being installed or removed
		// while the user was away, for example in the store opened by DownloadDialog.
		setupBottomView();
		mStartAppAd.onResume();
        MobclickAgent.onResume(this); 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mStartAppAd.onPause();
		MobclickAgent.onPause(this); 
		// Only a showing dialog is dismissed; the same mProgressDialog object is kept and shown
		// again by the next applyTheme.
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the running download-view animators and resets the view's rotation before the
		// indicator is released.
		dismissDownloadView();
		if (mIndicator != null) {
			mIndicator.destroy();
		}
	}
	
	private void initView(){
		mThemeAdapter = new ThemeDetailAdapter(getFragmentManager());
		
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mViewPager = (JazzyViewPager) findViewById(R.id.viewpager);

		mBottomView = findViewById(R.id.bottom_container);
		mLineTV = (TextView) findViewById(R.id.line);
		mDownloadBtn = (Button)findViewById(R.id.download_btn);
		mDownloadView = findViewById(R.id.download_view);
		mRateBtn = (Button)findViewById(R.id.rate_button);
        mApplyBtn = (Button)findViewById(R.id.apply_button);
        mMoreBtn = (Button)findViewById(R.id.more_button);

        mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);

        mDownloadBtn.setOnClickListener(this);
		mDownloadView.setOnClickListener(this);
        mRateBtn.setOnClickListener(this);
        mApplyBtn.setOnClickListener(this);
        mMoreBtn.setOnClickListener(this);
        
        // Created once and reused: applyTheme shows it, and onPause or mHandler dismiss it.
        mProgressDialog = LightProgressDialog.create(this, R.string.waiting);
	}
	
	private void setupBottomView() {
        // Two exclusive states: with the launcher present the divider and bottom buttons show;
        // without it only the download button and the animated download view show.
        if(installedSoloLauncher()) {
        	mDownloadBtn.setVisibility(View.GONE);
        	mDownloadView.setVisibility(View.GONE);
        	mLineTV.setVisibility(View.VISIBLE);
        	mBottomView.setVisibility(View.VISIBLE);
        } else {
        	mDownloadBtn.setVisibility(View.VISIBLE);
        	mDownloadView.setVisibility(View.VISIBLE);
        	mLineTV.setVisibility(View.GONE);
        	mBottomView.setVisibility(View.GONE);
        	animateDownloadView();
        }
	}
	
	private void initData() {
        MobclickAgent.onEvent(this, "launch_count");
        // The stored flag makes this install-source event fire once per install: after the first
        // launch the saved true skips the whole block.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("counted_natural_increased", false)) {
            if (!CommonUtils.isApkExist(this, "home.solo.launcher.free")) // solo not exist
                MobclickAgent.onEvent(this, "natural_increased");
            else
                MobclickAgent.onEvent(this, "not_natural_increased");
            // commit writes the flag synchronously, so the next launch sees it even if this
            // process ends soon after.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("counted_natural_increased", true).commit();
        }
        
		// The path includes the app's package name, so each theme app writes its own share image
		// under ThemeUtils.PATH_SD_THEME.
		mPath = ThemeUtils.PATH_SD_THEME + getPackageName() + "_share.jpg";
        mShareLink = "http://play.google.com/store/apps/details?id=" + getPackageName();
        // Must follow the mPath assignment, since the copy writes to that path.
        saveImageToSDCard();
		mThemePreviews = new ArrayList<Drawable>();
		mThemeFragments = new ArrayList<Fragment>();
		// Created on the main thread, so its messages are handled there and may touch views; it
		// has to exist before the loader thread below sends to it.
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case MSG_APPLY_THEME_SUCCESS:
				case MSG_APPLY_THEME_FAILED:
					mProgressDialog.dismiss();
					finish();
					break;
				case MSG_LOADED:
					// The adapter is attached only after the fragment list is complete, since
					// getCount and getItem read mThemeFragments directly.
					mViewPager.setAdapter(mThemeAdapter);
					mIndicator.setViewPager(mViewPager, true);
	                // Page 0 is AppsFragment and page 1 the first InfoFragment, so users with the
	                // launcher start on the apps page and others on the info page.
	                if (CommonUtils.isApkExist(MainActivity.this, "home.solo.launcher.free")) // solo installed
	                	mViewPager.setCurrentItem(0); // apps fragment
	                else
	                	mViewPager.setCurrentItem(1); // info fragment
					break;
				}
			}
		};

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Resources are loaded off the main thread; the fields written here are read on
				// the main thread after MSG_LOADED is handled.
				Resources res = getResources();
				mThemeFeature = res.getDrawable(R.drawable.theme_feature);
				mThemeName = res.getString(R.string.app_name);
				mThemeInfo = res.getString(R.string.theme_desc);
				mThemePreviews.add(res.getDrawable(R.drawable.theme_preview1));
				mThemePreviews.add(res.getDrawable(R.drawable.theme_preview2));
				mThemePreviews.add(res.getDrawable(R.drawable.theme_preview3));
				mThemePreviews.add(res.getDrawable(R.drawable.theme_preview4));
				
				mThemeFragments.add(new AppsFragment());
				// With four previews size is 5, so i runs from 1 to 4 and adds four InfoFragments;
				// the last one below gets index 5, giving six pages in all with AppsFragment at 0.
				for (int i = 1, size = mThemePreviews.size() + 1; i < size; i++)
					mThemeFragments.add(new InfoFragment(i, mThemeFeature, mThemeInfo, mThemePreviews));
				mLastInfoFragment = new InfoFragment(mThemeFragments.size(), mThemeFeature, mThemeInfo, mThemePreviews);
				mThemeFragments.add(mLastInfoFragment);

				Message msg = new Message();
	            msg.what = MSG_LOADED;
	            mHandler.sendMessage(msg);
			}
		}).start();

	}

	private Handler mHandler;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Every item, including an unknown one, is reported as handled by returning true.
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        finish();
	        break;
	    case R.id.menu_share:
	    	MobclickAgent.onEvent(this, "click_share_button");
	    	snsShare();
	        break;
	    }
	    return true;
	}

	/**
	 * Reports the click to the ad library and analytics only when an ad has been received;
	 * otherwise the tap does nothing.
	 */
	public void clickAdView(View view) {
		if (mNativeAd != null) {
			mNativeAd.sendClick(MainActivity.this);
			MobclickAgent.onEvent(this, "native_ad_click");
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.download_view:
		case R.id.download_btn:
			MobclickAgent.onEvent(this, "show_download_dialog");
			downloadLauncher();
			break;
        case R.id.rate_button:
            MobclickAgent.onEvent(this, "click_rate_button");
            CommonUtils.goToMarket(this, getPackageName(), false);
            break;
        case R.id.apply_button:
            // Without the launcher the apply button falls back to the same download dialog as the
            // download button.
            if (installedSoloLauncher()) {
                MobclickAgent.onEvent(this, "click_apply_button");
                applyTheme();
            } else {
                MobclickAgent.onEvent(this, "show_download_dialog");
                downloadLauncher();
            }
            break;
        case R.id.more_button:
            viewMoreApps();
            break;
		}
	}
	
	
	/**
	 * Timeline: the dialog shows at once, the launcher starts now if it was not running, the apply
	 * broadcast goes out at 500 ms, and at 1000 ms a launcher that was already running is started
	 * again before finish; a launcher started here is not started a second time.
	 */
	private void applyTheme(){
		mProgressDialog.show();
        ThemeUtils.inactiveApplyThemeFlag(this);
        final boolean isSoloRunning = ThemeUtils.isSoloLauncherRunning(this);
        if (!isSoloRunning) {
            ThemeUtils.startSoloLauncher(this);
        }
        // Created on the main thread, so both delayed tasks run there in the order of their
        // delays.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ThemeUtils.sendApplyThemeBroadcast(MainActivity.this, getPackageName(), mThemeName);
            }
        }, 500);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isSoloRunning)
                    ThemeUtils.startSoloLauncher(MainActivity.this);
                finish();
            }
        }, 1000);
	}

    private void viewMoreApps() {
        // The in-launcher theme screen is used only when the launcher process is running and its
        // version code is at least 64; otherwise a store search is opened.
        if (CommonUtils.isAppProcessRunning(this, "home.solo.launcher.free")
                && CommonUtils.getVersionCode(this, "home.solo.launcher.free") >= 64) {
            MobclickAgent.onEvent(this, "more_solo_play");
            try {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName("home.solo.launcher.free", "home.solo.launcher.free.theme.ThemeActivity");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            MobclickAgent.onEvent(this, "more_play_store");
            try {
                Uri uri = Uri.parse("market://search?q=pub:"
                        + "Example Studio");
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, R.string.market_not_found,
                        Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The activity finishes whether or not either target could be started.
        finish();
    }
	
	/**
	 * Resolves an explicit component, so any match means that launcher's main activity is
	 * installed; CommonUtils.isApkExist elsewhere is given only the package name.
	 */
	private boolean installedSoloLauncher() {
	    final Intent intent = new Intent();
        final List<ResolveInfo> apps;
        
	    PackageManager pManager = getPackageManager();
	    
	    intent.setClassName("home.solo.launcher.free", "home.solo.launcher.free.Launcher");
	    apps = pManager.queryIntentActivities(intent, 0);
	    return apps.size() > 0;
	}
	
    private void downloadLauncher() {
        DownloadDialog dialog = new DownloadDialog(this);
        // Not cancelable, so the back key does not close it and the user leaves through the
        // dialog's own button.
        dialog.setCancelable(false);
        dialog.show();
    }
    
    private void snsShare() {
        // The share text is the share_content string formatted with the app name and mShareLink.
        String contentDetails = getString(R.string.share_content, getString(R.string.app_name), mShareLink);
        
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("text/plain");

        final PackageManager pm = getPackageManager();
        // Lists each activity that accepts a plain-text send; each one then gets its own intent
        // pinned to its package.
        final List<ResolveInfo> matches = pm.queryIntentActivities(it, 0);
        
        if (!matches.isEmpty()) {
             final List<Intent> targetedShareIntents = new ArrayList<Intent>();
      
            for (final ResolveInfo info : matches) {
                Intent targeted = new Intent(Intent.ACTION_SEND);
                targeted.setType("text/plain");
                targeted.setType("image/*");
                targeted.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + mPath));
                
                final ActivityInfo activityInfo = info.activityInfo;
                if (activityInfo.packageName.contains("gm") || activityInfo.name.contains("mail")) {
                    targeted.putExtra(Intent.EXTRA_TEXT, contentDetails);
                    targeted.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_title));
                } else if (activityInfo.packageName.contains("zxing")) {
                    targeted.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_title));
                    targeted.putExtra(Intent.EXTRA_TEXT, contentDetails);
                } else {
                    targeted.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_title));
                    targeted.putExtra(Intent.EXTRA_TEXT, contentDetails);
                }
                targeted.setPackage(activityInfo.packageName);
                targetedShareIntents.add(targeted);
            }
      
            // The first targeted intent becomes the chooser's base and the rest go in
            // EXTRA_INITIAL_INTENTS; with three matches that is one base plus two extra entries.
            final Intent chooserIntent = Intent.createChooser(
                targetedShareIntents.remove(0),
                getResources().getString(R.string.share_title));
            if (chooserIntent == null) {
                return;
            }
      
            // A Parcelable[] of Intents for the targeted share options
            chooserIntent.putExtra(
                Intent.EXTRA_INITIAL_INTENTS,
                targetedShareIntents.toArray(new Parcelable[] {}));
      
            // A missing handler is ignored, so the share simply does nothing.
            try {
                startActivity(chooserIntent);
            } catch (ActivityNotFoundException ex) {
      
            }
        }
    }
    
    /**
     * Copies the theme_preview1 resource bytes to mPath only when no file is there yet, so an
     * existing file is left as it is; the loop reads 1024-byte chunks until read returns -1,
     * writing just the ch bytes read each time.
     */
    private void saveImageToSDCard() {
        File file = new File(ThemeUtils.PATH_SD_THEME);
        if (!file.exists()) {
            // mkdirs also creates any missing parent directories of the theme folder.
            file.mkdirs();
        }
        File aFile = new File(mPath);
        if (!aFile.exists()) {
            FileOutputStream fos = null;
            InputStream content = null;
            try {
                aFile.createNewFile();
                content = getResources().openRawResource(R.drawable.theme_preview1);
                if (content != null) {
                    fos = new FileOutputStream(aFile);
                    byte[] buf = new byte[1024];
                    while (true) {
                        int ch = content.read(buf);
                        if (ch == -1) break;
                        fos.write(buf, 0, ch);
                    }
                    fos.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed in finally, each in its own try, so a failing close on
                // one does not skip the other.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (content != null) {
                    try {
                        content.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
	
	/**
	 * Serves the prebuilt fragments from mThemeFragments by position instead of creating new ones
	 * in getItem.
	 */
	class ThemeDetailAdapter extends FragmentPagerAdapter{

		public ThemeDetailAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
		    // The pager is handed each page object created by the superclass together with its
		    // position.
		    Object obj = super.instantiateItem(container, position);
		    mViewPager.setObjectForPosition(obj, position);
		    return obj;
		}
		
		@Override
		public Fragment getItem(int position) {
			return mThemeFragments.get(position);
		}

		@Override
		public int getCount() {
			return mThemeFragments.size();
		}
		
		@Override
        public CharSequence getPageTitle(int position) {
            // The title is just the index, for example "2" for position 2.
            return "" + position;
        }

	}
	
	/**
	 * Asks the user to install the launcher; its OK handler clears the theme flag by broadcast,
	 * opens the store page for the launcher, sets the apply flag on and then closes the dialog.
	 */
	class DownloadDialog extends AlertDialog implements View.OnClickListener {
	    private Context mContext;
        public DownloadDialog(Context context) {
            super(context);
            mContext = context;
        }
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final LinearLayout layout =  (LinearLayout) LayoutInflater.from(mContext).inflate(
                    R.layout.download_dialog, null);
            setContentView(layout);
            final Button okBtn = (Button)layout.findViewById(R.id.dialog_ok_button);
            okBtn.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
            case R.id.dialog_ok_button:
                ThemeUtils.sendInactiveThemeFlagBroadcast(mContext);
                MobclickAgent.onEvent(mContext, "click_download_ok_button");
                CommonUtils.goToMarket(MainActivity.this, "home.solo.launcher.free", true);
                ThemeUtils.activeApplyThemeFlag(MainActivity.this);
                dismiss();
                break;
            }
        }
	}
	
	   /**
	    * Set by animateDownloadView and cancelled by dismissDownloadView: mAnimator moves the view
	    * off screen first, mAnimatorSet then runs the slide-and-wobble sequence.
	    */
	   private AnimatorSet mAnimatorSet;
	    private ViewPropertyAnimator mAnimator;
	    private void dismissDownloadView() {
	        if (mAnimator != null)
	            mAnimator.cancel();
	        
	        if (mAnimatorSet != null)
	            mAnimatorSet.cancel();
	        
	        if (mDownloadView != null)
	            mDownloadView.setRotation(0f);
	    }

	    private void animateDownloadView() {

	        // onResume runs this again: the animation still playing from the last time stops first.
	        dismissDownloadView();
	        // Step one slides the view right by the screen width, out of sight; the rest of the
	        // sequence starts only when this ends.
	        mAnimator = mDownloadView.animate();
	        int x = getResources().getDisplayMetrics().widthPixels;
	        mAnimator.translationX(x).setListener(new Animator.AnimatorListener() {

	            @Override
	            public void onAnimationStart(Animator animation) {
	            }

	            @Override
	            public void onAnimationRepeat(Animator animation) {
	            }

	            @Override
	            public void onAnimationEnd(Animator animation) {
	                if (mDownloadView.getVisibility() != View.VISIBLE)
	                    mDownloadView.setVisibility(View.VISIBLE);
	                mAnimatorSet = new AnimatorSet();
	                // The pivot is the view's center, so a 200 by 80 view rotates around the point
	                // 100, 40.
	                int width = mDownloadView.getWidth();
	                int height = mDownloadView.getHeight();

	                int translationX = width / 2;
	                int translationY = height / 2;

	                mDownloadView.setPivotX(translationX);
	                mDownloadView.setPivotY(translationY);

	                ObjectAnimator oa1 = ObjectAnimator.ofFloat(mDownloadView, "translationX", 0f);
	                oa1.setDuration(1000);
	                oa1.setInterpolator(new DecelerateInterpolator());
	                
	                // Five linear segments of 400 ms each: 0 to -15, to 15, to -15, to 15 and back
	                // to 0 degrees.
	                ObjectAnimator oa2 = ObjectAnimator.ofFloat(mDownloadView, "rotation", 0f, -15f, 15f, -15f, 15f, 0f);
	                oa2.setDuration(2000);
	                oa2.setInterpolator(new LinearInterpolator());

	                // oa3 to oa8 are six copies with a 1500 ms pause before each wobble, so each
	                // one takes 3500 ms.
	                ObjectAnimator oa3 = oa2.clone();
	                oa3.setStartDelay(1500);

	                ObjectAnimator oa4 = oa3.clone();
	                ObjectAnimator oa5 = oa3.clone();
	                ObjectAnimator oa6 = oa3.clone();
	                ObjectAnimator oa7 = oa3.clone();
	                ObjectAnimator oa8 = oa3.clone();

	                ObjectAnimator oa9 = ObjectAnimator.ofFloat(mDownloadView, "translationX", x);
	                oa9.setDuration(2000);
	                oa9.setStartDelay(2000);
	                oa9.setInterpolator(new LinearInterpolator());

	                // Played in order: 1000 ms slide in, 2000 ms wobble, six 3500 ms
	                // pause-and-wobble rounds, then a 2000 ms pause and a 2000 ms slide back out
	                // by the screen width, 28000 ms in all after the first slide-out ends.
	                mAnimatorSet.playSequentially(oa1, oa2, oa3, oa4, oa5, oa6, oa7, oa8, oa9);
	                mAnimatorSet.start();
	            }

	            @Override
	            public void onAnimationCancel(Animator animation) {
	            }
	        }).start();
	    }
}
