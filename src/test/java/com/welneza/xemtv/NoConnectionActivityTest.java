/*
 * Checks the no-connection screen's two exits. Reconnect must schedule an alarm whose pending
 * intent opens SplashActivity, then end the process with status 0. A SecurityManager whose
 * checkExit throws catches that exit, so the test survives it. Back shows a dialog: its negative
 * button keeps the activity and its positive button finishes it.
 */
package com.welneza.xemtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NoConnectionActivityTest {

    @Test
    public void reconnectSchedulesTheSplashAndExits() {
        NoConnectionActivity activity = Robolectric.setupActivity(NoConnectionActivity.class);
        // Installed after setup, so only the button's exit is caught; checkPermission allows
        // everything, so putting back null in finally is not refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // Throwing turns System.exit into an exception that carries the status, which the
                // catch below reads.
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            activity.findViewById(R.id.buttonReconect).performClick();
            // Reached only if the click returns without calling exit.
            fail("the process did not exit");
        } catch (SecurityException exited) {
            assertEquals("exit 0", exited.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The alarm shadow gives the next scheduled alarm; its operation PendingIntent is shadowed
        // again to read the intent it wraps.
        assertEquals(SplashActivity.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeQuitting() {
        NoConnectionActivity activity = Robolectric.setupActivity(NoConnectionActivity.class);
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // AlertDialog delivers button clicks through a Handler message, so idle runs the listener
        // before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
