package com.dravimex.ads;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Plays one VAST video: in an AdView's banner, or full screen when it has no banner. Its pieces
 * (VpaidLayout$1 ... $10, the content bar and the end card) reach back into these fields.
 */
public class VpaidLayout extends RelativeLayout {
    final Activity activity;
    final AdView bannerLayout;
    final boolean fullScreen;
    final AdResponse adConfig;
    final XmlParser vastAd;
    final Handler handler = new Handler(Looper.getMainLooper());
    final List<BasicNameValuePair> trackingParams = new ArrayList<>();
    final VideoView videoView;
    final ProgressBar loadingView;
    final TextView loadingText;
    final ImageView iconView;
    boolean hideClose;
    boolean videoStarted;
    boolean videoPlaying;
    boolean iconLoaded;
    long iconOffset;
    long iconDuration;
    private boolean iconScheduled;
    private boolean closed;
    private final Set<String> sentEvents = new HashSet<>();

    /** Sends the quartile events while the video plays, and starts the icon's offset timer. */
    final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            int duration = videoView.getDuration();
            int position = videoView.getCurrentPosition();
            if (duration > 0) {
                if (position * 4L >= duration) {
                    trackEvent("firstQuartile");
                }
                if (position * 2L >= duration) {
                    trackEvent("midpoint");
                }
                if (position * 4L >= duration * 3L) {
                    trackEvent("thirdQuartile");
                }
            }
            if (!iconScheduled && iconView.getDrawable() != null && iconView.getVisibility() != VISIBLE) {
                iconScheduled = true;
                handler.post(new VpaidLayout$9(VpaidLayout.this));
            }
            handler.postDelayed(this, 1000L);
        }
    };

    VpaidLayout(Activity activity, AdView bannerLayout, AdResponse adConfig) throws Exception {
        super(activity);
        this.activity = activity;
        this.bannerLayout = bannerLayout;
        this.fullScreen = bannerLayout == null;
        this.adConfig = adConfig;
        this.vastAd = new XmlParser(adConfig.getVast());
        setBackgroundColor(0xFF000000);

        videoView = new VideoView(activity);
        LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoParams.addRule(CENTER_IN_PARENT);
        addView(videoView, videoParams);

        loadingView = new ProgressBar(activity);
        loadingView.setId(View.generateViewId());
        LayoutParams loadingParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingParams.addRule(CENTER_IN_PARENT);
        addView(loadingView, loadingParams);

        loadingText = new TextView(activity);
        loadingText.setText("Loading...");
        loadingText.setTextColor(0xFFFFFFFF);
        loadingText.setGravity(Gravity.CENTER);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(BELOW, loadingView.getId());
        textParams.addRule(CENTER_HORIZONTAL);
        addView(loadingText, textParams);

        iconView = new ImageView(activity);
        iconView.setVisibility(GONE);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Stores the media file under external storage, then plays it; with no media file the ad
     * closes.
     */
    void play() {
        final String mediaUrl = vastAd.getMediaFile();
        if (mediaUrl == null || mediaUrl.isEmpty()) {
            Logger.warn("VAST answer has no media file");
            closeAd(adConfig.getCloseRefreshTime());
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File dir = new File(Environment.getExternalStorageDirectory(), fullScreen ? "aps_video" : "ap_video");
                final File file = new File(dir, "video.mp4");
                try {
                    dir.mkdirs();
                    try (InputStream in = new URL(mediaUrl).openStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            startVideo(file);
                        }
                    });
                } catch (Exception e) {
                    Logger.warnWithCause("Video download failed: " + mediaUrl, e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeAd(adConfig.getCloseRefreshTime());
                        }
                    });
                }
            }
        }, "vast_video").start();
    }

    private void startVideo(File file) {
        if (closed) {
            return;
        }
        videoView.setOnPreparedListener(mp -> {
            handler.post(new VpaidLayout$7(this));
            videoView.start();
            videoStarted = true;
            setPlaybackActive(this, true);
            sendTracking(this, vastAd.getImpressions().toArray(new String[0]));
            trackEvent("start");
            showContentBar();
            XmlParser.IconParser icon = vastAd.getIconParser();
            if (icon != null && icon.getImageUrl() != null) {
                new VpaidLayout$6(this, icon.getClickThrough(), icon, icon.getOffset(), icon.getDuration(), icon.getImageUrl()).execute();
            }
        });
        videoView.setOnCompletionListener(mp -> {
            videoStarted = false;
            setPlaybackActive(this, false);
            trackEvent("complete");
            showEndcard();
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            closeAd(adConfig.getCloseRefreshTime());
            return true;
        });
        videoView.setOnTouchListener(new VpaidLayout$1(this));
        videoView.setVideoPath(file.getPath());
    }

    /** Each tracking event is recorded and sent once. */
    private void trackEvent(String name) {
        if (sentEvents.add(name)) {
            trackingParams.add(new BasicNameValuePair(name, "1"));
            sendTracking(this, vastAd.getTrackingEvents(name).toArray(new String[0]));
        }
    }

    /** The first companion shows as a bar along the bottom: 50 dp, at most half the banner. */
    private void showContentBar() {
        List<XmlParser.CompanionAdParser> companions = vastAd.getCompanions();
        if (companions.isEmpty()) {
            return;
        }
        int barHeight = (int) (50 * getResources().getDisplayMetrics().density);
        if (bannerLayout != null) {
            barHeight = Math.min(barHeight, bannerLayout.getadHeight() / 2);
        }
        try {
            VpaidLayout$ContentBarView bar = new VpaidLayout$ContentBarView(this, activity, companions.get(0));
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
            params.addRule(ALIGN_PARENT_BOTTOM);
            addView(bar, params);
        } catch (Exception e) {
            Logger.ignoreError("No content bar", e);
        }
    }

    /** The second companion is the end card; without one the ad closes when the video ends. */
    private void showEndcard() {
        List<XmlParser.CompanionAdParser> companions = vastAd.getCompanions();
        if (companions.size() < 2) {
            closeAd(adConfig.getCloseRefreshTime());
            return;
        }
        try {
            VpaidLayout$EndcardWebView endcard = new VpaidLayout$EndcardWebView(this, activity, companions.get(1));
            videoView.setVisibility(GONE);
            addView(endcard);
            endcard.sendEndcardImpressiosn();
        } catch (Exception e) {
            Logger.ignoreError("No end card", e);
            closeAd(adConfig.getCloseRefreshTime());
        }
    }

    void onVideoTouched() {
        String clickThrough = vastAd.getClickThrough();
        if (clickThrough == null || clickThrough.isEmpty()) {
            return;
        }
        IntentLauncher.openUrl(activity, clickThrough);
        trackingParams.add(new BasicNameValuePair("click", "1"));
        sendTracking(this, vastAd.getClickTracking().toArray(new String[0]));
        closeAd(adConfig.getClickRefreshTime());
    }

    void closeEndcard(VpaidLayout$EndcardWebView endcard, int refreshTime) {
        removeView(endcard);
        closeAd(refreshTime);
    }

    /**
     * Stops the video, removes the close button, sends the VAST report, clears the stored video
     * and hands the banner back to ask again after refreshTime seconds; full screen, it finishes.
     */
    void closeAd(int refreshTime) {
        if (closed) {
            return;
        }
        closed = true;
        handler.removeCallbacksAndMessages(null);
        videoView.stopPlayback();
        videoStarted = false;
        videoPlaying = false;
        handler.post(new VpaidLayout$2(this));
        new VpaidLayout$5(this).execute();
        new Thread(new VpaidLayout$10(this), "vast_clear").start();
        removeAllViews();
        if (bannerLayout != null) {
            bannerLayout.onAdClosed(this, refreshTime);
        } else {
            activity.finish();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            handler.post(new VpaidLayout$4(this));
        } else if (videoView.isPlaying()) {
            videoView.pause();
            setPlaybackActive(this, false);
        }
    }

    /** Resumes a started video that is not playing. */
    static void applyVideoState(VpaidLayout layout, boolean started) {
        if (started && !layout.closed && !layout.videoView.isPlaying()) {
            layout.videoView.start();
            setPlaybackActive(layout, true);
        }
    }

    static void setPlaybackActive(VpaidLayout layout, boolean active) {
        layout.videoPlaying = active;
        layout.handler.removeCallbacks(layout.updateRunnable);
        if (active) {
            layout.handler.post(layout.updateRunnable);
        }
    }

    static void scheduleIconHide(VpaidLayout layout, long delayMillis) {
        layout.handler.postDelayed(new VpaidLayout$8(layout), delayMillis);
    }

    static void sendTracking(VpaidLayout layout, String[] urls) {
        if (urls.length > 0) {
            new Thread(new UrlFetcher(layout.activity, urls), "vast_tracking").start();
        }
    }

    /** VAST time, HH:MM:SS or HH:MM:SS.mmm, in milliseconds. */
    static long parseTime(String time) {
        String[] parts = time.trim().split(":");
        return Long.parseLong(parts[0]) * 3600000L + Long.parseLong(parts[1]) * 60000L
                + Math.round(Double.parseDouble(parts[2]) * 1000);
    }
}
