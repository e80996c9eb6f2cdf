/*
 * Shows an end-card ad in a transparent WebView filling its parent, with the same source choice as
 * the content bar: iframe URL, HTML URL, inline HTML, or a built static image page.
 * sendEndcardImpressions reports the impression and schedules two delayed tasks. One adds a close
 * icon when the config asks for one. The other sets closeReady, and until then touch-downs never
 * reach the page. After a touch, openUrl and trackClickUrl launch the destination, fire click
 * tracking and close the card. SMS and dialer actions can first need a tap on a confirmation
 * button. Close paths (icon, script, errors) record a close parameter and call
 * layout.closeEndcard.
 */
package com.dravimex.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.net.URLEncoder;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

public class EndcardWebView extends WebView {

    /**
     * decode walks this table as additive deltas, starting at an entry chosen by its offset
     * argument. Editing an entry changes each string that reads it.
     */
    private static final byte[] encodedStrings = {66, 8, -100, -46, 40, -11, -69, 66, -3, 16, -15, -69, 79, -16, 16, 0, -15, 12, -83,
            66, -3, 12, -79, 77, 0, 4, -85, 65, 2, -70, 77, 6, -10, -1, -63, 8, -11, -2, -3, 16, -15, -22, 32, -12, 8,
            75, 2, -4, -7, -48, 40, -11, -2, -3, 16, -15, -69, 49, 18, -2, 4, 8, -14, -3, 16, -12, 4, -8, -42, -1, -31,
            44, -1, -4, 2, -83, 78, -13, -1, 17, -4, -1, -14, -2, -69, 72, 4, -79, 82, -15, 8, -11, -32, 40, -11, -2,
            -3, 16, -15, -28, 35, 2, 1, -14, 13, -1, -11, 5, 3, -6, -53, -27, -14, 50, 12, -12, 20, -60, -3, -14, 56,
            11, -8, -2, -47, 40, -4, -7, 7, -76, 67, 0, 6, -12, 23, -90, 81, 2, -8, -1, -6, 4, -8, 32, 4, -85, 64, 0, 9,
            -8, -70, 83, -6, -80, 81, -14, -2, 4, 8, -14, -3, 16, -59, -27, 40, -11, -2, -3, 16, -15, -4, 2, -1, -34,
            40, 2, 3, -15, 44, -1, -4, 2, -83, 78, -13, -1, 17, -4, -1, -14, -2, -69, 72, 4, -79, 82, -15, 8, -11, -32,
            40, -11, -2, -3, 16, -15, -34, 40, -4, -7, 7, -50, -27, 18, 11, 3, -13, 8, -14, 13, -84, 67, 0, 14, -20, 7,
            2, 6, -84, 69, 8, 2, -83, 34, 43, -2, 5, -16, 8, 5, -85, 65, -2, 16, -83, 64, 16, -14, -70, 77, 0, 4, -85,
            79, 1, -14, 13, -15, 8, 5, -85, 72, 4, -79, 81, -14, 13, -4, -2, -2, 4, -15, -56, 8, -11, -2, -3, 16, -15,
            -28, 35, 2, 1, -14, 13, -1, -11, 5, -2, 36, -66, 71, 9, -14, 0, -42, -23, 18, -2, 4, 8, -14, -3, 16, -85,
            84, -4, -7, -77, 72, 9, -84, 77, 6, -10, -1, -51, -27, 43, 11, -8, -2, -47, -3, 43, -4, -5, 2, -39, -3, 54,
            0, 4, -14, -8, -40, -21, -11, 90, -15, -13, 16, -12, 1, 4, -53, -11, 10, 52, -16, 2, -1, 4, 4, -8, -46, -11,
            10, 65, -66, -14, 67, 0, 4, -14, -8, -40, -3, -14, 56, -4, -5, 2, -39, -3, 37, 12, -12, 20, -60, -8, 64, 10,
            7, -56, -23, 14, -8, -42, 49, 18, -2, 4, 8, -14, -3, 16, -85, 84, -4, -7, -51, -27, -16, 18, -5, -70, 56,
            11, -8, -2, -2, -15, -26, 10, 40, -11, -2, -3, 16, -15, -69, 78, -2, -43, 32, 14, -20, 1, 4, -4, -2, -31,
            43, -4, -3, -23, 17, 4, -11, 10, 7, -88, 66, -3, 10, -1, -8, -2, -39, -1, 18, 9, -11, 10, 22, 7, 14, -31,
            27, -14, 49, -36, -2, -15, -58, 10, 8, -11, -2, -3, 16, -15, -32, 44, -1, -4, 2, -16, 6, -44, 49, 18, -2, 4,
            8, -14, -3, 16, -85, 84, -4, -7, -51, -27, 34, -69, 64, 10, 5, -14, -5, 2, 20, -90, 67, 0, 14, -16, -3, 4,
            -4, -2, -69, 64, 2, -1, 4, 4, -8, -72, 66, 8, 2, 3, -15, -70, 64, 0, 12, 2, 1, -16, -2, -55, 44, 3, -7, -72,
            82, -2, -16, -39, -23, 4, -18, 7, -6};
    /**
     * Masked with constants in openUrl and the error logs to form decode keys. Since it is not
     * final, changing it changes those strings.
     */
    private static int decodeKey = 237;

