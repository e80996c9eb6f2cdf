/*
 * Shows a full-screen web page of ads inside a dialog and forwards the user's choice to the
 * browser while reporting impression and click tracking addresses. handleAdResponse checks a JSON
 * ad response, stores the page address and tracking lists in static fields, then starts
 * AdActivity, whose dialog reads those fields. The dialog stays hidden until the WebView finishes
 * loading, then sends impressions once. The first link the page follows sends clicks once, opens
 * the link externally and closes both the dialog and the activity. Every text literal is rebuilt
 * at run time from encryptedTable by decryptString.
 */
package com.dravimex.ads;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as its own cancel and dismiss listener, so every way the dialog closes also
 * finishes the hosting AdActivity.
 */
final class AppWallDialog extends Dialog implements OnCancelListener, OnDismissListener {

    /**
     * Page address loaded by the constructor. It is written only by handleAdResponse, so that
     * method must run before a dialog is built.
     */
    private static String url;
    /**
     * Single impression address. It is sent on the first page finish and then set to null, so a
     * later page finish does not send it again.
     */
    static String impUrl;
    final AdActivity activity;
    final ProgressDialog loadingDialog;
    Object jsBridge = new Object() {
        @JavascriptInterface
        public final void triggerEvent(String event) {
            return;
        }

        @JavascriptInterface
        public final void closewin() {
            // dismiss failures are swallowed so that finish still runs and the activity is not
            // left open without its dialog.
            try {
                AppWallDialog.this.dismiss();
            } catch (Exception e) {
            }
            AppWallDialog.this.activity.finish();
        }

    };
    /**
     * Filled by handleAdResponse. clickUrls and clickUrl are used up in shouldOverrideUrlLoading,
     * impUrls in onPageFinished, and each is cleared after use.
     */
    static String clickUrls[];
    static String impUrls[];
    static String clickUrl;
    /**
     * Always masked before use; for example seed & 0x3F keeps the low six bits, a value from 0 to
     * 63.
     */
    private static int seed = 244;
    /**
     * Read by interpret as differences between neighbouring characters. Single entries are also
     * used directly as length and seed arguments throughout the class.
     */
    final static byte[] encryptedTable = {70, -78, -36, -59, -31, 4, 48, 24, -75, -12, 81, -84, 11, -14, -6, 10, -11, 11, -1, 54, 10, -82, 2, 5, 2, -20, 12, 67, -67, -5, -2, 66, -75, -13, 82, -75, -7, 76, -47, -22, -15, 3, 1, -1, -16, -3, 68, -38, -5, 78, -87, 1, 4, 74, -80, -9, 7, -2, -37, 66, -75, -7, 76, -86, 13, -16, -3, 82, -79, -4, 9, -3, 53, 12, -53, -20, -11, 8, -7, -7, 5, 69, -75, 0, -9, -3, -5, 11, -1, 40, -47, -2, 1, -5, 80, -75, -7, 76, -35, -49, -2, 23, -12, -13, -2, 74, -84, 11, -16, 1, -1, -1, -7, 12, 41, 24, -24, -3, 17, -21, -3, 0, -43, 1, 4, -10, 73, -68, -5, 2, -4, -14, -1, 76, -87, 1, 4, 74, -80, -9, 7, -2, -11, 1, 4, -10, 10, -5, -5, 2, -4, -14, -1, -36, 16, -2, -4, -16,
            -2, 1, 4, -36, -19, 9, 4, -8, -13, -7, 87, -84, 11, -3, 68, -69, 0, -15, 76, -80, -3, -7, 82, -68, -5, 67, -80, -9, 7, -2, 60, -49, -2, 23, -12, -13, -2, 74, -87, 1, 4, 74, -69, 0, -15, 76, -80, -3, -7, 82, -68, -5, 67, -80, -9, 7, -2, 60, -47, -2, 1, -5, 80, -75, -7, 76, -35, -49, -2, 23, -12, -13, -2, 74, -76, -11, 2, -1, 50, 24, -17, -2, -9, 20, -13, -2, 11, -12, -6, -5, -11, 1, 4, -10, 73, -68, -5, 2, -4, -14, -1, 76, -87, 1, 4, 74, -80, -9, 7, -2, -17, -2, -9, 20, -13, -2, 9, -5, -49, -2, -9, 20, -13, -2, 74, -82, 13, -19, 15, -14, -8, 81, -80, -9, 7, -2, -6, -5, 15, -5, -5, 2, -4, -14, -1, -38, -5, 12, -5, 2, -4, -14, -1, 76, -87, 1, 4, 74, -80, -9, 7, -2, -5, -18, -7, 7, 9, 6, -16, -2, 16, -8, 0, -49, -2, -9, 20, -13, -2, 74, -71, -15, -2, 1, -5, -11, 1, 4, -10, 10, -24, 1, 4, -49, -2, -9, 20, -13, -2, -6, -5, -7, 1, 4,};

