/*
 * Shared base for the app's Robolectric tests. Before each test it points Servers at a fresh
 * temporary folder and makes AsyncTask work run inline. A test then writes response files with
 * write(), reads or seeds the app's default preferences with prefs(), and builds a resumed
 * MainActivity with start().
 */
package com.altavia.mobile_prices_sy;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.Servers;

/**
 * Runs MainActivity against the server replacement, which serves the files that each test writes;
 * the app's fetches run at once.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ServedAppTest {
    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    @Before
    public void serve() throws IOException {
        // A fresh folder per test means files written by one test are never served to the next.
        Servers.serve(served.getRoot());
        // Inline execution runs each doInBackground during execute(), so fetch results are ready
        // once the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    void write(String path, byte[] body) throws IOException {
        File file = new File(served.getRoot(), path);
        // Paths take the form host/path, so the host folder is created first.
        file.getParentFile().mkdirs();
        // An empty body is still a file, so the server answers 200 with no content rather than
        // 404.
        Files.write(file.toPath(), body);
    }

    void write(String path, String body) throws IOException {
        write(path, body.getBytes(StandardCharsets.UTF_8));
    }

    static SharedPreferences prefs() {
        // These are the same default preferences that MainActivity reads, so seeding them here
        // sets the app's cache.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static MainActivity start() {
        // setup() runs create, start, resume and visible. Idling then runs the posted fragment
        // commit and the fetch results.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }
}
