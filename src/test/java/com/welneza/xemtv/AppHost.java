/*
 * Follows the app from its launcher intent through each activity it starts. It builds every screen
 * with Robolectric, waits for splash downloads, lets 10 seconds of main-looper time run, then
 * takes the next started intent. When none is left, it prints the front screen and any rows of its
 * list.
 */
package com.welneza.xemtv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host's part (Robolectric stands in for Android): starts the launcher activity, follows the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity front = null;
        while (intent != null) {
            Class<? extends Activity> screen =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            front = Robolectric.buildActivity(screen, intent).setup().get();
            SplashActivityTest.awaitDownloads();
            // Moving the clock on lets delayed posts run, such as the splash's timed hand-off,
            // before the next started intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // getNextStartedActivity consumes the intent, so each screen is built once; null ends
            // the loop.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        System.out.println("In front: " + front.getClass().getSimpleName());
        ListView list = front.findViewById(R.id.list);
        // list is null when the front screen has no R.id.list view, and then no rows are printed.
        for (int i = 0; list != null && i < list.getCount(); i++) {
            System.out.println("  " + list.getItemAtPosition(i));
        }
    }
}