    protected AppWallDialog(AdActivity context, ProgressDialog progressBar) {
        super(context);
        activity = context;
        loadingDialog = progressBar;

        // The context is required; its absence is reported with a message rebuilt from the table.
        if (null == context) {
            throw new NullPointerException(
                decryptString(AppWallDialog.seed & 0x3F, 156, 27));
        } else if ((null == AppWallDialog.url) && (AppWallDialog.url.isEmpty())) {
            throw new NullPointerException(
                decryptString(AppWallDialog.seed & 0x3F, 184, 26));
        }

        // No title and a transparent background, so only the margined web content is visible.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(
            new ColorDrawable(Color.TRANSPARENT));

        // The back key cancels and reaches onCancel; a touch outside the content does nothing.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        this.setOnCancelListener(this);
        this.setOnDismissListener(this);

        // A 7 dp margin converted to pixels and truncated. Density 2.0 gives 14 px, and density
        // 1.5 gives 10.5, which becomes 10.
        final int m =
            (int) (7.0F * this.activity.getResources().getDisplayMetrics().density);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(m, m, m, m);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL,
            RelativeLayout.TRUE);
        RelativeLayout containerView = new RelativeLayout(context);
        containerView.setLayoutParams(params);

        WebView webView = new WebView(context);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // The page needs JavaScript enabled to call closewin on jsBridge.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(AppWallDialog.this.jsBridge,
            decryptString(AppWallDialog.seed & 0x3F, 346, AppWallDialog.encryptedTable[23]));
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // The dialog is first shown here, after loading, so the loading dialog passed in
                // covers the wait. Because of the isShowing check, later page finishes do nothing.
                super.onPageFinished(view, url);
                try {
                    if (null != AppWallDialog.this.loadingDialog) {
                        AppWallDialog.this.loadingDialog
                            .dismiss();
                    }
                    if (!AppWallDialog.this.isShowing()) {
                        AppWallDialog.this.show();
                        // The single impression goes through the one-address path of sendUrls and
                        // is then nulled so it is reported once.
                        if (null != AppWallDialog.impUrl
                            && !AppWallDialog.impUrl.isEmpty()) {
                            AppWallDialog.this
                                .sendUrls(
                                    false,
                                    AppWallDialog.impUrl);
                            AppWallDialog.impUrl = null;
                        } else {
                            new StringBuilder(
                                decryptString(44, 42, AppWallDialog.encryptedTable[15]));

                            Logger.noOp();
                        }

                        // The impression list is sent in full on one background thread, then
                        // nulled.
                        if (null != AppWallDialog.impUrls
                            && AppWallDialog.impUrls.length > 0) {
                            AppWallDialog.this
                                .sendUrls(
                                    true,
                                    AppWallDialog.impUrls);
                            AppWallDialog.impUrls = null;
                        } else {
                            new StringBuilder(
                                decryptString(44, 298, AppWallDialog.encryptedTable[154]));

                            Logger.noOp();
                        }

                        // The ad listener hears onAdShowing only after the dialog is actually
                        // visible.
                        if (AdConfig.getAdListener() != null) {
                            AdConfig.getAdListener().onAdShowing();
                        }
                    }
                } catch (Exception e) {
                    // Any failure while showing closes both the dialog and the activity instead of
                    // leaving a hidden dialog.
                    try {
                        AppWallDialog.this.dismiss();
                    } catch (Exception e2) {
                    }
                    AppWallDialog.this.activity.finish();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // On a load error the dialog is never shown. The loading dialog is removed, the
                // error is logged and passed to the ad listener, and no tracking is sent.
                try {
                    if (null != AppWallDialog.this.loadingDialog) {
                        AppWallDialog.this.loadingDialog
                            .dismiss();
                    }
                    AppWallDialog.this.dismiss();
                    final String message =
                        "Error occurred while loading AppWall: code " + errorCode
                            + ", desc: "
                            + description;
                    Logger.error(message);
                    if (AdConfig.getAdListener() != null) {
                        AdConfig.getAdListener().onAdError(message);
                    }
                } catch (Throwable e) {
                    Logger.error(
                        "Error occurred while loading AppWall: code " + errorCode
                            + ", desc: "
                            + description);
                }
                // Runs after the try as well as after the catch, so the activity finishes even if
                // reporting the error throws.
                AppWallDialog.this.activity.finish();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any navigation started from the page is treated as a click: the address opens
                // outside the dialog and the ad closes.
                try {
                    new StringBuilder("SmartWall Url: " + url);
                    Logger.noOp();
                    // The application context is used because the activity is finished right
                    // afterwards.
                    IntentLauncher.openUrl(
                        AppWallDialog.this.activity
                            .getApplicationContext(), url);
                    // clickUrl is sent once through the single-address path and then nulled, which
                    // mirrors impUrl in onPageFinished.
                    if (null != AppWallDialog.clickUrl
                        && !AppWallDialog.clickUrl.isEmpty()) {
                        AppWallDialog.this
                            .sendUrls(
                                false,
                                AppWallDialog.clickUrl);
                        AppWallDialog.clickUrl = null;
                    } else {
                        new StringBuilder(
                            decryptString(-AppWallDialog.encryptedTable[321],
                                -AppWallDialog.encryptedTable[321] | 0xE1,
                                -AppWallDialog.encryptedTable[162]));

                        Logger.noOp();
                    }

                    // The whole click list is sent on one background thread and then cleared.
                    if (null != AppWallDialog.clickUrls
                        && AppWallDialog.clickUrls.length > 0) {
                        AppWallDialog.this
                            .sendUrls(
                                true,
                                AppWallDialog.clickUrls);
                        AppWallDialog.clickUrls = null;
                    } else {
                        new StringBuilder(
                            decryptString(AppWallDialog.encryptedTable[236], 117,
                                -AppWallDialog.encryptedTable[162]));

                        Logger.noOp();
                    }
                    try {
                        AppWallDialog.this.dismiss();
                    } catch (Exception e) {
                    }
                    AppWallDialog.this.activity.finish();
                    // Returning true stops the WebView from loading the address itself, since it
                    // has already been handed off.
                    return true;
                } catch (Exception e) {
                    // If any step above throws, false lets the WebView load the address in place,
                    // and the dialog stays open.
                    Logger.warnWithCause("error: " + url, e);
                }
                return false;
            }

        });
        // Scroll bars are hidden and overlaid so they take no layout width. The WebView fills the
        // width and wraps its height inside the centred container.
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings()
            .setLayoutAlgorithm(LayoutAlgorithm.NORMAL);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        containerView.addView(webView);
        setContentView(containerView);
        // Loading is the last step of the constructor. Showing the dialog, tracking and error
        // handling all follow from the WebViewClient callbacks above.
        webView.loadUrl(AppWallDialog.url);
    }

    /**
     * Builds len + 2 characters. The first is 117 minus seed, and each next one comes from the
     * table starting at index start + 5. For example, decryptString(x, 156, 27) reads the 28 table
     * bytes at indexes 161 to 188 and yields 29 characters.
     */
    private static String decryptString(int seed, int start, int len) {
        final int t = start + 5;
        int n = 0 + len + 2;
        seed = 117 - seed;
        return new String(interpret(AppWallDialog.encryptedTable, n, t, seed), 0)
            .intern();
    }

    // Each following character is the previous one minus the table byte minus 2.
    static byte[] interpret(byte[] data, int len, int seed, int start) {
        // Here seed is the table index and start is the first character value. The loop writes len
        // values and reads len - 1 bytes, because the break comes before the read.
        byte[] tmp = new byte[len];
        int i = -1;
        int action = start;
        if (data == null) {
            action = -(seed - 1) + (len - 1) - 2;
        }
        while (true) {
            // The cast keeps the low 8 bits. new String(bytes, 0) then makes each char from the
            // byte with a high byte of 0, so characters fall in 0 to 255.
            tmp[++i] = (byte) action;
            if (i == len - 1) {
                break;
            }
            action += (-2 - ((int) data[seed++]));
        }
        return tmp;
    }

    protected static void handleAdResponse(Context context,
                                           JSONObject response, final AdListenerProxy listenerProxy) {
        try {
            // A missing status becomes 0 and a missing message becomes "", so both fail the check
            // below.
            final int status =
                response
                    .isNull(decryptString(
                        AppWallDialog.encryptedTable[22], AppWallDialog.seed & 0x178,
                        AppWallDialog.encryptedTable[5])) ? 0 :
                    response
                        .getInt(decryptString(
                            AppWallDialog.encryptedTable[22], AppWallDialog.seed & 0x178,
                            AppWallDialog.encryptedTable[5]));
            final String statusMsg =
                response
                    .isNull(decryptString(
                        AppWallDialog.encryptedTable[77], 320, AppWallDialog.encryptedTable[23]))
                    ? ""
                    : response
                    .getString(decryptString(
                        AppWallDialog.encryptedTable[77],
                        320, AppWallDialog.encryptedTable[23]));

            // Only status 200 with the expected message goes on. Anything else is passed to
            // listenerProxy with the raw status and message, and no static field is changed.
            if ((status != 200)
                || (!statusMsg
                .equals(decryptString(34, AppWallDialog.seed & 0x39F,
                    AppWallDialog.encryptedTable[23])))) {
                listenerProxy.dispatchEvent(status, statusMsg);
                return;
            }

            // A missing page address throws JSONException before any other field is written, which
            // ends in noAdListener below.
            AppWallDialog.url =
                response
                    .getString(decryptString(
                        AppWallDialog.encryptedTable[83],
                        AppWallDialog.encryptedTable[83] | 0x9A, AppWallDialog.encryptedTable[42]));

            AppWallDialog.impUrls =
                AdPrefs
                    .getStringArray(
                        decryptString(AppWallDialog.encryptedTable[26],
                            289,
                            AppWallDialog.encryptedTable[77]),
                        response);

            AppWallDialog.clickUrls =
                AdPrefs
                    .getStringArray(
                        decryptString(
                            -AppWallDialog.encryptedTable[321],
                            137,
                            AppWallDialog.encryptedTable[15]),
                        response);

            // Missing single addresses become "". The dialog treats "" like null, so nothing is
            // sent for them.
            AppWallDialog.impUrl =
                response
                    .isNull(decryptString(
                        AppWallDialog.encryptedTable[26], 352,
                        AppWallDialog.encryptedTable[5])) ? ""
                    : response.getString(decryptString(
                    AppWallDialog.encryptedTable[26], 352,
                    AppWallDialog.encryptedTable[5]));

            AppWallDialog.clickUrl =
                response
                    .isNull(decryptString(
                        -AppWallDialog.encryptedTable[321],
                        -AppWallDialog.encryptedTable[321] | 0x140,
                        AppWallDialog.encryptedTable[56])) ? ""
                    : response
                    .getString(decryptString(
                        -AppWallDialog.encryptedTable[321],
                        -AppWallDialog.encryptedTable[321] | 0x140,
                        AppWallDialog.encryptedTable[56]));

            // AdActivity starts only with a non-empty address. NEW_TASK lets a non-Activity
            // context start it, CLEAR_TOP removes activities above an existing instance in its
            // task, and the activity is left out of recents.
            if (null != AppWallDialog.url && !AppWallDialog.url.isEmpty()) {
                // The next ad call time is recorded as soon as an ad is accepted, before the
                // launch is attempted.
                AdCache.setNextAdCallTime(context);
                Intent i = new Intent(context, AdActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                i.setAction(decryptString(
                    AppWallDialog.encryptedTable[241],
                    263, AppWallDialog.encryptedTable[56]));

                i.putExtra(decryptString(
                    AppWallDialog.encryptedTable[241],
                    315, AppWallDialog.encryptedTable[5]),
                    decryptString(AppWallDialog.seed & 0x3F,
                        111, AppWallDialog.encryptedTable[83]));
                try {
                    context.startActivity(i);
                } catch (ActivityNotFoundException are) {
                    Logger.error(AdActivity.class.getSimpleName()
                        + decryptString(85,
                        AppWallDialog.encryptedTable[41],
                        -AppWallDialog.encryptedTable[47]));
                }
            }
        } catch (JSONException je) {
            // Only JSON errors tell listenerProxy there is no ad. Other exceptions are only
            // logged.
            Logger.errorWithCause(
                decryptString(AppWallDialog.encryptedTable[6],
                    211,
                    AppWallDialog.encryptedTable[119] * (-1)), je);
            listenerProxy.noAdListener();
            return;
        } catch (Exception e) {
            Logger.errorWithCause(
                decryptString(
                    AppWallDialog.encryptedTable[6],
                    85,
                    AppWallDialog.encryptedTable[7] + 1),
                e);
        }
    }

    /**
     * synchronized on the dialog, so two calls from the same dialog never overlap; the fetch
     * threads they start run on their own.
     */
    private synchronized void sendUrls(boolean async, final String... urls) {
        try {
            // In test mode nothing is fetched, but callers still null their fields afterwards, so
            // those addresses are dropped.
            if (AdConfig.isTestMode()) {
                Logger.info(decryptString(AppWallDialog.seed & 0x3F,
                    AppWallDialog.encryptedTable[72], -AppWallDialog.encryptedTable[4]));
                return;
            }
            if ((urls == null) || (urls.length == 0)) {
                Logger.info(decryptString(AppWallDialog.seed & 0x3F, 271,
                    AppWallDialog.encryptedTable[118]));
                return;
            }
            new StringBuilder(
                decryptString(AppWallDialog.seed & 0x28, AppWallDialog.encryptedTable[18],
                    AppWallDialog.encryptedTable[41])
                    + urls.toString());
            Logger.noOp();

            // In async mode every address goes to a single UrlFetcher on one new thread.
            if (async) {
                final UrlFetcher fetcher = new UrlFetcher(
                    AdPrefs.getContext(), urls);
                final Thread t = new Thread(fetcher,
                    decryptString(
                        AppWallDialog.encryptedTable[241],
                        233, AppWallDialog.encryptedTable[70]));
                t.start();
            } else {
                // The single-address path fetches only urls[0] and ignores any others. It still
                // runs on a new thread named "appwall_imp", and the callback only logs the result.
                final LoadCallback callback = new LoadCallback() {

                    @Override
                    public void execute() {
                        final UrlFetcher fetcher =
                            new UrlFetcher(
                                AdPrefs
                                    .getContext(),
                                urls[0],
                                this);
                        final Thread t =
                            new Thread(
                                fetcher,
                                "appwall_imp");
                        t.start();
                    }

                    @Override
                    public void onResult(Object obj) {
                        Logger.info("Appwall Result: "
                            + obj);
                    }

                };
                // ActivityHelper.prepare runs with the activity before the fetch thread starts.
                ActivityHelper.prepare(activity);
                callback.execute();
            }
        } catch (Exception e) {
            // Failures while starting a send are logged as warnings and never reach the WebView
            // callbacks that called this method.
            Logger.warnWithCause(
                decryptString(AppWallDialog.seed & 0x3F, 326,
                    AppWallDialog.encryptedTable[12]), e);
        }
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling from the back key ends the ad the same way closewin does: dismiss first, then
        // finish.
        try {
            AppWallDialog.this.dismiss();
        } catch (Exception e) {
        }
        activity.finish();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Also runs after the dismiss calls elsewhere in this class, so every close path finishes
        // the activity.
        try {
            AppWallDialog.this.dismiss();
        } catch (Exception e) {
        }
        activity.finish();
    }

}
