package com.midenix.theme;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import appstore.AppStoreServer;
import com.midenix.theme.util.AppClient;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import ru.jalnera.windows8theme.lite.R;

/**
 * The start: MainActivity run as a device runs it, against the app-store stand-in. It waits for
 * the pages and the online grid and saves what the screen shows as target/start-*.png. Run by the
 * README's start command, not by the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppStoreServer server = AppStoreServer.start(Paths.get("stubs", "appstore"), 0);
        System.setProperty(AppClient.HOST_PROPERTY, server.getAppsUrl());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ViewPager pager = activity.findViewById(R.id.viewpager);
            for (int i = 0; i < 500 && !loaded(activity); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            save(activity.getWindow().getDecorView(), "target/start-page1.png");
            pager.setCurrentItem(0, false);
            for (int i = 0; i < 100; i++) { // the icons come from the stand-in
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            save(activity.getWindow().getDecorView(), "target/start-apps.png");
            GridView grid = (GridView) ((ViewGroup) activity.findViewById(R.id.online_app_gridview)).getChildAt(0);
            System.out.println("Started: " + pager.getAdapter().getCount() + " pages, " + grid.getCount()
                    + " online apps; saved target/start-page1.png and target/start-apps.png");
        } finally {
            server.stop();
        }
    }

    private static boolean loaded(MainActivity activity) {
        View grid = activity.findViewById(R.id.online_app_gridview);
        return grid != null && grid.getVisibility() == View.VISIBLE;
    }

    private static void save(View view, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
