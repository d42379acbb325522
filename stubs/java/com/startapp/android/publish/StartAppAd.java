/*
 * Stand-in for the StartApp ad SDK (an ad service, not served by any registry): it shows no
 * splash, slider or interstitial ad.
 */
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.startapp.android.publish.splash.SplashConfig;

public class StartAppAd {

    public StartAppAd(Context context) {
    }

    public static void init(Context context, String developerId, String appId) {
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
    }

    public static void showSlider(Activity activity) {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
