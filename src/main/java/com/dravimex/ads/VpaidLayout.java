/*
 * Plays one VAST video ad in a RelativeLayout, either inside a banner AdView or full screen when
 * no banner is given. play() downloads the media file on a background thread and posts startVideo
 * to the main-looper handler. The prepared listener then starts playback, sends impressions and
 * "start", shows the content bar and loads the icon. While playback is active, updateRunnable
 * ticks once a second to send quartile events and start the icon's offset timer. Completion shows
 * the end card or closes. closeAd is the single exit: it is guarded by the closed flag, cancels
 * pending handler work, reports the accumulated trackingParams and deletes the stored video.
 */
package com.dravimex.ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import org.apache.http.NameValuePair;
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
 * Plays one VAST video: in an AdView's banner, or full screen when it has no banner. Its nested
 * tasks and listeners, the content bar and the end card reach back into these fields.
 */
public class VpaidLayout extends RelativeLayout {
    final Activity activity;
    final AdView bannerLayout;
    final boolean fullScreen;
    final AdResponse adConfig;
    final XmlParser vastAd;
    /**
     * Main-looper handler; background threads post their results here so views are touched only on
     * the main thread, and closeAd wipes every callback queued on it.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Accumulates one name/"1" pair per tracked event, click and icon action; VastReport copies it
     * into the report form when the ad closes.
     */
    final List<BasicNameValuePair> trackingParams = new ArrayList<>();
    final VideoView videoView;
    final ProgressBar loadingView;
    final TextView loadingText;
    final ImageView iconView;
    boolean hideClose;
    /**
     * videoStarted is true from the prepared listener until completion or close and decides
     * whether a visibility change resumes playback; videoPlaying mirrors whether updateRunnable is
     * active.
     */
    boolean videoStarted;
    boolean videoPlaying;
    boolean iconLoaded;
    /**
     * iconOffset is in whole seconds (parsed milliseconds divided by 1000), while iconDuration
     * stays in milliseconds.
     */
    long iconOffset;
    long iconDuration;
    /**
     * Set once so that IconOffsetTask is posted at most once per layout.
     */
    private boolean iconScheduled;
    /**
     * Makes closeAd run only once, and stops startVideo and applyVideoState from playing after a
     * close.
     */
    private boolean closed;
    /**
     * Names of events already sent; trackEvent relies on Set.add returning false for repeats.
     */
    private final Set<String> sentEvents = new HashSet<>();

