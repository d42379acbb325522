package com.midenix.theme;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import appstore.AppStoreServer;
import com.midenix.theme.util.AppClient;

import java.nio.file.Paths;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import ru.jalnera.windows8theme.lite.R;

/** What the tests share: the app-store stand-in, the launcher as another app, waiting. */
final class TestApp {

    static final String LAUNCHER = "home.solo.launcher.free";

    private TestApp() {
    }

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The stand-in on a free port for each test, AppClient pointed at it; the SD card is mounted. */
    static final class Store extends ExternalResource {
        AppStoreServer server;

        @Override
        protected void before() throws Exception {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            server = AppStoreServer.start(Paths.get("stubs", "appstore"), 0);
            System.setProperty(AppClient.HOST_PROPERTY, server.getAppsUrl());
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    static void installApp(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context().getPackageManager()).installPackage(info);
    }

    static void installLauncher(int versionCode, boolean running) {
        installApp(LAUNCHER, versionCode);
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(new ComponentName(LAUNCHER, LAUNCHER + ".Launcher"));
        if (running) {
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
            process.processName = LAUNCHER;
            ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
            shadowOf(am).setProcesses(Collections.singletonList(process));
        }
    }

    static Intent nextStarted() {
        return shadowOf(context()).getNextStartedActivity();
    }

    /** MainActivity created, started and resumed, after its loader thread has filled the pager. */
    static MainActivity startMain() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter() != null);
        return activity;
    }

    /** Runs the main looper until the condition holds, for background threads and HTTP answers. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
