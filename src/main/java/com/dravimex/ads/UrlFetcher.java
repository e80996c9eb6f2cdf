/*
 * An HTTP GET helper with 10-second connect and read timeouts. run() fetches each URL in turn and,
 * when a callback is set, hands it each body, or null after a failure. FormSender also uses the
 * static get, open and read methods for its own requests. run blocks, so it is started on a worker
 * thread, as Main.request does.
 */
package com.dravimex.ads;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs each of its URLs, or one URL whose body goes to a callback.
 */
final class UrlFetcher implements Runnable {
    private final String[] urls;
    private final LoadCallback callback;

    UrlFetcher(Context context, String[] urls) {
        this.urls = urls;
        // With no callback, each body is fetched and then discarded.
        this.callback = null;
    }

    UrlFetcher(Context context, String url, LoadCallback callback) {
        this.urls = new String[] {url};
        this.callback = callback;
    }

    @Override
    public void run() {
        for (String url : urls) {
            String body = null;
            try {
                // A failed URL does not stop the rest; only IOException, which includes malformed
                // URLs, is caught, so any other exception ends the loop.
                body = get(url);
            } catch (IOException e) {
                Logger.warnWithCause("Request failed: " + url, e);
            }
            if (callback != null) {
                callback.onResult(body);
            }
        }
    }

    /**
     * Returns the body of the answer, empty when there is none.
     */
    static String get(String url) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            int status = connection.getResponseCode();
            // Statuses of 400 or more become exceptions, and run turns them into a null body.
            if (status >= 400) {
                throw new IOException("HTTP " + status);
            }
            return status == HttpURLConnection.HTTP_NO_CONTENT ? "" : read(connection.getInputStream());
        } finally {
            // Disconnect runs after read has drained the whole stream, on success and on error
            // alike.
            connection.disconnect();
        }
    }

    static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection;
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // A blocking read returns -1 at end of stream and otherwise at least one byte, so the > 0
        // test stops exactly at the end.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        // read closes the stream it is given, so callers must not use that stream again.
        in.close();
        // The bytes are decoded as UTF-8 whatever charset the server states.
        return out.toString("UTF-8");
    }
}