    /** Sends the quartile events while the video plays, and starts the icon's offset timer. */
    final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // Duration is 0 or negative until the player knows it, so no quartile fires before
            // then.
            int duration = videoView.getDuration();
            int position = videoView.getCurrentPosition();
            if (duration > 0) {
                // The products use longs so position times 4 cannot overflow int. For a 30000 ms
                // video: at 7500 ms, 7500*4 >= 30000 gives firstQuartile; at 15000 ms, midpoint;
                // at 22500 ms, 22500*4 >= 90000 gives thirdQuartile. Later ticks repeat these
                // calls, but trackEvent drops the duplicates.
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
            // The icon has a drawable but is still hidden only when IconSetup found an offset, so
            // the offset timer starts just in that case.
            if (!iconScheduled && iconView.getDrawable() != null && iconView.getVisibility() != VISIBLE) {
                iconScheduled = true;
                handler.post(new IconOffsetTask(VpaidLayout.this));
            }
            // Reschedules itself every second until setPlaybackActive(false) or closeAd removes
            // it.
            handler.postDelayed(this, 1000L);
        }
    };

    /**
     * Throws when the VAST string cannot be parsed. Children are added bottom to top: video,
     * spinner, label, then the icon, so the icon draws over the video at the top-left corner.
     */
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
        // A generated id lets the label's BELOW rule refer to the spinner.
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
        // With no media file there is nothing to play, so the ad closes at once with the close
        // refresh time.
        if (mediaUrl == null || mediaUrl.isEmpty()) {
            Logger.warn("VAST answer has no media file");
            closeAd(adConfig.getCloseRefreshTime());
            return;
        }
        // Network and file I/O run on a separate thread; Android forbids network access on the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Banner and full-screen ads use separate directories, and ClearVideoTask deletes
                // the matching one. Each download overwrites the same video.mp4.
                final File dir = new File(Environment.getExternalStorageDirectory(), fullScreen ? "aps_video" : "ap_video");
                final File file = new File(dir, "video.mp4");
                try {
                    dir.mkdirs();
                    try (InputStream in = new URL(mediaUrl).openStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        // Copies until read returns -1 at end of stream.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // Playback must be set up on the main thread, so startVideo is posted back to
                    // it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            startVideo(file);
                        }
                    });
                } catch (Exception e) {
                    Logger.warnWithCause("Video download failed: " + mediaUrl, e);
                    // A failed download or write closes the ad, also from the main thread.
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
        // The ad may have closed while the file was downloading; in that case it is not played.
        if (closed) {
            return;
        }
        // Runs once the file set below is prepared. It starts playback and the update ticks, sends
        // impressions and "start", adds the content bar, and loads the icon only when it has an
        // image URL.
        videoView.setOnPreparedListener(mp -> {
            handler.post(new HideLoadingTask(this));
            videoView.start();
            videoStarted = true;
            setPlaybackActive(this, true);
            sendTracking(this, vastAd.getImpressions().toArray(new String[0]));
            trackEvent("start");
            showContentBar();
            XmlParser.IconParser icon = vastAd.getIconParser();
            if (icon != null && icon.getImageUrl() != null) {
                new IconLoader(this, icon.getClickThrough(), icon, icon.getOffset(), icon.getDuration(), icon.getImageUrl()).execute();
            }
        });
        videoView.setOnCompletionListener(mp -> {
            videoStarted = false;
            setPlaybackActive(this, false);
            trackEvent("complete");
            showEndcard();
        });
        // Any playback error closes the ad; returning true marks the error handled, so VideoView
        // shows no error dialog of its own.
        videoView.setOnErrorListener((mp, what, extra) -> {
            closeAd(adConfig.getCloseRefreshTime());
            return true;
        });
        videoView.setOnTouchListener(new VideoTouchListener(this));
        // Starts asynchronous preparation, which later fires the prepared listener set above.
        videoView.setVideoPath(file.getPath());
    }

    /** Each tracking event is recorded and sent once. */
    private void trackEvent(String name) {
        // Sends each event name only once per ad, so repeated ticks or callbacks add no second
        // pair or second request.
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
        // 50 dp in pixels; with density 3.0 that is 150. In a banner it is capped at half of
        // getadHeight(), so with 200 the bar is min(150, 100) = 100.
        int barHeight = (int) (50 * getResources().getDisplayMetrics().density);
        if (bannerLayout != null) {
            barHeight = Math.min(barHeight, bannerLayout.getadHeight() / 2);
        }
        try {
            // A companion that cannot be built as a bar is logged and skipped; playback continues.
            ContentBarView bar = new ContentBarView(this, activity, companions.get(0));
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
        // An end card needs a second companion; with fewer, completion closes the ad.
        if (companions.size() < 2) {
            closeAd(adConfig.getCloseRefreshTime());
            return;
        }
        try {
            EndcardWebView endcard = new EndcardWebView(this, activity, companions.get(1));
            // The video is hidden so the end card, added last, covers the layout.
            videoView.setVisibility(GONE);
            addView(endcard);
            endcard.sendEndcardImpressions();
        } catch (Exception e) {
            Logger.ignoreError("No end card", e);
            // If the end card cannot be built, the ad closes as if none existed.
            closeAd(adConfig.getCloseRefreshTime());
        }
    }

    void onVideoTouched() {
        String clickThrough = vastAd.getClickThrough();
        // Without a click-through the touch does nothing here, though VideoTouchListener still
        // consumes it.
        if (clickThrough == null || clickThrough.isEmpty()) {
            return;
        }
        IntentLauncher.openUrl(activity, clickThrough);
        trackingParams.add(new BasicNameValuePair("click", "1"));
        sendTracking(this, vastAd.getClickTracking().toArray(new String[0]));
        // A click closes with the click refresh time instead of the close refresh time.
        closeAd(adConfig.getClickRefreshTime());
    }

    void closeEndcard(EndcardWebView endcard, int refreshTime) {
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
        // Drops every pending runnable, including updateRunnable, icon and hide tasks.
        // RemoveCloseTask is posted after this clear, so it still runs.
        handler.removeCallbacksAndMessages(null);
        videoView.stopPlayback();
        videoStarted = false;
        videoPlaying = false;
        handler.post(new RemoveCloseTask(this));
        // The report carries whatever trackingParams hold at this moment.
        new VastReport(this).execute();
        // Deleting the stored video is file I/O, so it runs off the main thread.
        new Thread(new ClearVideoTask(this), "vast_clear").start();
        removeAllViews();
        // A banner gets the layout back to schedule the next request; full screen has its own
        // activity, which is finished.
        if (bannerLayout != null) {
            bannerLayout.onAdClosed(this, refreshTime);
        } else {
            activity.finish();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Coming back into view posts VideoStateTask to resume a started video; going out of view
        // pauses it and stops the quartile ticks.
        if (visibility == VISIBLE) {
            handler.post(new VideoStateTask(this));
        } else if (videoView.isPlaying()) {
            videoView.pause();
            setPlaybackActive(this, false);
        }
    }

    /** Resumes a started video that is not playing. */
    static void applyVideoState(VpaidLayout layout, boolean started) {
        // Resumes only a video that was prepared and has not finished, and never after a close.
        if (started && !layout.closed && !layout.videoView.isPlaying()) {
            layout.videoView.start();
            setPlaybackActive(layout, true);
        }
    }

    static void setPlaybackActive(VpaidLayout layout, boolean active) {
        layout.videoPlaying = active;
        // Removing before posting keeps at most one updateRunnable queued, even when playback is
        // activated twice.
        layout.handler.removeCallbacks(layout.updateRunnable);
        if (active) {
            layout.handler.post(layout.updateRunnable);
        }
    }

    static void scheduleIconHide(VpaidLayout layout, long delayMillis) {
        // delayMillis is iconDuration, already in milliseconds.
        layout.handler.postDelayed(new HideIconTask(layout), delayMillis);
    }

    static void sendTracking(VpaidLayout layout, String[] urls) {
        // An empty URL list starts no thread.
        if (urls.length > 0) {
            new Thread(new UrlFetcher(layout.activity, urls), "vast_tracking").start();
        }
    }

    /** VAST time, HH:MM:SS or HH:MM:SS.mmm, in milliseconds. */
    static long parseTime(String time) {
        // "00:01:05.250" splits into 0, 1 and 5.250, giving 0 + 60000 + 5250 = 65250 ms. Fewer
        // than three parts throws ArrayIndexOutOfBoundsException, and non-numeric parts throw
        // NumberFormatException.
        String[] parts = time.trim().split(":");
        return Long.parseLong(parts[0]) * 3600000L + Long.parseLong(parts[1]) * 60000L
                + Math.round(Double.parseDouble(parts[2]) * 1000);
    }

    static final class VideoTouchListener implements View.OnTouchListener {
        final VpaidLayout layout;

        VideoTouchListener(VpaidLayout layout) {
            this.layout = layout;
        }

        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            // Only the first touch-down on the video counts as a click; returning true consumes it
            // so no later events of the gesture reach the view.
            if(view == this.layout.videoView && event.getAction() == MotionEvent.ACTION_DOWN) {
                this.layout.onVideoTouched();
                return true;
            } else {
                return false;
            }
        }
    }

    static final class RemoveCloseTask implements Runnable {
        final VpaidLayout layout;

        RemoveCloseTask(VpaidLayout layout) {
            this.layout = layout;
        }

        @Override
        public final void run() {
            try {
                Logger.noOp();
                // Looks up the activity's content frame and removes the ImageView with that fixed
                // id if present. Any exception is logged and ignored so closing continues.
                FrameLayout content = this.layout.activity.findViewById(android.R.id.content);
                if(content != null) {
                    ImageView closeView = content.findViewById(439759797);
                    if(closeView != null) {
                        content.removeView(closeView);
                    }

                    Logger.noOp();
                }

            } catch (Exception e) {
                Logger.ignoreError("RemoveClose error", e);
            }
        }
    }

    static final class VideoStateTask implements Runnable {
        final VpaidLayout layout;

        VideoStateTask(VpaidLayout layout) {
            this.layout = layout;
        }

        @Override
        public final void run() {
            // Reads videoStarted when the task runs, not when it was posted.
            applyVideoState(this.layout, this.layout.videoStarted);
        }
    }

    static final class VastReport implements LoadCallback {
        private static final byte[] encodedStrings = {66, 8, -100, -46, 28, -7, 37, -48, 30, -2, 26, -19, -42, 67, -44, 8, 31, -33, -7,
                31, 5, -18, -10, 25, 30, -11, -33, 28, 33, 17, -50, 11, 51, 5, -67, 35, -20, 42, -49, 25, 36, 13, -51, 25,
                5, 37, -51, 12, 30, -12, -13, 15, 5, 1, -15, 13, -9, 31, -37, 49, -31, 47, -42, 15, 37, 7, 3};
        private static int decodeKey = 193;
        final VpaidLayout layout;

        VastReport(VpaidLayout layout) {
            this.layout = layout;
        }

        @Override
        public final void execute() {
            Url.getInstance(this.layout.activity);

            try {
                Url.UrlKey videostat = Url.UrlKey.videostat;
                // Decodes the setting key from the table above
                int shift = encodedStrings[53] - 1;
                int index = 3 - shift * 3;
                int pos = -1;
                byte[] data = encodedStrings;
                int value = 97 - shift * 2;
                int length = 64 - shift * 3;
                byte[] out = new byte[length];
                int last = length - 1;
                if(data == null) {
                    value = -index + value + 3;
                }
                while(true) {
                    pos++;
                    out[pos] = (byte)value;
                    if(pos == last) {
                        // The decoded key together with videostat selects the report URL; the form
                        // gets its own list holding the current trackingParams.
                        String reportUrl = Url.getSetting(videostat, new String(out, 0).intern());
                        ArrayList<NameValuePair> params = new ArrayList<>();
                        params.addAll(this.layout.trackingParams);
                        FormSender report = new FormSender(this.layout.activity, this, params, reportUrl, 0L, false);
                        (new Thread(report, "vast_report")).start();
                        return;
                    }
                    index++;
                    value = -data[index] + value + 3;
                }
            } catch (Exception e) {
                Logger.warnWithCause("Error occurred while sending data: ", e);
            }

        }

        @Override
        public final void onResult(Object result) {
            // The report's answer is only logged.
            Logger.info("Vast log: " + result);
        }
    }

    static final class IconLoader implements LoadCallback {
        final VpaidLayout layout;
        final String clickThroughUrl;
        final XmlParser.IconParser iconParser;
        final String offset;
        final String duration;
        final String imageUrl;

        IconLoader(VpaidLayout layout, String clickThroughUrl, XmlParser.IconParser iconParser, String offset, String duration, String imageUrl) {
            this.layout = layout;
            this.clickThroughUrl = clickThroughUrl;
            this.iconParser = iconParser;
            this.offset = offset;
            this.duration = duration;
            this.imageUrl = imageUrl;
        }

        @Override
        public final void execute() {
            // Marked loaded before the download; onResult resets it when no bitmap arrives.
            this.layout.iconLoaded = true;
            (new ImageDownloadTask(this.imageUrl, this)).execute();
        }

        @Override
        public final void onResult(Object result) {
            Bitmap bitmap = (Bitmap)result;

            try {
                if(bitmap != null) {
                    // The bitmap is applied through the main handler so view changes happen on the
                    // main thread.
                    this.layout.handler.post(new IconSetup(this, bitmap));
                } else {
                    this.layout.iconLoaded = false;
                }
            } catch (Exception e) {
                Logger.ignoreError("FormatIcon issue", e);
            }
        }
    }

    static final class IconSetup implements Runnable {
        final IconLoader loader;
        final Bitmap bitmap;

        IconSetup(IconLoader loader, Bitmap bitmap) {
            this.loader = loader;
            this.bitmap = bitmap;
        }

        @Override
        public final void run() {
            try {
                // The icon gets a click listener only when it has a click-through URL.
                if(this.loader.clickThroughUrl != null && !this.loader.clickThroughUrl.isEmpty()) {
                    this.loader.layout.iconView.setOnClickListener(new IconClickListener(this));
                }

                this.loader.layout.iconView.setImageBitmap(this.bitmap);
                this.loader.layout.iconLoaded = true;
                new StringBuilder("offset: ").append(this.loader.offset).append(", duration: ").append(this.loader.duration);
                Logger.noOp();
                // An offset with a colon keeps the icon hidden and stores the offset in seconds,
                // so "00:00:05" gives 5. updateRunnable then sees a hidden icon with a drawable
                // and starts IconOffsetTask. Otherwise the icon shows at once; "" from a missing
                // attribute has no colon.
                if(this.loader.offset != null && this.loader.offset.contains(":")) {
                    this.loader.layout.iconOffset = parseTime(this.loader.offset) / 1000L;
                    if(this.loader.duration != null && this.loader.duration.contains(":")) {
                        this.loader.layout.iconDuration = parseTime(this.loader.duration);
                    }
                } else if(this.loader.duration != null && this.loader.duration.contains(":")) {
                    try {
                        this.loader.layout.iconView.setVisibility(View.VISIBLE);
                        this.loader.layout.iconDuration = parseTime(this.loader.duration);
                    } catch (Exception e) {
                        Logger.ignoreError("Exception in icon time delay: duration", e);
                    }
                } else {
                    this.loader.layout.iconView.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                Logger.ignoreError("Exception in icon time delay", e);
            }
        }
    }

    static final class IconClickListener implements View.OnClickListener {
        final IconSetup setup;

        IconClickListener(IconSetup setup) {
            this.setup = setup;
        }

        @Override
        public final void onClick(View view) {
            try {
                // The icon's URL opens first; the "iconClick" pair is recorded only when there are
                // icon click-tracking URLs.
                IntentLauncher.openUrl(this.setup.loader.layout.activity, this.setup.loader.clickThroughUrl);
                Set<String> iconClickTracking = this.setup.loader.iconParser.getIconClickTracking();
                if(iconClickTracking != null && !iconClickTracking.isEmpty()) {
                    String[] urls = new String[iconClickTracking.size()];
                    iconClickTracking.toArray(urls);
                    Logger.info("Sending icon click tracking: ");
                    this.setup.loader.layout.trackingParams.add(new BasicNameValuePair("iconClick", "1"));
                    sendTracking(this.setup.loader.layout, urls);
                }
            } catch (Exception e) {
                Logger.error("Icon clicked failed:" + e.getMessage());
            }

            // After an icon click, playback stops and the ad closes with the click refresh time.
            if(this.setup.loader.layout.videoView != null && (this.setup.loader.layout.videoStarted || this.setup.loader.layout.videoPlaying)) {
                this.setup.loader.layout.videoView.stopPlayback();
            }
            this.setup.loader.layout.closeAd(this.setup.loader.layout.adConfig.getClickRefreshTime());
        }
    }

    static final class HideLoadingTask implements Runnable {
        final VpaidLayout layout;

        HideLoadingTask(VpaidLayout layout) {
            this.layout = layout;
        }

        @Override
        public final void run() {
            try {
                // Failures while hiding the spinner are ignored.
                this.layout.loadingView.setVisibility(View.GONE);
                this.layout.loadingText.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    }

    static final class HideIconTask implements Runnable {
        final VpaidLayout layout;

        HideIconTask(VpaidLayout layout) {
            this.layout = layout;
        }

        @Override
        public final void run() {
            if(this.layout.iconView != null) {
                this.layout.iconView.setVisibility(View.GONE);
            }
        }
    }

    static final class IconOffsetTask implements Runnable {
        final VpaidLayout layout;

        IconOffsetTask(VpaidLayout layout) {
            this.layout = layout;
        }

        @Override
        public final void run() {
            try {
                // Integer division gives whole seconds. At 4900 ms the position is 4, which is
                // below an offset of 5, so the task tries again a second later.
                long position = this.layout.videoView.getCurrentPosition() / 1000;
                if(this.layout.iconOffset <= position) {
                    this.layout.iconView.setVisibility(View.VISIBLE);
                    // Records the icon view and sends its view tracking once, when the offset is
                    // reached.
                    this.layout.trackingParams.add(new BasicNameValuePair("iconView", "1"));
                    Set<String> iconViewTracking = this.layout.vastAd.getIconParser().getIconViewTracking();
                    if(iconViewTracking != null && !iconViewTracking.isEmpty()) {
                        String[] urls = new String[iconViewTracking.size()];
                        iconViewTracking.toArray(urls);
                        Logger.info("Sending icon view tracking: ");
                        sendTracking(this.layout, urls);
                    }

                    // A zero duration leaves the icon visible until the ad closes.
                    if(this.layout.iconDuration > 0L) {
                        scheduleIconHide(this.layout, this.layout.iconDuration);
                    }

                    // Drops any queued copy of this task so it stops re-posting once the icon
                    // shows.
                    this.layout.handler.removeCallbacks(this);
                } else {
                    this.layout.handler.postDelayed(this, 1000L);
                }
            } catch (Exception e) {
                Logger.ignoreError("applyIconOffset", e);
            }
        }
    }

    static final class ClearVideoTask implements Runnable {
        final VpaidLayout layout;

        ClearVideoTask(VpaidLayout layout) {
            this.layout = layout;
        }

        @Override
        public final void run() {
            File storageDir = Environment.getExternalStorageDirectory();
            // Uses the same directory choice as play, so only this layout's kind of stored video
            // is deleted.
            if(this.layout.fullScreen) {
                AdPrefs.clearDirectory(new File(storageDir, "aps_video"));
            } else {
                AdPrefs.clearDirectory(new File(storageDir, "ap_video"));
            }
        }
    }
}
