/*
 * Tests how the settings screen orders channels from a three-entry channel.json and the "map"
 * preference, which lists file indexes in display order. Helpers write the fixture, read the rows'
 * text, and compare the shown order with the saved map. MainActivityTest reuses prefs,
 * writeChannels and titles. Cases cover loading, moving the selected row by buttons and D-pad,
 * dragging by the handle, and reset.
 */
package com.welneza.xemtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    static SharedPreferences prefs() {
        // Same file name and mode as the app, so the test reads and writes the app's own
        // preferences.
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    /** channel.json with channels A, B, C (urls a, b, c), and the saved order under "map". */
    static void writeChannels(String map) throws IOException {
        // Mode 0 is MODE_PRIVATE, which replaces any earlier file.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("channel.json", 0)) {
            out.write("[{\"title\":\"A\",\"url\":\"a\"},{\"title\":\"B\",\"url\":\"b\"},{\"title\":\"C\",\"url\":\"c\"}]".getBytes());
        }
        // The tests pass "" here and then see the file's own order A, B, C.
        prefs().edit().putString("map", map).commit();
    }

    static String titles(ListView list) {
        StringBuilder titles = new StringBuilder();
        // Each item's toString is appended; for Channel that is its title, so rows A, B, C give
        // "ABC".
        for (int i = 0; i < list.getCount(); i++) titles.append(list.getItemAtPosition(i));
        return titles.toString();
    }

    private SettingsActivity open(String map) throws IOException {
        writeChannels(map);
        return Robolectric.setupActivity(SettingsActivity.class);
    }

    private static void assertOrder(String titles, String map, ListView list) {
        assertEquals(titles, titles(list));
        // Read with a null default, so a missing map fails against any expected string.
        assertEquals(map, prefs().getString("map", null));
    }

    @Test
    public void showsChannelsInTheSavedOrder() throws IOException {
        // No channel file is written before this first activity, so it shows no rows.
        assertEquals("", titles(Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.listView)));
        assertEquals("CAB", titles(open("[2, 0, 1]").findViewById(R.id.listView)));
    }

    @Test
    public void movingTheSelectedRowWithButtonsAndDpadSavesTheMap() throws IOException {
        SettingsActivity activity = open("");
        ListView list = activity.findViewById(R.id.listView);
        // Clicking row 0 selects A, and each move acts on A: down gives BAC, D-pad down BCA, up
        // BAC, and D-pad up ABC.
        list.performItemClick(null, 0, 0);
        activity.findViewById(R.id.channel_move_down).performClick();
        assertOrder("BAC", "[1, 0, 2]", list);
        // Key events go to the focused view, so the list takes focus first.
        list.requestFocus();
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        assertOrder("BCA", "[1, 2, 0]", list);
        activity.findViewById(R.id.channel_move_up).performClick();
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        assertOrder("ABC", "[0, 1, 2]", list);
    }

    @Test
    public void draggingARowByItsHandleSavesTheDrop() throws IOException {
        DragSortListView list = open("").findViewById(R.id.listView);
        list.performItemClick(null, 1, 1);
        long t = SystemClock.uptimeMillis();
        // The press at (20, 28) lands on the first row, so A is dragged, not the selected B;
        // moving down in 15-pixel steps to y 178 drops it last, giving BCA.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 28, 0));
        for (int y = 43; y <= 178; y += 15) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 20, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20, 178, 0));
        // the drop animation posts itself until the clock has moved on
        for (int i = 0; i < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            // One task, then 5 ms of clock, per round; the cap of 100 rounds keeps a drop that
            // never settles from hanging the test.
            shadowOf(Looper.getMainLooper()).runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        }
        assertOrder("BCA", "[1, 2, 0]", list);
    }

    @Test
    public void resetAfterConfirmingRestoresTheFileOrderAndExitCloses() throws IOException {
        SettingsActivity activity = open("[2, 0, 1]");
        activity.findViewById(R.id.button_default).performClick();
        // Reset asks first; the positive button confirms it, and idle lets the click message run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reset shows the file order and saves the map as [0, 1, 2].
        assertOrder("ABC", "[0, 1, 2]", activity.findViewById(R.id.listView));
        activity.findViewById(R.id.button_exit).performClick();
        assertTrue(activity.isFinishing());
    }
}
