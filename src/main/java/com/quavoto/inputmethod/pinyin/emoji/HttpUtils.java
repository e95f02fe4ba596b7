/*
 * Fetches the body of a URL as text away from the calling thread and reports the result through a
 * callback.
 */
package com.quavoto.inputmethod.pinyin.emoji;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    public interface CallBack {
        void onRequestComplete(String result);

        void onRequestFailed();
    }

    /**
     * GETs url on a new thread; the body of a 200 answer, read as UTF-8, goes to
     * onRequestComplete, anything else to onRequestFailed.
     */
    public static void doGetAsyn(final String url, final CallBack callBack) {
        // Both callbacks run on this new thread, not on the caller's, so UI work in them must be
        // posted back.
        new Thread() {
            @Override
            public void run() {
                String body;
                try {
                    body = doGet(url);
                } catch (Exception e) {
                    callBack.onRequestFailed();
                    return;
                }
                // This call is outside the try, so an exception thrown by onRequestComplete does
                // not turn into onRequestFailed.
                callBack.onRequestComplete(body);
            }
        }.start();
    }

    private static String doGet(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // 5 s to connect and 5 s for each read wait; either timeout throws and ends in
        // onRequestFailed.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 counts as a failure.
                throw new Exception("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the body, which stops the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            // Runs on success and on failure alike.
            conn.disconnect();
        }
    }
}
