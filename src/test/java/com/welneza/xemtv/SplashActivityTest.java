/*
 * Runs SplashActivity against a local ChannelServer on a free port, reached through the
 * http.proxyHost and http.proxyPort properties. The served folder holds data/json/tv.json with an
 * ok flag, tvchannel.json with a list name and date, and the list file. Tests cover when the list
 * is saved, which screen follows and after what delay, a slow server, no network, and the logo
 * animation.
 */
package com.welneza.xemtv;

import static com.welneza.xemtv.SettingsActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.ChannelServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The app's saved list, in its files dir under the name that SettingsActivityTest also writes.
     */
    private final File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "channel.json");
    private Path json;
    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        json = folder.newFolder("data", "json").toPath();
        // The list that tvchannel.json names; the splash should save its body byte for byte.
        Files.writeString(json.resolve("list.json"), "[{\"title\":\"A\"}]");
        serve("false", "list.json");
        // Port 0 lets the system pick a free port, read back through getAddress for the proxy
        // setting.
        server = ChannelServer.start(folder.getRoot().toPath(), 0);
        // With a proxy set for plain http, every request goes to the server, which answers by path
        // alone, whatever host the app asks for.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /**
     * Rewrites tv.json with the ok flag and points tvchannel.json at name with date d1; the server
     * reads files on each request, so the next splash sees them.
     */
    private void serve(String ok, String name) throws IOException {
        Files.writeString(json.resolve("tv.json"), "{\"ok\":" + ok + "}");
        Files.writeString(json.resolve("tvchannel.json"), "{\"name\":\"" + name + "\",\"date\":\"d1\"}");
    }

    @After
    public void stopServer() {
        // Only the host property is cleared; the port property is not used without it.
        server.stop(0);
        System.clearProperty("http.proxyHost");
    }

    private static String next() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Gives names like ".MainActivity" and consumes the intent; null when no activity was
        // started.
        return started == null ? null : started.getComponent().getShortClassName();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the splash's downloads and runs what they hand back. */
    static void awaitDownloads() throws InterruptedException {
        for (Thread worker : Thread.getAllStackTraces().keySet()) {
            // Threads named SplashActivity are joined, so their results are posted before idle
            // runs them.
            if (worker.getName().equals("SplashActivity")) worker.join();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refreshSavesANewListOnly() throws Exception {
        Robolectric.setupActivity(SplashActivity.class);
        awaitDownloads();
        // First run with no stored name: the served list is saved with its name and date.
        assertEquals("[{\"title\":\"A\"}]", Files.readString(saved.toPath()));
        assertEquals("list.json", prefs().getString("name", null));
        assertEquals("d1", prefs().getString("date", null));

        // With the same name served again, the deleted file is not fetched anew, so an unchanged
        // name skips the save.
        saved.delete();
        Robolectric.setupActivity(SplashActivity.class);
        awaitDownloads();
        assertFalse(saved.exists());

        // Clearing the stored name makes the next run see a new name, yet list.txt, with the same
        // body, is still not saved.
        prefs().edit().putString("name", "").commit();
        Files.copy(json.resolve("list.json"), json.resolve("list.txt"));
        serve("false", "list.txt");
        Robolectric.setupActivity(SplashActivity.class);
        awaitDownloads();
        assertFalse(saved.exists());
    }

    @Test
    public void routesToTheMainScreenByPurchaseAndAdSetting() throws Exception {
        prefs().edit().putBoolean("purchased", true).commit();
        Robolectric.setupActivity(SplashActivity.class);
        awaitDownloads();
        // Purchased: 10 ms of looper time are enough for MainActivity to start.
        idleFor(10);
        assertEquals(".MainActivity", next());

        prefs().edit().putBoolean("purchased", false).commit();
        Robolectric.setupActivity(SplashActivity.class);
        awaitDownloads();
        // Not purchased: the ad load fails at once, yet MainActivity starts only between 2500 and
        // 3000 ms.
        idleFor(2500);
        assertNull(next());
        idleFor(500);
        assertEquals(".MainActivity", next());

        // ok true while purchased is still false: MainActivity follows the downloads with no wait.
        serve("true", "list.json");
        Robolectric.setupActivity(SplashActivity.class);
        awaitDownloads();
        assertEquals(".MainActivity", next());
    }

    @Test
    public void aStalledServerLeavesTheSplashFreeUntilItAnswers() throws Exception {
        // HttpServer picks the longest matching context, so this handler takes tv.json from the
        // root one; it answers 404 after 3 seconds.
        server.createContext("/data/json/tv.json", exchange -> {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        Robolectric.setupActivity(SplashActivity.class);
        // Setup returns while the request hangs, so the download runs off the main thread and no
        // screen has started yet.
        assertNull(next());
        awaitDownloads();
        // Even after the 404, the splash goes on to MainActivity.
        assertEquals(".MainActivity", next());
    }

    @Test
    public void noNetworkOpensTheNoConnectionScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network means no connection: the splash starts NoConnectionActivity and
        // finishes itself without waiting for downloads.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(".NoConnectionActivity", next());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoAnimatesOnTheFirstWindowFocus() throws InterruptedException {
        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        awaitDownloads();
        View logo = activity.findViewById(R.id.img_logo);
        // The logo starts untranslated; first focus moves it 150 pixels up at full opacity within
        // 2 seconds.
        assertEquals(0f, logo.getTranslationY(), 0f);
        activity.onWindowFocusChanged(true);
        idleFor(2000);
        assertEquals(-150f, logo.getTranslationY(), 0f);
        assertEquals(1f, logo.getAlpha(), 0f);
    }
}