    /**
     * Posted after the close delay by sendEndcardImpressions, and only when the config asks for a
     * close button.
     */
    private Runnable closeRunnable = new AddCloseTask(this);

    /**
     * Posted after the config delay. It sets closeReady, which unlocks touches on the card.
     */
    private Runnable delayRunnable = new CloseReadyTask(this);

    Object jsBridge = new JsBridge(this);

    /**
     * Set by a touch-down once closeReady is true, and cleared when openUrl starts. It gates
     * bridge actions and click redirects.
     */
    boolean clicked;

    /**
     * Set by a load error or a failed static-page setup. The next sendEndcardImpressions closes
     * the card instead of counting it.
     */
    boolean errorOccurred = false;

    final XmlParser.CompanionAdParser companionAd;

    final VpaidLayout layout;

    /**
     * Stays false until delayRunnable runs. Before that, dispatchTouchEvent drops touch-downs.
     */
    boolean closeReady;

    @SuppressLint("SetJavaScriptEnabled")
    public EndcardWebView(VpaidLayout layout, Context context, XmlParser.CompanionAdParser companionAd) {
        super(context);
        this.layout = layout;
        this.companionAd = companionAd;
        if (companionAd == null) {
            int code;
            // The null check throws before any view setup, so no icon is prepared and no bridge is
            // added.
            throw new NullPointerException(decode(code = -encodedStrings[70], code, encodedStrings[33]));
        }
        // The close icon bitmap is prepared up front, so addClose can later read it through
        // AdResponse.getCloseIcon.
        AdResponse.prepareCloseIcon(context, layout.adConfig.getCicon());
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.TRANSPARENT);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // The bridge is added before any load, so the first page's script can call it.
        addJavascriptInterface(this.jsBridge, decode(encodedStrings[291], -encodedStrings[465], 539));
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
        setBackgroundColor(Color.TRANSPARENT);
        setWebViewClient(new PageClient(this, layout));
        // Same order of choice as the content bar: the iframe URL when enableIframe is 1, then tag
        // type 0 as an address, tag type 1 as markup, and otherwise the static page.
        if (layout.adConfig.getEnableIframe() == 1 && this.companionAd.getIframeUrl() != null && !this.companionAd.getIframeUrl().isEmpty()) {
            loadUrl(this.companionAd.getIframeUrl());
        } else if (layout.adConfig.getTagTypeContentbar() == 0 && this.companionAd.getHtmlUrl() != null && !this.companionAd.getHtmlUrl().isEmpty()) {
            loadUrl(this.companionAd.getHtmlUrl());
        } else if (layout.adConfig.getTagTypeContentbar() == 1 && this.companionAd.getHtmlUrl() != null && !this.companionAd.getHtmlUrl().isEmpty()) {
            // getHtmlUrl's text is rendered as markup with a null base URL.
            loadDataWithBaseURL(null, this.companionAd.getHtmlUrl(),
                    decode(encodedStrings[76], encodedStrings[330], 398),
                    decode(encodedStrings[12], -encodedStrings[465], 458), null);
        } else {
            // A static page needs both the image URL and the click-through. If either is missing,
            // the card is marked as failed and the constructor throws.
            if (this.companionAd.getStaticUrl() == null || this.companionAd.getStaticUrl().isEmpty()
                    || this.companionAd.getCompanionClickThrough() == null || this.companionAd.getCompanionClickThrough().isEmpty()) {
                this.errorOccurred = true;
                throw new NullPointerException(decode(encodedStrings[71], encodedStrings[28], 208));
            }
            StringBuilder builder = new StringBuilder();
            byte headCode = encodedStrings[455];
            byte sizeCode = encodedStrings[15];
            // The head fragment is appended first. The other pieces follow on the same builder.
            StringBuilder head = builder.append(decode(headCode, sizeCode, sizeCode | 0x139));
            String clickPrefix = decode(encodedStrings[455], encodedStrings[330], 284);
            String companionClickThrough = this.companionAd.getCompanionClickThrough();
            byte tailCode = encodedStrings[102];
            // Adds the link opening: a prefix, the click-through, and a closing fragment.
            head.append(clickPrefix + companionClickThrough + decode(tailCode, tailCode | 0x3c, 450));
            // Appends the image with the static URL and the alt text, then the page tail, and
            // loads the result as inline data. A null alt text appears as "null".
            loadDataWithBaseURL(null,
                    builder.append(decode(encodedStrings[455], -encodedStrings[110], 530)
                            + this.companionAd.getStaticUrl()
                            + decode(encodedStrings[102], encodedStrings[120], 375) + this.companionAd.getAltText()
                            + decode(encodedStrings[102], -encodedStrings[534], 451))
                            .append(decode(encodedStrings[455], encodedStrings[57], 107)).toString(),
                    decode(encodedStrings[76], encodedStrings[330], 398),
                    decode(-encodedStrings[124], -encodedStrings[465], 406), null);
        }
    }

    // Decodes an obfuscated string from the table above
    private static String decode(int seed, int lengthKey, int offset) {
        // Makes 63 - lengthKey bytes. The first is seed + 38. Each later byte is the previous one
        // plus the next table entry plus 1, reading from offset + 5 upward. Example: lengthKey 61
        // gives two bytes, seed + 38 and seed + 39 + data[offset + 5].
        int value = seed + 38;
        int index = offset + 4;
        byte[] data = encodedStrings;
        // lengthKey must stay below 63. At 63 the array is empty and the first write throws.
        int length = 63 - lengthKey;
        byte[] out = new byte[length];
        int pos;
        if (data == null) {
            value = value + length + 1;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            index++;
            int next = pos + 1;
            out[pos] = (byte) value;
            if (next == length) {
                // The constructor with high byte 0 maps each byte to a char from 0 to 255. The
                // result is interned.
                return new String(out, 0).intern();
            }
            value = data[index] + value + 1;
            pos = next;
        }
    }

    /**
     * Closes the card as a close, not a click: it records the close parameter, stops loading and
     * waits the close refresh time.
     */
    final void trackClose() {
        try {
            this.layout.trackingParams.add(new BasicNameValuePair(decode(-encodedStrings[34], -encodedStrings[316], 462),
                    decode(encodedStrings[121], 62, 120)));
            this.stopLoading();
            this.layout.closeEndcard(this, this.layout.adConfig.getCloseRefreshTime());
        } catch (Exception e) {
            Logger.error(decode(-encodedStrings[70], encodedStrings[459], decodeKey & 0x3bf) + e.getMessage());
        }
    }

    /**
     * With double click on, the action waits for a tap on a confirmation button. Otherwise the
     * callback runs right away. The button is 200 by 50 dp at bottom center; for example, density
     * 2 gives 400 by 100 px.
     */
    private void showDoubleClickButton(ValueCallback callback) {
        if (this.layout.adConfig.getDoubleClick() == 1) {
            float density = this.getResources().getDisplayMetrics().density;
            Button button = new Button(this.getContext());
            button.setId(32943252);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (200.0F * density), (int) (density * 50.0F));
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            params.bottomMargin = 0;
            button.setLayoutParams(params);
            int seed = -encodedStrings[49];
            int lengthKey = -encodedStrings[465];
            button.setText(decode(seed, lengthKey, lengthKey | 0x184));
            button.setTextColor(Color.WHITE);
            button.setBackgroundColor(Color.BLUE);
            button.setTextAppearance(this.getContext(), android.R.style.TextAppearance_Medium);
            button.setTypeface(null, Typeface.BOLD);
            // The button goes into bannerLayout when there is one, and otherwise into the activity
            // content frame. DoubleClickListener removes it only in the second case.
            FrameLayout content = this.getRootView().findViewById(android.R.id.content);
            button.setOnClickListener(new DoubleClickListener(this, callback, content, button));
            if (this.layout.bannerLayout != null) {
                this.layout.bannerLayout.addView(button);
            } else {
                content.addView(button);
            }
        } else {
            callback.onReceiveValue(true);
        }

    }

    /**
     * The SMS is launched by SmsCallback, possibly after a confirming tap.
     */
    static void sendSms(EndcardWebView view, String body, String number) {
        view.showDoubleClickButton(new SmsCallback(view, number, body));
    }

    /**
     * name becomes the tracking key. Click tracking URLs are fired, then the card closes after the
     * click refresh time. A failure is logged and the card stays.
     */
    private void trackClickUrl(String name) {
        try {
            this.layout.trackingParams.add(new BasicNameValuePair(name, decode(encodedStrings[121], 62, 120)));
            Set<String> companionClickTracking = this.companionAd.getCompanionClickTracking();
            if (companionClickTracking != null && !companionClickTracking.isEmpty()) {
                String[] urls = new String[companionClickTracking.size()];
                companionClickTracking.toArray(urls);
                VpaidLayout.sendTracking(this.layout, urls);
            }
            this.layout.closeEndcard(this, this.layout.adConfig.getClickRefreshTime());
        } catch (Exception e) {
            Logger.error(decode(-encodedStrings[70], encodedStrings[459], decodeKey & 0x3bf) + e.getMessage());
        }
    }

    /**
     * Sets errorOccurred to true whatever flag holds, and returns true.
     */
    static boolean setErrorOccurred(EndcardWebView view, boolean flag) {
        view.errorOccurred = true;
        return true;
    }

    /**
     * Lets the callbacks record a click through the private trackClickUrl.
     */
    static void reportClick(EndcardWebView view, String name) {
        view.trackClickUrl(name);
    }

    /**
     * Synchronized because bridge calls and client callbacks both reach it. Clearing clicked means
     * that later navigations load in place until the next touch.
     */
    final synchronized void openUrl(String url) {
        this.clicked = false;
        try {
            if (url != null && !url.equals("")) {
                int seed = -encodedStrings[70];
                int lengthKey = decodeKey & 0x3b;
                Logger.info(decode(seed, lengthKey, lengthKey + 4));
                // With SDK redirect on, the destination opens as it is.
                if (this.layout.adConfig.isSdkRedirect()) {
                    StringBuilder builder = new StringBuilder();
                    int key = decodeKey & 0x3f;
                    builder.append(decode(key, key, 473)).append(url);
                    Logger.noOp();
                    IntentLauncher.openUrl(this.getContext(), url);
                } else {
                    // The destination is URL-encoded with the same charset name the static page
                    // uses.
                    String encodedUrl = URLEncoder.encode(url, decode(-encodedStrings[124], -encodedStrings[465], 406));
                    String trackUrl = this.layout.adConfig.getTrackUrl();
                    byte joinCode = encodedStrings[15];
                    // Built even when trackUrl is null, but it is used only when trackUrl has
                    // text. An empty track URL opens the destination directly.
                    String redirectedUrl = trackUrl + decode(joinCode, joinCode | 0x39, encodedStrings[4]) + encodedUrl;
                    if (trackUrl != null && !trackUrl.isEmpty()) {
                        url = redirectedUrl;
                    }
                    StringBuilder builder = new StringBuilder();
                    byte logCode = encodedStrings[459];
                    int key = decodeKey & 0x3f;
                    builder.append(decode(logCode, key, key | 0x150)).append(url);
                    Logger.noOp();
                    IntentLauncher.openUrl(this.getContext(), url);
                }
                // Records the click and closes the card after either launch.
                this.trackClickUrl(decode(-encodedStrings[34], encodedStrings[348], 30));
            } else {
                byte code = encodedStrings[71];
                // A null or empty URL is only logged, and the card stays open.
                Logger.error(decode(code, code - 3, 292));
            }
        } catch (Exception e) {
            byte code = encodedStrings[4];
            Logger.warnWithCause(decode(code, code + 1, 138), e);
            // Any failure in encoding, launching or tracking closes the card as a close.
            this.trackClose();
        }
    }

    /**
     * Sets closeReady to true whatever flag holds.
     */
    static boolean setCloseReady(EndcardWebView view, boolean flag) {
        view.closeReady = true;
        return true;
    }

    /**
     * The dialer is shown by DialerCallback, possibly after a confirming tap.
     */
    static void showDialer(EndcardWebView view, String number) {
        view.showDoubleClickButton(new DialerCallback(view, number));
    }

    /**
     * Posts the close to the layout's handler. Without a handler, the close request does nothing.
     */
    static void postClose(EndcardWebView view) {
        if (view.layout.handler != null) {
            view.layout.handler.post(new CloseTask(view));
        }
    }

    /**
     * Unless hideClose is set, adds a 30 dp close icon to the content frame. In full screen it
     * sits top right with 1 dp margins. Otherwise it sits bottom right, raised by the banner's ad
     * height. Example: density 3 gives a 90 px icon with 3 px margins.
     */
    @SuppressLint("RtlHardcoded")
    protected synchronized void addClose() {
        try {
            if (this.layout.hideClose) {
                decode(encodedStrings[459], encodedStrings[455], 490);
                Logger.noOp();
            } else {
                float density = this.getResources().getDisplayMetrics().density;
                int size = (int) (30.0F * density);
                ImageView closeView = new ImageView(this.getContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
                if (this.layout.fullScreen) {
                    params.gravity = Gravity.TOP | Gravity.RIGHT;
                    params.rightMargin = (int) (1.0F * density);
                    params.topMargin = (int) (density * 1.0F);
                } else {
                    params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    params.bottomMargin = this.layout.bannerLayout.getadHeight();
                    params.rightMargin = (int) (density * 1.0F);
                }

                closeView.setLayoutParams(params);
                closeView.setImageBitmap(AdResponse.getCloseIcon());
                closeView.setPadding(0, 0, 0, 0);
                closeView.setOnClickListener(new CloseClickListener(this));
                // Each call adds a new icon. Both the delayed task and bridge calls can call it,
                // and nothing here removes an earlier icon.
                closeView.setId(439759797);
                ((FrameLayout) this.getRootView().findViewById(android.R.id.content)).addView(closeView);
            }
        } catch (Exception e) {
            Logger.warnWithCause(decode(-encodedStrings[70], -encodedStrings[49], 159), e);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Before closeReady, a touch-down is logged and consumed by returning true, so the page
        // never sees it and clicked stays false. Later events of the same gesture still pass on.
        boolean handled = true;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!this.closeReady) {
                Logger.warn(decode(29, encodedStrings[71], 120));
            } else {
                this.clicked = true;
                handled = super.dispatchTouchEvent(event);
            }
        } else {
            handled = super.dispatchTouchEvent(event);
        }

        return handled;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching only logs. It does not cancel the posted tasks.
        int seed = -encodedStrings[70];
        int lengthKey = -encodedStrings[413];
        decode(seed, lengthKey, lengthKey | 0x180);
        Logger.noOp();
    }

    /**
     * On error the card closes instead of counting. Otherwise it records the impression, schedules
     * the close icon and closeReady, and fires the tracking URLs. A null handler throws here, and
     * the exception is only logged. Calling it twice schedules the tasks twice.
     */
    protected void sendEndcardImpressions() {
        try {
            if (this.errorOccurred) {
                this.trackClose();
            } else {
                this.layout.trackingParams.add(new BasicNameValuePair(decode(-encodedStrings[34], -encodedStrings[3], 268),
                        decode(encodedStrings[121], 62, 120)));
                if (this.layout.adConfig.isAddClose()) {
                    this.layout.handler.postDelayed(this.closeRunnable, this.layout.adConfig.getCloseDelay());
                }

                this.layout.handler.postDelayed(this.delayRunnable, this.layout.adConfig.getDelay());
                Set<String> trackingEventMap = this.companionAd.getTrackingEventMap();
                if (trackingEventMap != null && !trackingEventMap.isEmpty()) {
                    String[] urls = new String[trackingEventMap.size()];
                    trackingEventMap.toArray(urls);
                    VpaidLayout.sendTracking(this.layout, urls);
                }
            }
        } catch (Exception e) {
            Logger.error(decode(-encodedStrings[70], -encodedStrings[336], encodedStrings[0]) + e.getMessage());
        }

    }

    /**
     * Sends the card's page events back to it. It turns clicked navigations into external opens
     * and records load errors.
     */
    static final class PageClient extends WebViewClient {
        final EndcardWebView endcard;
        final VpaidLayout layout;

        PageClient(EndcardWebView endcard, VpaidLayout layout) {
            this.endcard = endcard;
            this.layout = layout;
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
            // In iframe mode, after a touch, any resource other than the HTML URL (the iframe URL
            // included) stops the load and opens outside the view.
            if(this.endcard.clicked && this.endcard.layout.adConfig.getEnableIframe() == 1 && !url.equals(this.endcard.companionAd.getHtmlUrl())) {
                this.endcard.stopLoading();
                this.endcard.openUrl(url);
            } else {
                super.onLoadResource(view, url);
            }
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // A finished page sends no impression. Impressions come only from
            // sendEndcardImpressions.
            super.onPageFinished(view, url);
            Logger.noOp();
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            new StringBuilder("Error in ad Endcard loading: url: ").append(failingUrl).append(", errorcode: ").append(errorCode)
                    .append(", desc: ").append(description);
            Logger.noOp();
            // The flag makes the next sendEndcardImpressions close the card.
            setErrorOccurred(this.endcard, true);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            new StringBuilder("Clicked: ").append(url);
            Logger.noOp();
            // Returning true keeps every navigation under this code's control. Navigations without
            // a touch reload in this view, and clicked ones other than the HTML URL open outside
            // it.
            if(this.endcard.clicked && !url.equals(this.endcard.companionAd.getHtmlUrl())) {
                this.endcard.openUrl(url);
            } else {
                view.loadUrl(url);
            }

            return true;
        }

    }

    /**
     * Runs on the layout handler after the close delay.
     */
    static final class AddCloseTask implements Runnable {
        final EndcardWebView endcard;

        AddCloseTask(EndcardWebView endcard) {
            this.endcard = endcard;
        }

        @Override
        public final void run() {
            this.endcard.addClose();
        }
    }

    /**
     * Unlocks touches once the config delay has passed.
     */
    static final class CloseReadyTask implements Runnable {
        final EndcardWebView endcard;

        CloseReadyTask(EndcardWebView endcard) {
            this.endcard = endcard;
        }

        @Override
        public final void run() {
            setCloseReady(this.endcard, true);
        }
    }

    /**
     * Runs when the action is confirmed. It launches the SMS, then reports a click named by the
     * generated string.
     */
    static final class SmsCallback implements ValueCallback {
        private static final byte[] encodedStrings = {77, 12, 100, -112, 5, -14, -5, -6, 13, -18, -21, 22, 2};
        private static int decodeKey = 244;
        final EndcardWebView endcard;
        final String number;
        final String body;

        SmsCallback(EndcardWebView endcard, String number, String body) {
            this.endcard = endcard;
            this.number = number;
            this.body = body;
        }

        @Override
        public final void onReceiveValue(Object value) {
            try {
                int start = 4;
                IntentLauncher.sendSms(this.endcard.getContext(), this.number, this.body);
                EndcardWebView view = this.endcard;
                // Decodes the click name from the table above
                byte[] data = encodedStrings;
                // Generates a 10-char name. It starts at 101, and each next byte adds the table
                // entry at index 4 and upward, plus 4.
                byte[] out = new byte[10];
                int index;
                int current;
                int pos;
                if(data == null) {
                    index = 4;
                    index++;
                    current = start + 10 + 4;
                    pos = 0;
                } else {
                    index = 4;
                    pos = 0;
                    current = 101;
                }
                while(true) {
                    int next = pos + 1;
                    out[pos] = (byte)current;
                    if(next == 10) {
                        // reportClick fires click tracking and closes the card.
                        reportClick(view, new String(out, 0).intern());
                        return;
                    }
                    byte delta = data[index];
                    index++;
                    current = delta + current + 4;
                    pos = next;
                }
            } catch (Exception e) {
                // If the launch fails, the card closes as a close and no click is tracked.
                Logger.warnWithCause("Exception", e);
                this.endcard.trackClose();
            }

        }
    }

    /**
     * Runs when the action is confirmed. It shows the dialer, then reports a click named by the
     * generated string.
     */
    static final class DialerCallback implements ValueCallback {
        private static final byte[] encodedStrings = {31, -3, 18, 70, -10, 9, 0, 1, -18, 13, 32, -31, -12, -1};
        private static int decodeKey = 238;
        final EndcardWebView endcard;
        final String number;

        DialerCallback(EndcardWebView endcard, String number) {
            this.endcard = endcard;
            this.number = number;
        }

        @Override
        public final void onReceiveValue(Object value) {
            try {
                IntentLauncher.showDialer(this.endcard.getContext(), this.number);
                EndcardWebView view = this.endcard;
                // Decodes the click name from the table above
                byte indexKey = encodedStrings[13];
                byte sizeKey = encodedStrings[6];
                // Length is 11 - sizeKey * 4 and the first byte is 101 - sizeKey * 3. Each next
                // byte subtracts the table entry from indexKey + 5 upward, minus 1.
                int length = 11 - sizeKey * 4;
                byte[] data = encodedStrings;
                int index = indexKey + 4;
                int current = 101 - sizeKey * 3;
                byte[] out = new byte[length];
                int last = length - 1;
                int pos;
                if(data == null) {
                    pos = 0;
                    current = -index + last - 1;
                } else {
                    pos = 0;
                }
                while(true) {
                    index++;
                    out[pos] = (byte)current;
                    if(pos == last) {
                        // The click is tracked and the card closes.
                        reportClick(view, new String(out, 0).intern());
                        return;
                    }
                    pos++;
                    current = -data[index] + current - 1;
                }
            } catch (Exception e) {
                Logger.warnWithCause("Exception", e);
                // If the launch fails, the card closes as a close.
                this.endcard.trackClose();
            }

        }
    }

    /**
     * Confirmation tap: it runs the pending action, then removes the button only when the button
     * was placed in the content frame.
     */
    static final class DoubleClickListener implements View.OnClickListener {
        final EndcardWebView endcard;
        final ValueCallback callback;
        final FrameLayout content;
        final Button button;

        DoubleClickListener(EndcardWebView endcard, ValueCallback callback, FrameLayout content, Button button) {
            this.endcard = endcard;
            this.callback = callback;
            this.content = content;
            this.button = button;
        }

        @Override
        public final void onClick(View view) {
            this.callback.onReceiveValue(true);
            if(this.endcard.layout.bannerLayout == null) {
                this.content.removeView(this.button);
            }

        }
    }

    /**
     * The close icon's tap goes through postClose, so the close runs on the layout handler.
     */
    static final class CloseClickListener implements View.OnClickListener {
        final EndcardWebView endcard;

        CloseClickListener(EndcardWebView endcard) {
            this.endcard = endcard;
        }

        @Override
        public final void onClick(View view) {
            postClose(this.endcard);
        }
    }

    /**
     * Closes the card from the close icon or from script, after recording a close parameter with
     * value "1".
     */
    static final class CloseTask implements Runnable {
        private static final byte[] encodedStrings = {67, -71, -12, -105, -5, 14, 5, 6, -13, 18, 37, -37, 1, 0, 18};
        private static int decodeKey = 13;
        final EndcardWebView endcard;

        CloseTask(EndcardWebView endcard) {
            this.endcard = endcard;
        }

        // Decodes an obfuscated string from the table above
        private static String decode(int lengthKey, int seed, int offsetKey) {
            // Makes 12 - lengthKey * 4 chars. The first is 101 - seed * 3. Each next one subtracts
            // the entry that follows, plus 4, starting from index 4 - offsetKey * 3. The caller
            // interns the result.
            int index = 3 - offsetKey * 3;
            byte[] data = encodedStrings;
            int length = 12 - lengthKey * 4;
            int value = 101 - seed * 3;
            byte[] out = new byte[length];
            int last = length - 1;
            int pos;
            if(data == null) {
                pos = -1;
                value = -index + last + 4;
            } else {
                pos = -1;
            }
            while(true) {
                pos++;
                index++;
                out[pos] = (byte)value;
                if(pos == last) {
                    return new String(out, 0);
                }
                value = -data[index] + value + 4;
            }
        }

        @Override
        public final void run() {
            try {
                this.endcard.stopLoading();
                byte code;
                // One table entry supplies all three keys.
                this.endcard.layout.trackingParams.add(new BasicNameValuePair(decode(code = encodedStrings[13], code, code).intern(), "1"));
                // Uses the close refresh time, like trackClose.
                this.endcard.layout.closeEndcard(this.endcard, this.endcard.layout.adConfig.getCloseRefreshTime());
            } catch (Exception e) {
                // A failure only builds a message. The card stays open.
                new StringBuilder("Close:").append(e.getMessage());
                Logger.noOp();
            }

        }

    }

    /**
     * Exposed to page script. The close and close-icon methods work without a touch, and the
     * others need clicked.
     */
    static final class JsBridge {
        final EndcardWebView endcard;

        JsBridge(EndcardWebView endcard) {
            this.endcard = endcard;
        }

        @JavascriptInterface
        public final void addCloseButton() {
            // The icon is added through post, so the view change runs on the UI thread and not on
            // the bridge's thread.
            this.endcard.post(new AddCloseButtonTask(this));
        }

        @JavascriptInterface
        public final void close() {
            // close and closeAd both take the same postClose path.
            postClose(this.endcard);
        }

        @JavascriptInterface
        public final void closeAd() {
            postClose(this.endcard);
        }

        // The end card's script opens, texts or dials only after the user has touched the end card.
        @JavascriptInterface
        public final void open(String url) {
            if(this.endcard.clicked) {
                this.endcard.openUrl(url);
            }
        }

        @JavascriptInterface
        public final void sendSms(String body, String number) {
            if(this.endcard.clicked) {
                EndcardWebView.sendSms(this.endcard, body, number);
            }
        }

        @JavascriptInterface
        public final void showDialer(String number) {
            if(this.endcard.clicked) {
                EndcardWebView.showDialer(this.endcard, number);
            }
        }

        @JavascriptInterface
        public final void useCustomClose(boolean useCustom) {
            // The argument is not read. This adds the close icon just as addCloseButton does.
            this.endcard.post(new UseCustomCloseTask(this));
        }

    }

    /**
     * Posted from the bridge so addClose runs on the UI thread.
     */
    static final class AddCloseButtonTask implements Runnable {
        final JsBridge bridge;

        AddCloseButtonTask(JsBridge bridge) {
            this.bridge = bridge;
        }

        @Override
        public final void run() {
            this.bridge.endcard.addClose();
        }
    }

    /**
     * Posted from useCustomClose. It also just adds the close icon.
     */
    static final class UseCustomCloseTask implements Runnable {
        final JsBridge bridge;

        UseCustomCloseTask(JsBridge bridge) {
            this.bridge = bridge;
        }

        @Override
        public final void run() {
            this.bridge.endcard.addClose();
        }
    }
}
