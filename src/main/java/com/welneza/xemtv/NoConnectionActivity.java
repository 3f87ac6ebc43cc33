/*
 * Shown when no network is found at launch. It offers a reconnect button that restarts the whole
 * app at SplashActivity, and asks for confirmation before leaving on Back. The restart schedules
 * SplashActivity through AlarmManager and then ends the process, so the splash runs again in a
 * fresh process and repeats its network check.
 */
package com.welneza.xemtv;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class NoConnectionActivity extends AppCompatActivity {

    @Override
    public void onBackPressed(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Thoát ứng dụng?");
        builder.setCancelable(true);
        builder.setPositiveButton("Thoát",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        builder.setNegativeButton("Hủy",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_connection);
        Button b = findViewById(R.id.buttonReconect);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mStartActivity = new Intent(getApplicationContext(), SplashActivity.class);
                int mPendingIntentId = 1102;
                // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code,
                // so repeated taps leave a single scheduled launch.
                PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), mPendingIntentId, mStartActivity,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                // The alarm is due at the current time, so the launch fires at once; System.exit
                // then ends the process and leaves the alarm to start the splash.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis(), mPendingIntent);
                System.exit(0);
                finish();
            }
        });
    }
}
