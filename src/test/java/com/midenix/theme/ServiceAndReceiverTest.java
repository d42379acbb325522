package com.midenix.theme;

import static com.midenix.theme.TestApp.context;
import static com.midenix.theme.TestApp.nextStarted;
import static com.midenix.theme.TestApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import appstore.AppStoreServer;
import com.midenix.theme.util.ApkDownService;
import com.midenix.theme.util.CommonUtils;
import com.midenix.theme.util.ThemeUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import ru.jalnera.windows8theme.lite.R;

@RunWith(RobolectricTestRunner.class)
public class ServiceAndReceiverTest {

    private static final String LAUNCHER_ACTION = "home.solo.launcher.free.action.";

    @Rule
    public final TestApp.Store store = new TestApp.Store();

    private Intent download(int id, String name) {
        return new Intent(context(), ApkDownService.class)
                .putExtra("url", "http://127.0.0.1:" + store.server.getPort() + AppStoreServer.FILES_PATH + "sample.apk")
                .putExtra("id", id).putExtra("name", name).putExtra("packageName", "com.example.tiles.theme02");
    }

    private static Notification notification(int id) {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static String progress(int id) {
        return notification(id).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static void waitForToast(int resId, String name) {
        String text = context().getString(resId, name);
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void downloadShowsProgressSavesTheApkAndOpensTheInstaller() throws Exception {
        Intent intent = download(7, "Tile Theme 02");
        // Started directly, so the download's messages wait on the main looper until it runs.
        ApkDownService service = Robolectric.buildService(ApkDownService.class).create().get();
        service.onStartCommand(intent, 0, 1);
        assertEquals("Tile Theme 02", notification(7).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("0%", progress(7));

        service.onStartCommand(intent, 0, 2);
        assertEquals(context().getString(R.string.solo_store_apk_already_downloading), ShadowToast.getTextOfLatestToast());

        byte[] sample = Files.readAllBytes(Paths.get("stubs", "appstore", "sample.apk"));
        File apk = new File(CommonUtils.PATH_SDCARD_DOWNLOAD, "TileTheme02_7.apk");
        for (int i = 0; i < 500 && apk.length() != sample.length; i++) {
            Thread.sleep(10);
        }
        for (int i = 0; i < 10 && "0%".equals(progress(7)); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals("100%", progress(7));
        waitFor(() -> notification(7) == null);
        assertArrayEquals(sample, Files.readAllBytes(apk.toPath()));
        Intent install = nextStarted();
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void notificationDeleteCancelsIt() {
        ServiceController<ApkDownService> service = Robolectric.buildService(ApkDownService.class, download(8, "Eight")).create().startCommand(0, 1);
        Intent delete = shadowOf(notification(8).deleteIntent).getSavedIntent();
        service.withIntent(delete).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notification(8));
        assertEquals(context().getString(R.string.solo_store_apk_down_cancel), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDownloadDeletesItsFileCancelsAndSaysSo() {
        String[] names = {"Missing", "Unreachable", "../../Outside"};
        for (int i = 0; i < names.length; i++) {
            Intent intent = download(20 + i, names[i]);
            if (i == 0) {
                intent.putExtra("url", intent.getStringExtra("url").replace("sample.apk", "missing.apk"));
            } else if (i == 1) {
                store.server.stop();
            }
            Robolectric.buildService(ApkDownService.class, intent).create().startCommand(0, 1);
            waitForToast(R.string.solo_store_apk_down_failed, names[i]);
            assertNull(notification(20 + i));
        }
        assertFalse(new File(CommonUtils.PATH_SDCARD_DOWNLOAD, "Missing_20.apk").exists());
        assertFalse(new File(CommonUtils.PATH_SDCARD_DOWNLOAD, "Unreachable_21.apk").exists());
        assertFalse(new File(CommonUtils.PATH_SDCARD_DOWNLOAD, "../../Outside_22.apk").exists());
    }

    @Test
    public void launcherStartAppliesPendingThemeOnce() {
        ThemeUtils.activeApplyThemeFlag(context());
        for (int round = 0; round < 2; round++) {
            shadowOf(context()).clearBroadcastIntents();
            context().sendBroadcast(new Intent(LAUNCHER_ACTION + "LAUNCHER_START"));
            shadowOf(Looper.getMainLooper()).idle();
            boolean applied = false;
            for (Intent sent : shadowOf(context()).getBroadcastIntents()) {
                if ((LAUNCHER_ACTION + "APPLY_THEME").equals(sent.getAction())) {
                    assertEquals(context().getPackageName(), sent.getStringExtra("EXTRA_PACKAGENAME"));
                    applied = true;
                }
            }
            assertEquals("applied on the first start only", round == 0, applied);
            assertFalse(ThemeUtils.isApplyThemeActive(context()));
        }
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void inactiveFlagBroadcastClearsFlagUnlessItNamesThisPackage() {
        for (String active : new String[] {"com.example.other", null, context().getPackageName()}) {
            ThemeUtils.activeApplyThemeFlag(context());
            context().sendBroadcast(new Intent(LAUNCHER_ACTION + "INACTIVE_APPLY_THEME_FLAG").putExtra("EXTRA_ACTIVE_PACKAGENAME", active));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(active, active == context().getPackageName(), ThemeUtils.isApplyThemeActive(context()));
        }
    }
}
