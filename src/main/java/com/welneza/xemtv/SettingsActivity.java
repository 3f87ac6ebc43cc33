/*
 * Lets the user reorder the channel list loaded from channel.json and stores the chosen order in
 * the "map" preference, which loadSavedOrder reads back. Changes come from drag and drop, the up
 * and down buttons, and D-pad keys on a selected row. Each change goes through the adapter and
 * then saveChannelMap, which rebuilds the map from the adapter's current rows. selectedIndex
 * mirrors the adapter's highlighted row and is -1 when none is selected. The channels field keeps
 * the loaded entries, which saveChannelMap uses to turn titles back into file positions.
 */
package com.welneza.xemtv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.mobeta.android.dslv.ChannelAdapter;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity {

    ChannelAdapter adapter;

    // The drop listener, removes old item and inserts it at the new position
    private DragSortListView.DropListener dropListener =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    if (from != to) {
                        adapter.setSelected(to);
                        Channel item = adapter.getItem(from);
                        adapter.removeAt(from);
                        adapter.insert(item, to);
                        selectedIndex = to;
                        saveChannelMap();
                    }
                }
            };

    // Remove Listener to remove dragged items from list
    private DragSortListView.RemoveListener removeListener =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int which) {
                    adapter.removeAt(which);
                }
            };

    private void exitApp(View view) {
        finish();
    }

    /**
     * Reads channel.json from app storage in 100-character chunks and builds one Channel per array
     * element. Each Channel's index is its position in the file, and a missing title or url
     * becomes blank. The passed-in array is returned unchanged when the file doesn't exist, when
     * the array is empty, or when reading or parsing throws.
     */
    private static Channel[] loadChannels(Context context, Channel[] channels) {
        try {
            File file = new File(context.getFilesDir(), "channel.json");
            if (!file.exists()) return channels;
            FileInputStream fis = context.openFileInput("channel.json");
            InputStreamReader isr = new InputStreamReader(fis);
            char[] inputBuffer = new char[100];
            StringBuilder data = new StringBuilder();
            int readChars = 0;
            while ((readChars = isr.read(inputBuffer)) > 0) {
                String readString = String.copyValueOf(inputBuffer, 0, readChars);
                data.append(readString);
            }
            isr.close();
            JSONArray array = new JSONArray(data.toString());
            if (array.length() > 0) {
                channels = new Channel[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jObj = array.getJSONObject(i);
                    Channel c = new Channel();
                    c.index = i;
                    c.title = jObj.optString("title", "");
                    c.url = jObj.optString("url", "");
                    channels[i] = c;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channels;
    }

    /**
     * Asks before reloading the list from channel.json in file order. On confirm, the adapter is
     * refilled and the map is saved from the reloaded rows, which replaces the custom arrangement.
     */
    private void confirmResetDefaults(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Phục hồi danh sách mặc định?");
        builder.setCancelable(true);
        builder.setPositiveButton("Đồng ý",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        channels = loadChannels(SettingsActivity.this, channels);
                        adapter.clear();
                        adapter.addAll(channels);
                        adapter.notifyDataSetChanged();
                        saveChannelMap();
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton("Hủy",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    private void moveDown(View view) {
        // Runs only when a row is selected and isn't the last one. The item is removed and
        // reinserted one place lower, and the highlight, selectedIndex and scroll position follow
        // it.
        if (selectedIndex != -1 && selectedIndex < adapter.getCount()-1) {
            Channel item = adapter.getItem(selectedIndex);
            adapter.removeAt(selectedIndex);
            adapter.insert(item, selectedIndex + 1);
            adapter.setSelected(selectedIndex + 1);
            selectedIndex++;
            saveChannelMap();
            listView.smoothScrollToPosition(selectedIndex);
        }
    }

    private void moveUp(View view) {
        // Mirrors moveDown and needs a selected row that isn't the first one.
        if (selectedIndex > 0  && selectedIndex < adapter.getCount()) {
            Channel item = adapter.getItem(selectedIndex);
            adapter.removeAt(selectedIndex);
            adapter.insert(item, selectedIndex - 1);
            adapter.setSelected(selectedIndex - 1);
            selectedIndex--;
            saveChannelMap();
            listView.smoothScrollToPosition(selectedIndex);
        }
    }

    /**
     * Builds mapR so that mapR[j] is the file index of the channel now shown at row j, found by
     * matching titles against channels. Before saving, it checks that every index from 0 to
     * count-1 appears. If any is missing, the map is stored blank, so loadSavedOrder falls back to
     * file order.
     */
    private void saveChannelMap() {
        int count = adapter.getCount();
        int[] mapR = new int[channels.length];
        for (int j = 0; j < count; j++) {
            Channel c = adapter.getItem(j);
            String title = c.title;
            for (Channel d : channels) {
                if (d.title.equals(title)) {
                    mapR[j] = d.index;
                    break;
                }
            }
        }
        String s = Arrays.toString(mapR);
        // For mapR {2, 0, 1}, Arrays.toString gives "[2, 0, 1]" and the replacements give " 2, 0,
        // 1,". Every number is then framed as space, number, comma, so the search for " 1," can't
        // match inside " 11,".
        String items = s.replace('[', ' ').replace(']', ',');
        boolean ok = true;
        for (int i = 0; i < count; i++)
            if (!items.contains(" " + i + ",")) ok = false;
        if (ok)
            prefs.edit().putString("map", Arrays.toString(mapR)).commit();
        else
            prefs.edit().putString("map", "").commit();
    }

    private Channel[] channels;
    private SharedPreferences prefs;

    /**
     * Parses JSON array text such as "[2, 0, 1]", the form Arrays.toString writes, into ints. It
     * throws JSONException when the text isn't a JSON array.
     */
    private static int[] parseIntArray(String intListString) throws JSONException {
        JSONArray array = new JSONArray(intListString);
        int[] intArray = new int[array.length()];
        for (int i = 0; i < array.length(); i++) {
            intArray[i] = array.getInt(i);
        }
        return intArray;
    }

    DragSortListView listView;
    private int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // channels arrives in saved order, but each Channel keeps the index of its file position,
        // which saveChannelMap relies on.
        prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        channels = loadSavedOrder(this);

        // initialize the SortListView
        listView = findViewById(R.id.listView);

        // initialize the array adapter
        List<Channel> list = new ArrayList<>(Arrays.asList(channels));
        adapter = new ChannelAdapter(this, list);
        listView.setAdapter(adapter);

        // add listeners
        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);
        listView.setOnItemClickListener(
                (parent, view, position, id) -> {
                    // Tapping the selected row again clears the selection; tapping any other row
                    // selects it.
                    if (position < 0 || position >= channels.length) return;
                    if (selectedIndex == position)
                        selectedIndex = -1;
                    else
                        selectedIndex = position;
                    adapter.setSelected(selectedIndex);
                    adapter.notifyDataSetChanged();
                }
        );

        listView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent e) {
                // While a row is selected, D-pad up and down move the row instead of moving focus.
                // Both the press and the release are consumed, but the move happens once, on the
                // release. With no selection the handler returns false, so the keys navigate as
                // usual.
                if (e.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                    if (selectedIndex != -1) {
                        if (e.getRepeatCount() == 0 && e.getAction() == KeyEvent.ACTION_UP) {
                            moveUp(view);
                        }
                        return true;
                    }
                } else if (e.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (selectedIndex != -1) {
                        if (e.getRepeatCount() == 0 && e.getAction() == KeyEvent.ACTION_UP) {
                            moveDown(view);
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        // Custom floating "item view" manager
        DragSortController fvm = new DragSortController(listView) {
            @Override
            public View onCreateFloatView(int position) {
                // Creating the floating view for a drag clears the row highlight; the drop
                // listener sets it again on the target row.
                adapter.setSelected(-1);
                adapter.notifyDataSetChanged();
                return super.onCreateFloatView(position);
            }
        };
        // Drags start only from the row's imageView handle, and removal is switched off so
        // dragging only sorts.
        fvm.setDragHandleId(R.id.imageView);
        fvm.setRemoveEnabled(false);
        fvm.setSortEnabled(true);
        fvm.setDragInitMode(DragSortController.ON_DRAG);

        listView.setFloatViewManager(fvm);
        // The controller also receives the list's touches, which is how it detects drags on the
        // handle.
        listView.setOnTouchListener(fvm);
        listView.setDragEnabled(true);

        findViewById(R.id.channel_move_up).setOnClickListener(this::moveUp);
        findViewById(R.id.channel_move_down).setOnClickListener(this::moveDown);
        findViewById(R.id.button_default).setOnClickListener(this::confirmResetDefaults);
        findViewById(R.id.button_exit).setOnClickListener(this::exitApp);
    }

    /** The channels of channel.json in the order saved under "map", as the settings screen shows them. */
    static Channel[] loadSavedOrder(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        Channel[] channels = loadChannels(context, new Channel[0]);

        String maps = prefs.getString("map", "");
        int[] ids = new int[0];
        try {
            ids = parseIntArray(maps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The saved map is applied only when its length equals the channel count. A blank or
        // unparseable map leaves ids empty, so file order is kept. Row i gets the channel at file
        // position ids[i]; for example, map [2, 0, 1] puts the third file entry first.
        if (ids.length == channels.length) {
            // The copy is needed because channels is overwritten in place while entries are still
            // read in their original order.
            Channel[] clone = channels.clone();
            for (int i = 0; i < ids.length; i++) {
                channels[i] = clone[ids[i]];
            }
        }
        return channels;
    }

}
