package com.midenix.theme;

import static com.midenix.theme.TestApp.waitFor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.util.stream.IntStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ru.jalnera.windows8theme.lite.R;

/**
 * The start: MainActivity run as a device runs it, against the app-store stand-in. It waits for
 * the pages and the online grid and saves what the screen shows as target/start-*.png. Run by the
 * README's start command, not by the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Rule
    public final TestApp.Store store = new TestApp.Store();

    @Test
    public void start() throws Exception {
        MainActivity activity = TestApp.startMain();
        View decor = activity.getWindow().getDecorView();
        ViewGroup pull = activity.findViewById(R.id.online_app_gridview);
        waitFor(() -> pull.getVisibility() == View.VISIBLE);
        save(decor, "target/start-page1.png");

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(0, false);
        GridView grid = (GridView) pull.getChildAt(0);
        waitFor(() -> IntStream.range(0, grid.getChildCount())
                .allMatch(i -> ((ImageView) ((ViewGroup) grid.getChildAt(i)).getChildAt(0)).getDrawable() != null)); // icons
        save(decor, "target/start-apps.png");
        System.out.println("Started: " + ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount()
                + " pages, " + grid.getCount() + " online apps; saved target/start-page1.png and target/start-apps.png");
    }

    private static void save(View view, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
