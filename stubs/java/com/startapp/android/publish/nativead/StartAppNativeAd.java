/*
 * Stand-in for the StartApp ad SDK (an ad service, not served by any registry): loadAd answers on
 * the main thread after a short delay, as a network would, with as many plain ads as asked for.
 */
package com.startapp.android.publish.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;

import java.util.ArrayList;

public class StartAppNativeAd extends Ad {

    public static final long ANSWER_DELAY_MS = 3000;

    private final ArrayList<NativeAdDetails> nativeAds = new ArrayList<NativeAdDetails>();

    public StartAppNativeAd(Context context) {
    }

    public void loadAd(final NativeAdPreferences preferences, final AdEventListener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                nativeAds.clear();
                for (int i = 1; i <= preferences.adsNumber; i++) {
                    Bitmap bitmap = Bitmap.createBitmap(preferences.imageSize.width,
                            preferences.imageSize.height, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(0xFF8E24AA);
                    nativeAds.add(new NativeAdDetails("Sample ad " + i, bitmap));
                }
                listener.onReceiveAd(StartAppNativeAd.this);
            }
        }, ANSWER_DELAY_MS);
    }

    public ArrayList<NativeAdDetails> getNativeAds() {
        return nativeAds;
    }
}
