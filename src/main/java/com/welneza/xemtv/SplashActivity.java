/*
 * Runs the launch sequence. With a network present, it shows a loading screen while a background
 * thread fetches a remote settings file that decides whether an interstitial ad is shown. The same
 * thread then refreshes the local channel.json when the server names a new list. Back on the UI
 * thread, it moves on to MainActivity: directly for purchasers, after the ad when ads are on, or
 * after a delay otherwise. Without a network it hands over to NoConnectionActivity, and the logo
 * animates once when the window first gains focus.
 */
package com.welneza.xemtv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private boolean introDone = false;
    private SharedPreferences prefs;
    private String tag = "SplashActivity";

    /**
     * Slides the logo up by 150 pixels, then staggers the container's children: child i starts
     * after 200 + i*300 ms, so the third child (i = 2) starts at 800 ms. Buttons grow to full
     * scale over 500 ms, and other views fade to full opacity over 1000 ms.
     */
    private void animateLogo() {
        ImageView logo = findViewById(R.id.img_logo);
        ViewGroup container = findViewById(R.id.container);

        ViewPropertyAnimatorCompat logoAnim = ViewCompat.animate(logo);
        logoAnim.translationY( -150);
        logoAnim.setStartDelay(300);
        logoAnim.setDuration(500);
        logoAnim.setInterpolator(new DecelerateInterpolator(1.2f));
        logoAnim.start();

        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            boolean isButton = child instanceof Button;
            ViewPropertyAnimatorCompat childAnim = ViewCompat.animate(child);
            if (!isButton) {
                childAnim.alpha(1.0f);
                childAnim.setStartDelay(200 + (i * 300));
                childAnim.setDuration(1000);
            } else {
                childAnim.scaleY(1.0f);
                childAnim.scaleX(1.0f);
                childAnim.setStartDelay(200 + (i * 300));
                childAnim.setDuration(500);
            }
            childAnim.setInterpolator(new DecelerateInterpolator());
            childAnim.start();
        }
    }

    /**
     * Any active network counts, without checking that the server is reachable. A missing
     * ConnectivityManager counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager != null
                && connectivityManager.getActiveNetworkInfo() != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and window flags are set before super.onCreate so the window is created with
        // them.
        setTheme(R.style.AppTheme);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        if (isNetworkAvailable()) {
            setContentView(R.layout.layout_loading);
            // Read on the UI thread and captured by the lambdas below.
            boolean vip = prefs.getBoolean("purchased", false);
            // The downloads run off the main thread, and each execute(...).get() waits on this
            // thread for its result, so they happen one after another.
            new Thread(() -> {
                // Ads default to on. If the settings download or parse fails, ads stays true; if
                // the file parses, a missing "ok" key turns ads off, since optBoolean defaults to
                // false.
                boolean ads = true;
                try {
                    String jsonS = new DownloadTask().execute("http://channels.example/data/json/tv.json").get();
                    JSONObject json = new JSONObject(jsonS);
                    ads = json.optBoolean("ok");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Refreshes the channel list only when the server's index names a ".json" file
                // that differs from the one recorded under "name". The list is written to
                // channel.json only if it is a non-empty JSON array. "name" and "date" are
                // committed after the write, so a write that throws leaves the old name and the
                // download is tried again next launch.
                Runnable refresh = () -> {
                    SharedPreferences prefs
                            = getSharedPreferences("prefs", Context.MODE_PRIVATE);
                    String name = prefs.getString("name", "");
                    String filename;
                    String date;
                    try {
                        String jsonS = new DownloadTask().execute("http://channels.example/data/json/tvchannel.json").get();
                        JSONObject json = new JSONObject(jsonS);
                        filename = json.optString("name");
                        date = json.optString("date");
                        if (!filename.endsWith(".json")) return;
                        if (name == null || name.equals(filename)) return;
                        jsonS = new DownloadTask().execute("http://channels.example/data/json/" + filename).get();
                        JSONArray array = new JSONArray(jsonS);
                        if (array.length() > 0) {
                            try {
                                FileOutputStream fos
                                        = openFileOutput("channel.json", Context.MODE_PRIVATE);
                                OutputStreamWriter osw = new OutputStreamWriter(fos);
                                osw.write(jsonS);
                                osw.close();
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("name", filename);
                                editor.putString("date", date);
                                editor.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                };
                // Called directly on this thread, so any new channel.json is written before the UI
                // step below starts MainActivity.
                refresh.run();

                // Copied into a new local because ads is reassigned above, and the lambda needs an
                // effectively final value.
                boolean showAds = ads;
                runOnUiThread(() -> {
                    // Purchasers skip the ad and go straight to MainActivity.
                    if (vip) {
                        new Handler().postDelayed(() -> {
                            Intent i = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(i);
                            finish();
                        }, 10);
                    } else if (showAds) {
                        InterstitialAd mInterstitialAd;
                        mInterstitialAd = new InterstitialAd(this);
                        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mInterstitialAd.loadAd(adRequest);

                        // Both ends of the ad, failing to load or being closed, start MainActivity
                        // and finish the splash; a loaded ad is shown at once.
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                                finish();
                            }

                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                                finish();
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();
                                }
                            }
                        });
                    } else new Handler().postDelayed(() -> {
                        // Without an ad, the loading screen stays up for 3 seconds before moving
                        // on.
                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(i);
                        finish();
                    }, 3000);
                });
            }, tag).start();
        } else {
            Intent i = new Intent(this, NoConnectionActivity.class);
            // NO_USER_ACTION marks this launch as not started by the user. The splash then
            // finishes, so Back can't return to it.
            i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // the window has properly been created and we can start our animations
        if (hasFocus && !introDone) {
            // introDone makes the intro run only on the first focus gain; later focus changes,
            // such as returning from a dialog, don't replay it.
            animateLogo();
            introDone = true;
        }
        super.onWindowFocusChanged(hasFocus);
    }
}
