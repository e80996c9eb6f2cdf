/*
 * Runs on whatever thread executes it. It sleeps for the delay, URL-encodes its pairs into one
 * name=value&name=value string, then either appends that string to the URL as a query or POSTs it
 * as a form body. A non-null callback gets the body text, an empty string for 204, or null after
 * any failure, so callers must handle null.
 */
package com.dravimex.ads;

import android.content.Context;

import org.apache.http.NameValuePair;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.List;

/**
 * Sends its name/value pairs to a URL, after a delay, as a form POST or as a GET query, and hands
 * the answer's body to the callback.
 */
final class FormSender implements Runnable {
    private final LoadCallback callback;
    private final List<NameValuePair> params;
    private final String url;
    private final long delayMillis;
    private final boolean get;

    FormSender(Context context, LoadCallback callback, List<NameValuePair> params, String url, long delayMillis, boolean get) {
        this.callback = callback;
        this.params = params;
        this.url = url;
        this.delayMillis = delayMillis;
        this.get = get;
    }

    @Override
    public void run() {
        String body = null;
        try {
            if (delayMillis > 0) {
                // This blocks the calling thread; an interrupt lands in the catch and gives a null
                // body.
                Thread.sleep(delayMillis);
            }
            StringBuilder form = new StringBuilder();
            for (NameValuePair pair : params) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Names and values are encoded as UTF-8; a null name or value makes encode throw,
                // and the send ends with null.
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            if (get) {
                // The separator depends on whether the URL already has a query: "a?x=1" becomes
                // "a?x=1&k=v", and "a" becomes "a?k=v".
                body = UrlFetcher.get(url + (url.contains("?") ? "&" : "?") + form);
            } else {
                HttpURLConnection connection = UrlFetcher.open(url);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    // Writing the body sends the request; try-with-resources closes the stream
                    // before the response code is read.
                    out.write(form.toString().getBytes("UTF-8"));
                }
                // A 204 has no body to read, so it becomes an empty string rather than null; error
                // statuses make getInputStream throw, so they end as null.
                body = connection.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT ? ""
                        : UrlFetcher.read(connection.getInputStream());
                connection.disconnect();
            }
        } catch (Exception e) {
            Logger.warnWithCause("Sending to " + url + " failed", e);
        }
        // This runs after the catch as well, so a failure shows up as a null body rather than as a
        // missing call.
        if (callback != null) {
            callback.onResult(body);
        }
    }
}
