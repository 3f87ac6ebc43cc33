/*
 * Launches MainActivity on each broadcast it receives, but only when the "startup" flag in the
 * "prefs" preferences is true; the flag defaults to false.
 */
package com.welneza.xemtv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        Boolean start = prefs.getBoolean("startup", false);
        if(start) {
            Intent i = new Intent(context, MainActivity.class);
            // NEW_TASK is required because a receiver's context isn't an activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            context.startActivity(i);
        }
    }
}
