/*
 * An AsyncTask that opens the URL stream and decodes the image in the background, then calls the
 * callback with the Bitmap on the main thread. A failed request or data that cannot be decoded
 * gives null, so callbacks must check for it.
 */
package com.dravimex.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads one image and hands the Bitmap, or null, to the callback on the main thread.
 */
final class ImageDownloadTask extends AsyncTask<Void, Void, Bitmap> {
    private final String url;
    private final LoadCallback callback;

    ImageDownloadTask(String url, LoadCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try (InputStream in = new URL(url).openStream()) {
            // decodeStream returns null for data that is not an image, and that null passes
            // through unchanged.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Logger.warnWithCause("Image download failed: " + url, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        callback.onResult(bitmap);
    }
}
