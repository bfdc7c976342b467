package com.altavia.mobile_prices_sy;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.Servers;

/**
 * The app's start, not a test: Robolectric is the Android host here. It runs MainActivity against
 * the server replacement serving stubs/data, prints each screen that it opens from the menu, and
 * saves the last to target/screen.png. The README's start command runs it; the test run, which
 * takes only the *Test classes, leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The path is taken from the working folder, so this must run from the project root.
        Servers.serve(new File("stubs/data"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(activity);
        // Goes through onOptionsItemSelected, as a tap on the menu would.
        shadowOf(activity).clickMenuItem(R.id.menu_prices);
        print(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_brands);
        View screen = print(activity);
        // The decor view is laid out by then, so its size is not zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Throws FileNotFoundException if target does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Lets the main looper and the background fetches finish, for 10 seconds at the most. */
    private static View print(MainActivity activity) throws InterruptedException {
        // Unlike ServedAppTest, fetches run on the real AsyncTask pool, so they are awaited here.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 200; i++) {
            shadowOf(getMainLooper()).idle();
            // These counts are approximate; when they are equal and the looper is idle, no fetch
            // is pending.
            if (pool.getTaskCount() == pool.getCompletedTaskCount() && shadowOf(getMainLooper()).isIdle()) break;
            Thread.sleep(50);
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getTitle());
        printTexts(screen);
        return screen;
    }

    private static void printTexts(View view) {
        // isShown also skips texts inside hidden groups.
        if (view instanceof TextView && view.isShown()) System.out.println(((TextView) view).getText());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
