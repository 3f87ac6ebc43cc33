/*
 * Drives one MainActivity through a full round. Channels load in C, A, B order, a tap plays a
 * stream, the checkbox stores the startup flag and the settings button starts SettingsActivity.
 * After a pause and resume with a new saved map, the list shows the new order. The fixture and
 * prefs helpers come from SettingsActivityTest.
 */
package com.welneza.xemtv;

import static com.welneza.xemtv.SettingsActivityTest.prefs;
import static com.welneza.xemtv.SettingsActivityTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.VideoView;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsPlaysOpensSettingsStoresStartupAndListsAgainOnReturn() throws IOException {
        // Map [2, 0, 1] lists file entries 2, 0 and 1, that is C, A and B, hence "CAB".
        SettingsActivityTest.writeChannels("[2, 0, 1]");
        prefs().edit().putBoolean("startup", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.list);
        assertEquals("CAB", titles(list));

        // Position 1 in CAB is A, whose url is "a".
        list.performItemClick(null, 1, 1);
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.video));
        assertEquals("a", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        CheckBox startup = activity.findViewById(R.id.check_startup);
        assertTrue(startup.isChecked());
        // The box starts checked from the stored true, so one click unchecks it; the default true
        // in getBoolean makes a missing key fail the check.
        startup.performClick();
        assertFalse(prefs().getBoolean("startup", true));

        activity.findViewById(R.id.button_settings).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The map is written directly, and pause then resume makes onResume load it again: [1, 2,
        // 0] gives B, C, A.
        prefs().edit().putString("map", "[1, 2, 0]").commit();
        controller.pause().resume();
        assertEquals("BCA", titles(list));
    }
}
