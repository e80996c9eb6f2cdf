/*
 * Shows a companion ad bar as a WebView filling its parent, for a VpaidLayout. The constructor
 * picks one source from the ad config: an iframe URL, an HTML URL, inline HTML, or a built page
 * that wraps a static image in a click-through link. A touch-down sets clicked. While clicked is
 * set, navigations, iframe resource loads and JavaScript bridge calls are treated as clicks, and
 * they go through openUrl or the SMS and dialer helpers into trackClick, which stops the video and
 * closes the ad. Each finished page calls sendImpression. It hides the bar if errorOccurred was
 * set, and otherwise reports the impression once. All paths share clicked, errorOccurred,
 * impressionSent and layout.trackingParams.
 */
package com.dravimex.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.net.URLEncoder;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

public class ContentBarView extends WebView {

    /**
     * decode reads this table as a run of deltas, starting at an entry picked by its keys.
     * Changing any entry changes every string whose walk passes over it.
     */
    static final byte[] encodedStrings = {99, 100, 17, -2, -73, 0, 6, 9, 50, -42, 3, 6, 0, 85, -76, 15, 3, -15, 6, 3, 16, 4, 71, -70,
            -2, 81, -80, 17, -6, 13, 34, -38, 13, 4, 5, -14, 17, 30, -33, 0, 1, 16, -11, 3, 13, -3, -1, 8, 55, 29, -9,
            4, -3, 18, -6, -3, 21, 4, -14, 50, -27, -8, 3, 16, -48, -10, 14, -18, 62, 5, 16, -54, -9, 10, 4, 49, -41, 4,
            -3, 18, -6, -3, 87, -63, 4, -14, 85, -77, 18, -14, 2, 17, -10, 85, -64, 5, -10, 81, -75, 2, -2, 87, -63, 0,
            72, -75, -4, 12, 3, 65, -30, -2, 87, -62, 2, -7, 10, 72, -81, 8, 82, -79, 16, 4, -2, -6, 16, 5, -14, 61, 29,
            -41, 4, -3, 18, -6, -3, 21, 4, -14, 85, -47, -16, 4, -2, -6, 16, 5, -14, 14, -2, 10, 44, 3, 33, -42, 3, 6,
            0, 85, -76, 15, 3, -15, 6, 3, 16, 4, 71, -70, -2, 81, -80, 17, -6, 13, 34, -38, 13, 4, 5, -14, 17, 36, -38,
            6, 9, -5, 52, 29, -16, -9, -1, 15, -6, 16, -11, 86, -65, 2, -12, 22, -5, 0, -4, 86, -67, -6, 0, 85, -32,
            -41, 4, -3, 18, -6, -3, 87, -63, 4, -14, 85, -62, -14, 16, 72, -75, 2, -2, 87, -77, 1, 16, -11, 17, -6, -3,
            87, -70, -2, 81, -79, 16, -11, 6, 4, 4, -2, 17, 58, -34, 68, -69, -7, 16, 2, 44, 25, -16, 4, -2, -6, 16, 5,
            -14, 87, -82, 6, 9, 79, -70, -7, 86, -75, -4, 12, 3, 53, 29, -41, -9, 10, 4, 49, 5, -41, 6, 7, 0, 41, 5,
            -52, 2, -2, 16, 10, 42, 23, 13, -88, 17, 15, -14, 14, 1, -2, 55, 13, -8, -50, 18, 0, 3, -2, -2, 10, 48, 13,
            -8, -63, 68, 16, -65, 2, -2, 16, 10, 42, 5, 16, -54, 6, 7, 0, 41, 5, -35, -10, 14, -18, 62, 10, -62, -8, -5,
            58, 25, -12, 10, 44, -47, -16, 4, -2, -6, 16, 5, -14, 87, -82, 6, 9, 53, 29, 18, -16, 7, 72, -54, -9, 10, 4,
            -9, 4, -3, 18, -6, -3, 21, 4, -14, 38, -30, 14, -6, 4, 17, 28, -8, -9, 4, -3, 18, -6, -3, 21, 4, -14, 48,
            -42, 3, 6, 0, -20, -5, -12, 33, -25, 16, -47, 38, -48, 24, 1, -8, -1, 14, -3, 4, 4, 17, 60, -8, -9, 4, -3,
            18, -6, -3, 21, 4, -14, 44, -33, 0, 1, 16, -11, 3, 13, -3, 4, -9, 4, -3, 18, -6, -3, 21, 4, -14, 34, -23,
            -3, 18, -4, 46, -47, -16, 4, -2, -6, 16, 5, -14, 87, -82, 6, 9, 53, 29, -42, -1, 9, 74, -80, 4, 18, 41, 25,
            -2, 20, -5, 8};
    /**
     * Not final. openUrl masks it with constants to form decode keys, so assigning a new value
     * changes those strings.
     */
    private static int decodeKey = 250;
    /**
     * Set on each touch-down and cleared when openUrl starts. While it is true, navigations become
     * clicks and the bridge methods act.
     */
    boolean clicked;
    final VpaidLayout layout;
    /**
     * Set by a page load error or by a failed static-page setup. The next sendImpression then
     * hides the bar instead of counting an impression.
     */
    boolean errorOccurred = false;
    /**
     * Stays true after the first counted impression, so later finished pages add no more tracking.
     */
    boolean impressionSent;
    Object jsBridge = new JsBridge(this);
    final XmlParser.CompanionAdParser companionAd;

