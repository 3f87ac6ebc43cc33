/*
 * Reads the URL in urls[0] off the main thread as UTF-8 text, 1024 chars at a time, and returns
 * the whole body as the task's result.
 */
package com.welneza.xemtv;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/** Fetches the body of a URL as text; an empty text when the request fails. */
public class DownloadTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... urls) {
        try {
            // Only urls[0] is read; any further arguments are ignored.
            InputStreamReader isr = new InputStreamReader(new URL(urls[0]).openStream(), "UTF-8");
            char[] inputBuffer = new char[1024];
            StringBuilder data = new StringBuilder();
            int readChars;
            // read returns -1 at end of stream, which ends the loop.
            while ((readChars = isr.read(inputBuffer)) > 0) {
                data.append(inputBuffer, 0, readChars);
            }
            isr.close();
            return data.toString();
        } catch (IOException e) {
            e.printStackTrace();
            // An empty result stands for failure, so a caller cannot tell a failed request from an
            // empty body.
            return "";
        }
    }
}
