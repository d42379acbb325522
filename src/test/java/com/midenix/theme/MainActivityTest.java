/*
 * Robolectric tests of MainActivity's six-page pager and its launcher detection through
 * TestApp.installLauncher. They also cover the apply, download, rate, more, share and up actions,
 * and the native ad on the info page. Timed steps run by advancing the main looper's clock with
 * idleFor. Started activities, services and broadcasts are read back from Robolectric's shadows in
 * order.
 */
package com.midenix.theme;

import static com.midenix.theme.TestApp.LAUNCHER;
import static com.midenix.theme.TestApp.context;
import static com.midenix.theme.TestApp.installLauncher;
import static com.midenix.theme.TestApp.nextStarted;
import static com.midenix.theme.TestApp.startMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midenix.theme.util.ThemeUtils;
import com.midenix.theme.view.CirclePageIndicator;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.jalnera.windows8theme.lite.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final TestApp.Store store = new TestApp.Store();

    /**
     * Every broadcast sent so far, oldest first.
     */
    private static List<Intent> broadcasts() {
        return shadowOf(context()).getBroadcastIntents();
    }

    /**
     * Runs the main-thread tasks that fall due within the next ms milliseconds of the fake clock.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Selecting the page without animation and then idling makes the pager create its fragment, so
     * getView is not null.
     */
    private static View page(MainActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    @Test
    public void opensOnFirstPreviewWithDownloadBarWithoutLauncher() {
        MainActivity activity = startMain();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(6, pager.getAdapter().getCount());
        // Without the launcher the activity opens on the first preview, item 1, instead of the
        // apps page.
        assertEquals(1, pager.getCurrentItem());
        CirclePageIndicator indicator = activity.findViewById(R.id.indicator);
        View third = page(activity, 3);
        // The indicator follows the page selected by setCurrentItem.
        assertEquals(3, indicator.getCurrentPage());
        pager.beginFakeDrag();
        // Dragging left by 80 pixels moves toward page 4, so page 3's offset is positive and
        // Tablet turns it by 30 times that offset.
        pager.fakeDragBy(-80);
        assertTrue("Tablet turns the leaving page", third.getRotationY() > 0);
        pager.endFakeDrag();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.download_btn).getVisibility());
        View downloadView = activity.findViewById(R.id.download_view);
        assertEquals(View.VISIBLE, downloadView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.line).getVisibility());
        // The download view's slide animation needs the clock moved before it shows a translation.
        idleFor(100);
        assertTrue("download view animates", downloadView.getTranslationX() > 0);
    }

    @Test
    public void opensOnAppsPageWithButtonsWhenLauncherInstalled() {
        // Installs the launcher at version 64 and not running; the second argument is whether its
        // process runs, as the later tests use it.
        installLauncher(64, false);
        MainActivity activity = startMain();
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.line).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.download_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.download_view).getVisibility());
    }

    @Test
    public void previewPagesShowImagesAndInfoPageShowsFeatureAndDescription() {
        MainActivity activity = startMain();
        // Pages 1 to 4 are image previews, and page 5 is the info page.
        for (int i = 1; i <= 4; i++) {
            View preview = ((ViewGroup) page(activity, i)).getChildAt(0);
            assertNotNull(((ImageView) preview).getDrawable());
        }
        View info = page(activity, 5);
        assertEquals(View.VISIBLE, info.findViewById(R.id.app_feature).getVisibility());
        assertNotNull(((ImageView) info.findViewById(R.id.app_feature)).getDrawable());
        assertEquals(activity.getString(R.string.theme_desc), ((TextView) info.findViewById(R.id.app_info)).getText().toString());
    }

    @Test
    public void applyStartsLauncherBroadcastsAndFinishes() {
        installLauncher(64, false);
        // Set first, so the test can show that applying clears it.
        ThemeUtils.activeApplyThemeFlag(context());
        MainActivity activity = startMain();
        activity.findViewById(R.id.apply_button).performClick();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ThemeUtils.isApplyThemeActive(context()));
        // The launcher is started right at the click, before any broadcast.
        assertEquals(LAUNCHER + ".Launcher", nextStarted().getComponent().getClassName());
        // The apply broadcast falls due 500 ms after the click: nothing is sent at 499 and it is
        // sent at 500.
        idleFor(499);
        assertTrue(broadcasts().isEmpty());
        idleFor(1);
        Intent apply = broadcasts().get(0);
        assertEquals(activity.getPackageName(), apply.getStringExtra("EXTRA_PACKAGENAME"));
        assertEquals(activity.getString(R.string.app_name), apply.getStringExtra("EXTRA_THEMENAME"));
        assertFalse(activity.isFinishing());
        // The activity finishes 1000 ms after the click, and the launcher is not started a second
        // time.
        idleFor(500);
        assertTrue(activity.isFinishing());
        assertNull("started once", nextStarted());
    }

    @Test
    public void applyWithLauncherRunningBringsItForwardAtTheEnd() {
        installLauncher(64, true);
        MainActivity activity = startMain();
        activity.findViewById(R.id.apply_button).performClick();
        // A launcher that is already running is not started at the click but is brought forward
        // when the activity finishes at 1000 ms.
        assertNull(nextStarted());
        idleFor(1000);
        assertEquals(LAUNCHER + ".Launcher", nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadDialogOkSendsFlagBroadcastOpensMarketAndSetsFlag() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.download_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_ok_button).performClick();

        // The OK button first tells other themes to drop their apply flags, then opens the
        // launcher's market page with this app's referrer.
        Intent inactive = broadcasts().get(0);
        assertEquals(LAUNCHER + ".action.INACTIVE_APPLY_THEME_FLAG", inactive.getAction());
        assertEquals(activity.getPackageName(), inactive.getStringExtra("EXTRA_ACTIVE_PACKAGENAME"));
        assertEquals("market://details?id=" + LAUNCHER + "&referrer=utm_source%3D" + activity.getPackageName()
                + "%26utm_medium%3Dcpc", nextStarted().getDataString());
        assertFalse(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle(); // this app's own receiver keeps the flag
        assertTrue(ThemeUtils.isApplyThemeActive(context()));
    }

    @Test
    public void downloadViewAndApplyWithoutLauncherOpenTheDownloadDialog() {
        MainActivity activity = startMain();
        // Without the launcher, both the download view and the apply button open the same download
        // dialog.
        for (int id : new int[] {R.id.download_view, R.id.apply_button}) {
            activity.findViewById(id).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertNotNull(dialog.findViewById(R.id.dialog_ok_button));
            dialog.dismiss();
        }
    }

    @Test
    public void rateOpensMarketPageOrSaysNoMarket() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.rate_button).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(), nextStarted().getDataString());

        // With checkActivities on, the market intent resolves to nothing, so the click shows a
        // toast instead of starting an activity.
        shadowOf(context()).checkActivities(true);
        activity.findViewById(R.id.rate_button).performClick();
        assertEquals(activity.getString(R.string.market_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreOpensLauncherThemesWhenRunningAtVersion64() {
        installLauncher(64, true);
        MainActivity activity = startMain();
        activity.findViewById(R.id.more_button).performClick();
        assertEquals(LAUNCHER + ".theme.ThemeActivity", nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreSearchesMarketWhenLauncherOlderOrNotRunning() {
        // The first pass has no launcher at all and the second has one running at version 63; both
        // fall back to a publisher search on the market and finish.
        for (boolean running : new boolean[] {false, true}) {
            if (running) {
                installLauncher(63, true);
            }
            MainActivity activity = startMain();
            activity.findViewById(R.id.more_button).performClick();
            assertTrue(nextStarted().getDataString().startsWith("market://search?q=pub:"));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void shareOffersOneIntentPerShareAppWithTextAndImage() throws Exception {
        // Two share targets resolve for plain-text ACTION_SEND; the chooser takes the first as
        // EXTRA_INTENT and the rest as initial intents.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        for (String pkg : new String[] {"com.example.mail", "com.example.chat"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".ShareActivity";
            shadowOf(context().getPackageManager()).addResolveInfoForIntent(send, info);
        }
        MainActivity activity = startMain();
        shadowOf(activity).clickMenuItem(R.id.menu_share);

        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Intent second = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(1, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        String link = "http://play.google.com/store/apps/details?id=" + activity.getPackageName();
        String text = activity.getString(R.string.share_content, activity.getString(R.string.app_name), link);
        // The shared image is the first preview's bytes, written under PATH_SD_THEME as the
        // package name followed by _share.jpg.
        String image = ThemeUtils.PATH_SD_THEME + activity.getPackageName() + "_share.jpg";
        assertEquals("com.example.mail", first.getPackage());
        assertEquals("com.example.chat", second.getPackage());
        for (Intent targeted : new Intent[] {first, second}) {
            assertEquals(text, targeted.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals(activity.getString(R.string.share_title), targeted.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals(Uri.parse("file://" + image), targeted.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        try (InputStream preview = activity.getResources().openRawResource(R.drawable.theme_preview1)) {
            assertArrayEquals(preview.readAllBytes(), Files.readAllBytes(Paths.get(image)));
        }
    }

    @Test
    public void upFinishes() {
        MainActivity activity = startMain();
        // The action bar's home item finishes the activity.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nativeAdShowsOnInfoPageAndClicksOnlyOnceArrived() {
        installLauncher(64, false); // no download view animation, which runs the clock on
        MainActivity activity = startMain();
        View info = page(activity, 5);
        View adView = (View) info.findViewById(R.id.native_ad_image).getParent();
        // Clicking before the ad arrives starts nothing.
        adView.performClick();
        assertNull("no click before the ad", nextStarted());

        // Advancing by the ad's answer delay delivers it while the info page exists, so the page
        // shows it and a click then opens its link.
        idleFor(StartAppNativeAd.ANSWER_DELAY_MS);
        ImageView image = info.findViewById(R.id.native_ad_image);
        assertEquals(340, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals("Sample ad 1", ((TextView) info.findViewById(R.id.native_ad_title)).getText().toString());
        adView.performClick();
        assertTrue(nextStarted().getDataString().contains("Sample"));
    }

    @Test
    public void nativeAdArrivingBeforeInfoPageIsNotShown() {
        installLauncher(64, false);
        MainActivity activity = startMain();
        // The ad answers before page 5's view exists, so the page keeps its empty image and its
        // default R.string.ad title.
        idleFor(StartAppNativeAd.ANSWER_DELAY_MS);
        View info = page(activity, 5);
        assertNull(((ImageView) info.findViewById(R.id.native_ad_image)).getDrawable());
        assertEquals(activity.getString(R.string.ad), ((TextView) info.findViewById(R.id.native_ad_title)).getText().toString());
    }
}