    @SuppressLint("SetJavaScriptEnabled")
    public ContentBarView(VpaidLayout layout, Context context, XmlParser.CompanionAdParser companionAd) {
        super(context);
        this.layout = layout;
        // The check runs before the field is set, so a null ad fails the constructor before any
        // WebView setup.
        if (companionAd == null) {
            throw new NullPointerException(decode(encodedStrings[30], 404, encodedStrings[49]));
        }
        this.companionAd = companionAd;
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.BLACK);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // The bridge is added before any load starts, so the first page's script can already call
        // it.
        addJavascriptInterface(jsBridge, decode(encodedStrings[21], encodedStrings[5], encodedStrings[22]));
        setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                settings.setPluginState(WebSettings.PluginState.ON);
            }
        } catch (Throwable ignored) {
        }
        // The client is installed before the load call, so callbacks for the first page reach
        // PageClient.
        setWebViewClient(new PageClient(this, layout));
        // Order of choice: the iframe URL wins when enableIframe is 1 and the URL is non-empty.
        // Content-bar tag type 0 then loads getHtmlUrl as an address, and tag type 1 renders the
        // same text as markup. Example: enableIframe 0, tag type 1 and non-empty HTML go to the
        // third branch.
        if (layout.adConfig.getEnableIframe() == 1 && this.companionAd.getIframeUrl() != null && !this.companionAd.getIframeUrl().isEmpty()) {
            loadUrl(this.companionAd.getIframeUrl());
        } else if (layout.adConfig.getTagTypeContentbar() == 0 && this.companionAd.getHtmlUrl() != null && !this.companionAd.getHtmlUrl().isEmpty()) {
            loadUrl(this.companionAd.getHtmlUrl());
        } else if (layout.adConfig.getTagTypeContentbar() == 1 && this.companionAd.getHtmlUrl() != null && !this.companionAd.getHtmlUrl().isEmpty()) {
            // The HTML text itself is the page data. The base URL and the history URL are both
            // null.
            loadDataWithBaseURL(null, this.companionAd.getHtmlUrl(), decode(encodedStrings[47], 116, encodedStrings[269] - 1),
                    decode(encodedStrings[21], encodedStrings[129], encodedStrings[269]), null);
        } else {
            // The static page needs both an image URL and a click-through. Without either one, the
            // bar is marked as failed and the constructor throws.
            if (this.companionAd.getStaticUrl() == null || this.companionAd.getStaticUrl().isEmpty()
                    || this.companionAd.getCompanionClickThrough() == null || this.companionAd.getCompanionClickThrough().isEmpty()) {
                this.errorOccurred = true;
                throw new NullPointerException(decode(encodedStrings[421], 290, encodedStrings[152]));
            }
            // The page is assembled from fixed fragments around the click-through, the image URL
            // and the alt text. The alt text is appended as it is, so a null becomes the text
            // "null".
            StringBuilder builder = new StringBuilder();
            builder.append(decode(encodedStrings[68], 201, encodedStrings[201]))
                    .append(decode(encodedStrings[47], 230, encodedStrings[201]) + this.companionAd.getCompanionClickThrough()
                            + decode(encodedStrings[40], -encodedStrings[87], encodedStrings[40]));
            // One table entry serves as both the length key and the offset key.
            byte code = encodedStrings[7];
            String content = builder.append(decode(code, code, encodedStrings[201]) + this.companionAd.getStaticUrl()
                    + decode(encodedStrings[6], 139, encodedStrings[40]) + this.companionAd.getAltText()
                    + decode(encodedStrings[287], -encodedStrings[14], encodedStrings[40]))
                    .append(decode(encodedStrings[29], 417, encodedStrings[201])).toString();
            String loadType = decode(encodedStrings[47], 116, encodedStrings[269] - 1);
            byte encodingKey = encodedStrings[21];
            // Uses the same MIME type and encoding arguments as the inline HTML branch.
            loadDataWithBaseURL(null, content, loadType, decode(encodingKey, encodingKey | 0x5b, -encodedStrings[141]), null);
        }
    }

    // Decodes an obfuscated string from the table above
    static String decode(int lengthKey, int offsetKey, int seed) {
        // Fills lengthKey + 1 bytes. The first is seed + 38. Each following byte is the previous
        // one minus the next table entry plus 3, reading from index 480 - offsetKey upward.
        // Example: with lengthKey 1, out[1] = out[0] - data[480 - offsetKey] + 3.
        int value = seed + 38;
        int length = lengthKey + 1;
        byte[] data = encodedStrings;
        int index = 479 - offsetKey;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos;
        if (data == null) {
            pos = 0;
            value = -last + value + 3;
        } else {
            pos = 0;
        }
        while (true) {
            out[pos] = (byte) value;
            index++;
            if (pos == last) {
                // The two-argument constructor with high byte 0 maps each byte to the char 0 to
                // 255. Negative bytes become 128 to 255. intern returns the pooled instance.
                return new String(out, 0).intern();
            }
            // Keys that walk past either end of the table throw ArrayIndexOutOfBoundsException, so
            // callers must keep lengthKey and offsetKey within range.
            byte delta = data[index];
            pos++;
            value = -delta + value + 3;
        }
    }

    /**
     * Records a close tracking parameter, then stops loading and removes the bar from layout. Any
     * failure is only logged.
     */
    final void hideAndTrackClose() {
        try {
            byte code;
            this.layout.trackingParams.add(new BasicNameValuePair(decode(encodedStrings[66], 91, encodedStrings[129]),
                    decode(code = encodedStrings[5], code | 0x172, -encodedStrings[42])));
            stopLoading();
            setVisibility(GONE);
        } catch (Exception e) {
            Logger.error(decode(-encodedStrings[336], 325, encodedStrings[37] + 1) + e.getMessage());
        }
    }

    /**
     * The bridge passes body before number, but the launcher takes number before body. A
     * successful launch counts as a click and closes the ad; a failure hides the bar.
     */
    static void sendSms(ContentBarView view, String body, String number) {
        try {
            IntentLauncher.sendSms(view.getContext(), number, body);
            view.trackClick(decode(encodedStrings[107], encodedStrings[381], encodedStrings[129]));
        } catch (Exception e) {
            Logger.warnWithCause(decode(encodedStrings[47], -encodedStrings[252], encodedStrings[37] + 1), e);
            view.hideAndTrackClose();
        }
    }

    /**
     * name becomes the tracking key, with the same value that hideAndTrackClose records. The rest
     * closes the whole ad: it stops the video and marks playback inactive, then removes
     * updateRunnable so periodic updates stop before closeAd waits out the click refresh time.
     */
    final void trackClick(String name) {
        try {
            byte code;
            this.layout.trackingParams.add(new BasicNameValuePair(name, decode(code = encodedStrings[5], code | 0x172, -encodedStrings[42])));
            Set<String> companionClickTracking = this.companionAd.getCompanionClickTracking();
            if (companionClickTracking != null && !companionClickTracking.isEmpty()) {
                // The set is copied into an array because sendTracking takes URLs as an array.
                String[] urls = new String[companionClickTracking.size()];
                companionClickTracking.toArray(urls);
                VpaidLayout.sendTracking(this.layout, urls);
            }

            // The layout may have no video view, so stopPlayback is skipped when it is null.
            if (this.layout.videoView != null) {
                this.layout.videoView.stopPlayback();
            }

            VpaidLayout.setPlaybackActive(this.layout, false);
            this.layout.handler.removeCallbacks(this.layout.updateRunnable);
            this.layout.closeAd(this.layout.adConfig.getClickRefreshTime());
        } catch (Exception e) {
            Logger.error(decode(-encodedStrings[336], 325, encodedStrings[37] + 1) + e.getMessage());
        }

    }

    /**
     * Sets errorOccurred to true whatever flag holds, and always returns true.
     */
    static boolean setErrorOccurred(ContentBarView view, boolean flag) {
        view.errorOccurred = true;
        return true;
    }

    /**
     * Works like sendSms: a successful launch is tracked as a click and closes the ad, and a
     * failure hides the bar.
     */
    static void showDialer(ContentBarView view, String number) {
        try {
            IntentLauncher.showDialer(view.getContext(), number);
            view.trackClick(decode(encodedStrings[29], 430, encodedStrings[129]));
        } catch (Exception e) {
            Logger.warnWithCause(decode(encodedStrings[47], -encodedStrings[252], encodedStrings[37] + 1), e);
            view.hideAndTrackClose();
        }
    }

    /**
     * Synchronized because it is reached both from bridge calls and from client callbacks.
     * Clearing clicked first means that later navigations load in place until the next touch.
     */
    final synchronized void openUrl(String url) {
        clicked = false;
        try {
            if (url != null && !url.equals("")) {
                byte code = encodedStrings[412];
                Logger.info(decode(code, code | 0x145, encodedStrings[49]));
                // With SDK redirect on, the destination opens directly and is not wrapped in the
                // track URL.
                if (layout.adConfig.isSdkRedirect()) {
                    new StringBuilder().append(decode(encodedStrings[2], decodeKey & 0x1f, encodedStrings[456] - 1)).append(url);
                    Logger.noOp();
                    IntentLauncher.openUrl(this.getContext(), url);
                } else {
                    byte encodingKey = encodedStrings[21];
                    // The destination is URL-encoded and appended to the track URL after a fixed
                    // separator.
                    String encodedStr = URLEncoder.encode(url, decode(encodingKey, encodingKey | 0x5b, -encodedStrings[141]));
                    String baseTrackUrl = layout.adConfig.getTrackUrl();
                    // redirectedUrl is built even when the track URL is null or empty, but it
                    // replaces url only when the track URL has text. Example: an empty track URL
                    // opens the destination unchanged.
                    String redirectedUrl = baseTrackUrl + decode(encodedStrings[34], 476, encodedStrings[5]) + encodedStr;
                    // If track url not found redirect it to actual url directly
                    if (baseTrackUrl != null && !baseTrackUrl.isEmpty()) {
                        url = redirectedUrl;
                    }
                    new StringBuilder().append(decode(encodedStrings[2], 133, -encodedStrings[60])).append(url);
                    Logger.noOp();
                    IntentLauncher.openUrl(this.getContext(), url);
                }
                // Runs after either launch branch. It records the click and closes the ad.
                trackClick(decode(encodedStrings[29], 108, encodedStrings[129]));
            } else {
                // A null or empty URL is only logged. The ad stays open and clicked stays cleared.
                Logger.error(decode(encodedStrings[56], 222, encodedStrings[152]));
            }
        } catch (Exception e) {
            // An exception from encoding, launching or tracking hides the bar instead of leaving
            // it clickable.
            Logger.warnWithCause(decode(encodedStrings[56], 370, decodeKey & 0x2c), e);
            this.hideAndTrackClose();
        }
    }

    static void sendImpression(ContentBarView view) {
        try {
            // An error takes priority: once errorOccurred is set, each later finished page hides
            // the bar again.
            if (view.errorOccurred) {
                view.hideAndTrackClose();
            } else if (!view.impressionSent) {
                // Counted once, for the bar's first page; pages it goes on to load are not impressions.
                view.impressionSent = true;
                byte code;
                view.layout.trackingParams.add(new BasicNameValuePair(decode(encodedStrings[481] - 1, encodedStrings[249] - 1, encodedStrings[129]),
                        decode(code = encodedStrings[5], code | 0x172, -encodedStrings[42])));
                // The tracking event set is sent once, together with the impression parameter.
                Set<String> trackingEventMap = view.companionAd.getTrackingEventMap();
                if (trackingEventMap != null && !trackingEventMap.isEmpty()) {
                    String[] urls = new String[trackingEventMap.size()];
                    trackingEventMap.toArray(urls);
                    VpaidLayout.sendTracking(view.layout, urls);
                }
            }
        } catch (Exception e) {
            Logger.error(decode(encodedStrings[289], 471, encodedStrings[37] + 1) + e.getMessage());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled;
        // Only ACTION_DOWN sets clicked. Every event, including the down, is still passed on to
        // the WebView.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.clicked = true;
            handled = super.dispatchTouchEvent(event);
        } else {
            handled = super.dispatchTouchEvent(event);
        }

        return handled;
    }

    /**
     * Sends page events back to the bar. It turns clicked navigations into external opens, and it
     * reports load results through sendImpression and errorOccurred.
     */
    static final class PageClient extends WebViewClient {
        final ContentBarView contentBar;
        final VpaidLayout layout;

        PageClient(ContentBarView contentBar, VpaidLayout layout) {
            this.contentBar = contentBar;
            this.layout = layout;
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
            // In iframe mode, after a touch, any resource other than the ad's own HTML or iframe
            // URL counts as a click. Loading stops and the URL opens outside the view.
            if(this.contentBar.clicked && this.contentBar.layout.adConfig.getEnableIframe() == 1 && !url.equals(this.contentBar.companionAd.getHtmlUrl()) && !url.equals(this.contentBar.companionAd.getIframeUrl())) {
                this.contentBar.stopLoading();
                this.contentBar.openUrl(url);
            } else {
                super.onLoadResource(view, url);
            }
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Called on every finished page, including a failed one. impressionSent and
            // errorOccurred decide what it does.
            sendImpression(this.contentBar);
            Logger.noOp();
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The flag takes effect at the next onPageFinished, which hides the bar.
            setErrorOccurred(this.contentBar, true);
            new StringBuilder("Error in ad content bar loading: url: ").append(failingUrl).append(", errorcode: ").append(errorCode)
                    .append(", desc: ").append(description);
            Logger.noOp();
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            new StringBuilder("Clicked: ").append(url);
            Logger.noOp();
            // Returning true keeps every navigation under this code's control. Navigations without
            // a touch are reloaded in this view, and clicked ones other than the HTML URL open
            // outside it.
            if(this.contentBar.clicked && !url.equals(this.contentBar.companionAd.getHtmlUrl())) {
                this.contentBar.openUrl(url);
            } else {
                view.loadUrl(url);
            }

            return true;
        }
    }

    /**
     * Exposed to page script. Each method acts only while clicked is set, so script alone cannot
     * open, text or dial.
     */
    static final class JsBridge {
        final ContentBarView contentBar;

        JsBridge(ContentBarView contentBar) {
            this.contentBar = contentBar;
        }

        // The bar's script acts only after the user has touched the bar.
        @JavascriptInterface
        public final void open(String url) {
            if (this.contentBar.clicked) {
                this.contentBar.openUrl(url);
            }
        }

        /**
         * The arguments come from script in the order body, then number.
         */
        @JavascriptInterface
        public final void sendSms(String body, String number) {
            if (this.contentBar.clicked) {
                ContentBarView.sendSms(this.contentBar, body, number);
            }
        }

        @JavascriptInterface
        public final void showDialer(String number) {
            if (this.contentBar.clicked) {
                ContentBarView.showDialer(this.contentBar, number);
            }
        }
    }
}
