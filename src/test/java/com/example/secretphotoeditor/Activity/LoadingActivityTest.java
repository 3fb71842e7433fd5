/*
 * Robolectric tests for the splash screen and its timed hand-off to MainActivity, with time
 * advanced through the main looper's idleFor.
 */
package com.example.secretphotoeditor.Activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.example.secretphotoeditor.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The start: the manifest's launcher, the splash, then the main menu, each drawn to target/screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoadingActivityTest {

    @Test
    public void launcherShowsSplashAndOpensMainMenuAfter8500Ms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The splash is found through the launch intent, so the test also checks which activity
        // the manifest names as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Screens.draw(splash, "splash");

        // Back is pressed first, to check that it neither finishes the splash nor cuts the wait
        // short.
        splash.onBackPressed();
        // 8400 ms falls just before and 8600 ms just after the 8500 ms delay, so the start is
        // pinned between the two.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(8400));
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).peekNextStartedActivity());

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Screens.draw(Robolectric.buildActivity(MainActivity.class, next).setup().get(), "main_menu");
    }

    @Test
    public void recreatedSplashOpensTheMainMenuOnce() {
        ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        splash.recreate();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(9000));
        Application app = RuntimeEnvironment.getApplication();
        // The splash was recreated 3 s in and then idled for 9 s. The application, which sees
        // starts from either instance, must record exactly one MainActivity start.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
