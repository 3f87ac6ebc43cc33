/*
 * Sends BOOT_COMPLETED to the application twice, first with "startup" unset, which reads as false,
 * then with it true. Only the second must start MainActivity, and it must do so in a new task.
 */
package com.welneza.xemtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @Test
    public void bootOpensTheMainScreenOnlyWhenStartupIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // idle runs the queued broadcast delivery on the main looper, so the receiver has run
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // commit writes synchronously, so the second broadcast sees true under the same file and
        // key.
        app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("startup", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Masking isolates the one flag, so other flags on the intent don't fail the check; an
        // activity started from a receiver's context needs a new task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
