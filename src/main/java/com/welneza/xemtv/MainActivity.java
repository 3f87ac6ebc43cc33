/*
 * Main screen: plays the tapped channel's stream in the VideoView and keeps a startup checkbox in
 * the shared "prefs" file. Channels are loaded again on every onResume, so coming back from the
 * settings screen shows the new order. The click listener reads the channels field at click time,
 * so it always uses the latest array.
 */
package com.welneza.xemtv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    private Channel[] channels;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);

        VideoView video = findViewById(R.id.video);
        list = findViewById(R.id.list);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes channels because onResume builds the adapter from that same array.
            video.setVideoURI(Uri.parse(channels[position].url));
            video.start();
        });

        findViewById(R.id.button_settings).setOnClickListener(
                v -> startActivity(new Intent(this, SettingsActivity.class)));

        CheckBox startup = findViewById(R.id.check_startup);
        startup.setChecked(prefs.getBoolean("startup", false));
        startup.setOnCheckedChangeListener(
                (button, checked) -> prefs.edit().putBoolean("startup", checked).commit());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done in onResume, not onCreate, so an order saved on the settings screen shows on
        // return; each call replaces the adapter with a new one.
        channels = SettingsActivity.loadSavedOrder(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, channels));
    }
}
