/*
 * Stand-in for the StartApp ad SDK (an ad service, not served by any registry): what a native ad
 * request asks for.
 */
package com.startapp.android.publish.nativead;

public class NativeAdPreferences {

    public enum NativeAdBitmapSize {
        SIZE340X340(340, 340);

        final int width;
        final int height;

        NativeAdBitmapSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    int adsNumber = 1;
    NativeAdBitmapSize imageSize = NativeAdBitmapSize.SIZE340X340;

    public NativeAdPreferences setAdsNumber(int adsNumber) {
        this.adsNumber = adsNumber;
        return this;
    }

    public NativeAdPreferences setAutoBitmapDownload(boolean autoBitmapDownload) {
        return this;
    }

    public NativeAdPreferences setImageSize(NativeAdBitmapSize imageSize) {
        this.imageSize = imageSize;
        return this;
    }
}
