/*
 * Stand-in for the StartApp ad SDK (an ad service, not served by any registry): one plain native
 * ad. A click opens the ad's store page.
 */
package com.startapp.android.publish.nativead;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public class NativeAdDetails {

    private final String title;
    private final Bitmap imageBitmap;

    NativeAdDetails(String title, Bitmap imageBitmap) {
        this.title = title;
        this.imageBitmap = imageBitmap;
    }

    public String getTitle() {
        return title;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void sendImpression(Context context) {
    }

    public void sendClick(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(title)));
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
