package com.dravimex.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.json.JSONObject;

/**
 * One ad answer from the ad server: the VAST document and the settings that the video player
 * follows, each under its getter's name without get/is.
 */
final class AdResponse {
    /**
     * Shared by all answers. The last prepareCloseIcon call sets it, and so does a download that
     * finishes late.
     */
    private static Bitmap closeIcon;
    private final JSONObject json;

    AdResponse(JSONObject json) {
        this.json = json;
    }

    String getVast() {
        // Null rather than "" when the answer has no VAST.
        return json.optString("vast", null);
    }

    String getCicon() {
        return json.optString("cicon", "");
    }

    /** Seconds before the banner asks again after a click. */
    int getClickRefreshTime() {
        // 30 seconds when the answer does not say.
        return json.optInt("clickRefreshTime", 30);
    }

    /** Seconds before the banner asks again after it was closed. */
    int getCloseRefreshTime() {
        return json.optInt("closeRefreshTime", 30);
    }

    /** Milliseconds after the end card shows before its close button does. */
    int getCloseDelay() {
        // 0, the default, shows the close button as soon as the end card shows.
        return json.optInt("closeDelay", 0);
    }

    /** Milliseconds after the end card shows before it takes touches. */
    int getDelay() {
        return json.optInt("delay", 0);
    }

    int getDoubleClick() {
        return json.optInt("doubleClick", 0);
    }

    int getEnableIframe() {
        return json.optInt("enableIframe", 0);
    }

    int getTagTypeContentbar() {
        return json.optInt("tagTypeContentbar", 0);
    }

    String getTrackUrl() {
        return json.optString("trackUrl", "");
    }

    boolean isAddClose() {
        // True when missing: the close button is added unless the answer turns it off.
        return json.optBoolean("addClose", true);
    }

    boolean isSdkRedirect() {
        // True when missing: clicks open the URL directly instead of going through trackUrl.
        return json.optBoolean("sdkRedirect", true);
    }

    /**
     * Makes the close icon a plain solid circle, replaced by the answer's image once that has
     * downloaded.
     */
    static void prepareCloseIcon(Context context, String iconUrl) {
        // 30 dp; at density 2.0 that is 60 px square.
        int size = (int) (30 * context.getResources().getDisplayMetrics().density);
        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        new Canvas(icon).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        closeIcon = icon;
        // A null or empty URL keeps the circle.
        if (iconUrl != null && !iconUrl.isEmpty()) {
            new ImageDownloadTask(iconUrl, new Main.OnAnswer() {
                @Override
                public void onResult(Object result) {
                    // A failed download gives null and also keeps the circle.
                    if (result != null) {
                        closeIcon = (Bitmap) result;
                    }
                }
            }).execute();
        }
    }

    static Bitmap getCloseIcon() {
        return closeIcon;
    }
}
