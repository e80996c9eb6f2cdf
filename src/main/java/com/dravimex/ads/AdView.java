/*
 * An in-app banner that waits for the user's consent, then requests an ad of its banner type. On
 * the main thread it replaces its content with a VpaidLayout of banner height and starts playback.
 * onAdClosed takes a layout and a refresh time in seconds, removes that layout and schedules the
 * next loadAd. loadAd casts getContext() to Activity, so the view must be created with an Activity
 * context.
 */
package com.dravimex.ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import org.json.JSONObject;

/**
 * The in-app banner: asks the ad server for an ad of its banner type and plays the answer's VAST
 * video in a VpaidLayout inside it; after an ad closes it asks again.
 */
public class AdView extends FrameLayout {
    /**
     * Appended to the ad server address as the request path; it stays "inappad" unless
     * setBannerType changes it.
     */
    private String bannerType = "inappad";
    /**
     * Only "fade" has an effect; any other value, or null, shows the ad without animation.
     */
    private String bannerAnimation;
    private boolean mediumRectangle;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBannerType(String type) {
        bannerType = type;
    }

    public void setBannerAnimation(String animation) {
        bannerAnimation = animation;
    }

    public void showMRinInApp(boolean show) {
        mediumRectangle = show;
    }

    /** The banner's height in pixels: 50 dp, or 250 dp for the medium rectangle. */
    int getadHeight() {
        // Example: at density 2.0 the medium rectangle is 500 px high and the normal banner 100
        // px; the cast drops any fraction.
        return (int) ((mediumRectangle ? 250 : 50) * getResources().getDisplayMetrics().density);
    }

    public void loadAd() {
        // Throws ClassCastException if the view was created with a non-Activity context.
        final Activity activity = (Activity) getContext();
        Main.requestWhenOptedIn(activity, bannerType, new Main.OnAnswer() {
            @Override
            public void onResult(Object result) {
                show(activity, (JSONObject) result);
            }
        });
    }

    private void show(Activity activity, JSONObject answer) {
        try {
            VpaidLayout layout = new VpaidLayout(activity, this, new AdResponse(answer));
            // The old views are removed only after the new layout has been built, so an answer
            // that fails to build leaves the current ad in place.
            removeAllViews();
            addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, getadHeight()));
            if ("fade".equals(bannerAnimation)) {
                AlphaAnimation fade = new AlphaAnimation(0f, 1f);
                fade.setDuration(500);
                layout.startAnimation(fade);
            }
            layout.play();
        } catch (Exception e) {
            Logger.warnWithCause("Banner answer is no VAST ad", e);
        }
    }

    void onAdClosed(VpaidLayout layout, int refreshTime) {
        removeView(layout);
        // Zero or a negative time leaves the banner empty until loadAd is called again; seconds
        // become milliseconds, so 30 becomes 30000.
        if (refreshTime > 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            }, refreshTime * 1000L);
        }
    }
}
