/*
 * Robolectric tests of the apps page, MainActivity's first pager page, against the store server
 * run by TestApp.Store. They check that the online grid lists apps with installed ones last and
 * loads icons through FileCache, and that an unreachable server shows the local list of market
 * links. They also check that pulling past the grid's end loads the next page, and what a grid
 * click starts for each load type. The helpers reach the pull layout, its grid at child 0 and its
 * footer at child 1.
 */
package com.midenix.theme;

import static com.midenix.theme.TestApp.context;
import static com.midenix.theme.TestApp.installApp;
import static com.midenix.theme.TestApp.nextStarted;
import static com.midenix.theme.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.midenix.theme.bean.OnlineApp;
import com.midenix.theme.util.ApkDownService;
import com.midenix.theme.util.AppClient;
import com.midenix.theme.util.FileCache;

import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.jalnera.windows8theme.lite.R;

@RunWith(RobolectricTestRunner.class)
public class AppsFragmentTest {

    /**
     * Package the tests install so that the store's entry for it is treated as installed.
     */
    private static final String INSTALLED = "com.example.tiles.theme01";

    /**
     * Rule that runs the store server; a test stops it to make the server unreachable.
     */
    @Rule
    public final TestApp.Store store = new TestApp.Store();

    /** The apps page as a user opens it; waits for the online grid or the local list. */
    private static View appsPage() {
        MainActivity activity = TestApp.startMain();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(0, false);
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        // The progress bar is hidden once the apps request finishes either way, so later checks
        // see the final layout.
        waitFor(() -> page.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        return page;
    }

    private static ViewGroup pull(View page) {
        return page.findViewById(R.id.online_app_gridview);
    }

    private static GridView grid(View page) {
        return (GridView) pull(page).getChildAt(0);
    }

    private static OnlineApp app(GridView grid, int position) {
        return (OnlineApp) grid.getAdapter().getItem(position);
    }

    /**
     * Sends down, two moves and up at x 50; drag(view, 300, 50) pulls 125 pixels on the first move
     * and 250 at release, beyond the touch slop and, at densities up to 4, the 60dp threshold.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    @Test
    public void firstPageFillsGridWithInstalledAppsLastAndIcons() {
        installApp(INSTALLED, 1);
        View page = appsPage();
        GridView grid = grid(page);
        assertEquals(View.VISIBLE, pull(page).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.local_app_layout).getVisibility());
        // The store's first page holds 20 apps, and the installed one is sorted to the last
        // position, 19.
        assertEquals(20, grid.getCount());
        assertEquals("com.example.tiles.theme02", app(grid, 0).getPackageName());
        assertEquals(INSTALLED, app(grid, 19).getPackageName());

        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("Tile Theme 02", ((TextView) cell.findViewById(R.id.app_name)).getText().toString());
        ImageView icon = cell.findViewById(R.id.app_icon);
        waitFor(() -> icon.getDrawable() != null);
        // The served icon is 64 pixels wide, which tells it apart from the 5-pixel icon the next
        // test plants.
        assertEquals(64, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void iconAlreadyInFileCacheIsNotDownloadedAgain() throws Exception {
        View page = appsPage();
        GridView grid = grid(page);
        String url = app(grid, 3).getIconUrl();
        // Writes a 5x5 PNG at the cache path first, so the adapter finds the file and decodes it
        // instead of downloading the served icon.
        try (FileOutputStream out = new FileOutputStream(new FileCache(context()).getSavePath(url))) {
            Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView icon = grid.getAdapter().getView(3, null, grid).findViewById(R.id.app_icon);
        waitFor(() -> icon.getDrawable() != null);
        assertEquals(5, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void unreachableServerShowsLocalListWhoseEntriesOpenMarketPages() {
        // With the server down, the page falls back to the local list.
        store.server.stop();
        View page = appsPage();
        assertEquals(View.VISIBLE, page.findViewById(R.id.local_app_layout).getVisibility());
        assertEquals(View.GONE, pull(page).getVisibility());

        int[] entries = {R.id.solo_launcher_layout, R.id.solo_locker_layout, R.id.solo_weather_layout,
                R.id.solo_calculator_layout, R.id.solo_battery_layout, R.id.solo_colorful_circle_layout,
                R.id.solo_colorful_flat_layout};
        String[] packages = {"home.solo.launcher.free", "home.solo.plugin.locker", "home.solo.plugin.weather",
                "home.solo.plugin.calculator", "home.solo.plugin.batterysaver", "com.midenix.theme.colorfulcircle",
                "com.midenix.theme.colorfulflat"};
        for (int i = 0; i < entries.length; i++) {
            page.findViewById(entries[i]).performClick();
            // Each entry opens the market page with a URL-encoded referrer naming this app's
            // package.
            assertEquals("market://details?id=" + packages[i] + "&referrer=utm_source%3D" + context().getPackageName()
                    + "%26utm_medium%3Dcpc", nextStarted().getDataString());
        }
    }

    @Test
    public void pullingPastTheEndAppendsNextPageAndAnEmptyPageKeepsTheList() {
        View page = appsPage();
        GridView grid = grid(page);
        View footer = pull(page).getChildAt(1);
        drag(pull(page), 300, 50);
        shadowOf(Looper.getMainLooper()).idle();
        // The grid starts at the top, so isReadyForPullEnd fails and the drag never becomes a
        // pull.
        assertEquals("not at the end: no pull", View.GONE, footer.getVisibility());

        // The first round appends the next page, taking the count from 20 to 27; the second round
        // gets an empty page and the count stays 27.
        for (int expected : new int[] {27, 27}) {
            grid.setSelection(grid.getCount() - 1);
            // Idling lays the grid out at its end so the last child is on screen.
            shadowOf(Looper.getMainLooper()).idle();
            drag(pull(page), 300, 50);
            assertEquals(View.VISIBLE, footer.getVisibility());
            // The footer hides when the page finishes loading and onRefreshComplete runs.
            waitFor(() -> footer.getVisibility() == View.GONE);
            assertEquals(expected, grid.getCount());
        }
        assertEquals("Tile Theme 27", app(grid, 26).getName());
    }

    @Test
    public void gridClickOpensStoreOrByLoadType() {
        installApp(INSTALLED, 1);
        GridView grid = grid(appsPage());
        // An installed app opens its market page instead of following its load type.
        grid.performItemClick(null, 19, 19);
        assertEquals("market://details?id=" + INSTALLED, nextStarted().getDataString());

        for (int position = 0; position < 3; position++) {
            OnlineApp app = app(grid, position);
            grid.performItemClick(null, position, position);
            // Load type 0 opens the store URL and 1 the web URL; any other type starts no activity
            // but starts ApkDownService with the file URL, the position as id, the name and the
            // package name.
            if (app.getLoadType() == 0) {
                assertEquals(app.getStoreUrl(), nextStarted().getDataString());
            } else if (app.getLoadType() == 1) {
                assertEquals(app.getWebUrl(), nextStarted().getDataString());
            } else {
                assertNull(nextStarted());
                Intent download = shadowOf(context()).getNextStartedService();
                assertEquals(ApkDownService.class.getName(), download.getComponent().getClassName());
                assertEquals(app.getFileUrl(), download.getStringExtra("url"));
                assertEquals(position, download.getIntExtra("id", -1));
                assertEquals(app.getName(), download.getStringExtra("name"));
                assertEquals(app.getPackageName(), download.getStringExtra("packageName"));
            }
        }
    }
}
