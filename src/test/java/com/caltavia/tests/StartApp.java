/*
 * Runs the whole start-up path as a device launch would, from the launcher activity through to the
 * next screen, and saves a picture of that screen. It relies on TestEnv.freshSettings so the
 * launcher fetches its settings anew. It also relies on NATIVE graphics mode so that drawing the
 * decor view yields real pixels.
 */
package com.caltavia.tests;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README), not part of `mvn test`: starts the manifest's launcher activity with
 * the stand-in servers running, follows the app until MainActivity shows, and saves its window as
 * target/main-activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @After
    public void tearDown() {
        TestEnv.closeDb();
    }

    @Test
    public void start() throws Exception {
        TestEnv.freshSettings(TestEnv.settingsFile());
        // The launcher class is read from the manifest, so the run follows whichever activity the
        // manifest marks as the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("showing: " + activity.getClass().getName());
        long end = System.currentTimeMillis() + 30000;
        Intent next;
        // Polls for up to 30 seconds. Each pass advances the main looper clock by 100 ms, which
        // lets delayed splash work fire, and sleeps 10 ms of real time so background threads can
        // post their results.
        while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("showing: " + main.getClass().getName());

        View decor = main.getWindow().getDecorView();
        // createBitmap needs the decor view's laid-out size, since a width or height of 0 throws.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/main-activity.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // compress returns false if the PNG could not be written, which fails the run.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("saved: " + png.getAbsolutePath());
    }
}
