/*
 * The app's ad manager. Each public ad call goes through whenOptedIn, which runs it at once once
 * the EULA is accepted, or queues it behind a single shared consent dialog. request builds the
 * server URL from AdConfig and Url, fetches it on a new thread and hands the parsed JSON to a
 * callback on the main thread. Interstitial answers are stored through the inherited AdCache
 * methods and then shown by parseAdJson, in AdActivity or the app wall. Banner, push and icon
 * answers become an overlay view, a notification and a pinned shortcut.
 */
package com.dravimex.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad manager that the app creates: asks the ad server for smartwall, video, 360 banner, push
 * and icon ads once the user has accepted the EULA, keeping its state in AdCache.
 */
public final class Main extends AdCache {
    /**
     * Static, so calls from every Main instance and from AdView wait behind the same dialog;
     * either button clears it.
     */
    static final List<Runnable> waitingForOptin = new ArrayList<>();
    private final Activity activity;
    private View banner360;

    public Main(Activity activity) {
        super(activity);
        this.activity = activity;
        // The application context is stored rather than the Activity, so the shared state does not
        // hold on to the Activity.
        AdPrefs.setContext(activity.getApplicationContext());
        // Must run before any request: while no Url instance exists, getSetting returns the
        // default, and request would build a URL with an empty server address.
        Url.getInstance(activity);
        enableSDK(activity);
    }

    /**
     * Runs an ad call now when the SDK is on and the EULA accepted. Otherwise, where the EULA may
     * be shown, it is offered once at a time, and the call runs when the user accepts it.
     */
    static void whenOptedIn(final Activity activity, Runnable call) {
        if (!isSDKEnabled(activity)) {
            // A disabled SDK drops the call with only this log line; the app's listener hears
            // nothing.
            Logger.warn("SDK disabled: no ad asked for");
            return;
        }
        if (isEulaAccepted(activity)) {
            call.run();
            return;
        }
        if (!canShowEula(activity)) {
            return;
        }
        // The call is queued before the showing check, so a second call that arrives while the
        // dialog is open still runs on Accept.
        waitingForOptin.add(call);
        if (isEulaShowing()) {
            return;
        }
        // Set before show() so that calls arriving while the dialog is up only join the queue.
        setEulaShowing(true);
        new AlertDialog.Builder(activity)
                .setTitle("Ads")
                .setMessage(AdConfig.getEulaLanguage().getText())
                .setCancelable(false)
                .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setEulaShowing(false);
                        setOptinDialogPref(activity);
                        // The list is copied and cleared before the calls run, so a queued call
                        // that calls whenOptedIn again cannot change the list being iterated.
                        List<Runnable> calls = new ArrayList<>(waitingForOptin);
                        waitingForOptin.clear();
                        for (Runnable waiting : calls) {
                            waiting.run();
                        }
                    }
                })
                .setNegativeButton("Decline", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setEulaShowing(false);
                        // Declined calls are dropped, not retried; the next ad call offers the
                        // dialog again if canShowEula allows it.
                        waitingForOptin.clear();
                    }
                })
                .show();
    }

    /**
     * Asks the ad server, at the address Url holds, for an ad of the type, and hands an answer
     * that is an ad to onAnswer on the main thread; no answer, or none that parses, reaches the
     * app's listener.
     */
    static void request(Context context, String type, final LoadCallback onAnswer) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final AdListenerProxy proxy = new AdListenerProxy();
        // Example: with a server address ending in "/ads/", type "video", key "a b", app 7 and
        // placement 3 the URL ends in
        // "/ads/video?apikey=a%20b&appid=7&placementid=3&testmode=false"; the stored address must
        // end with the path separator because the type is appended directly.
        String url = Url.getSetting(Url.UrlKey.adserver, "") + type + "?apikey=" + Uri.encode(AdConfig.getApiKey())
                + "&appid=" + AdConfig.getAppId() + "&placementid=" + AdConfig.getPlacementId()
                + "&testmode=" + AdConfig.isTestMode();
        // UrlFetcher calls back on this new thread, and the handler moves the result to the main
        // thread, where views and the listener are used.
        new Thread(new UrlFetcher(context, url, new OnAnswer() {
            @Override
            public void onResult(final Object result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String body = (String) result;
                        // Null means the fetch threw, which includes any HTTP status of 400 or
                        // more.
                        if (body == null) {
                            proxy.dispatchEvent(0, "Ad request failed");
                            return;
                        }
                        try {
                            JSONObject answer = new JSONObject(body);
                            // Every answer that parses updates the shared restricted flag, whether
                            // or not it holds an ad.
                            AdPrefs.setRestricted(answer.optBoolean("restricted", false));
                            onAnswer.onResult(answer);
                        } catch (JSONException e) {
                            // A body that is not JSON, such as the empty string from a 204, counts
                            // as "no ad available".
                            proxy.noAdListener();
                        }
                    }
                });
            }
        }), "ad_request").start();
    }

    /** Asks for an ad of the type once the user has opted in. */
    static void requestWhenOptedIn(final Activity activity, final String type, final LoadCallback onAnswer) {
        whenOptedIn(activity, new Runnable() {
            @Override
            public void run() {
                request(activity, type, onAnswer);
            }
        });
    }

    /** A callback that is only handed an answer. */
    abstract static class OnAnswer implements LoadCallback {
        @Override
        public void execute() {
        }
    }

    @Override
    public void startInterstitialAd(final AdConfig.AdType adtype) {
        whenOptedIn(activity, new Runnable() {
            @Override
            public void run() {
                // A stored answer is shown without a network call and without the pacing check.
                if (isAdAvailable(adtype)) {
                    showCachedAd(adtype);
                    return;
                }
                boolean video = adtype == AdConfig.AdType.video;
                long nextCall = video ? getNextVideoAdCallTime(activity) : getNextAdCallTime(activity);
                // Pacing: a call before the stored time is dropped with only an info log and no
                // listener event.
                if (System.currentTimeMillis() < nextCall) {
                    Logger.info("Next " + adtype + " ad call not yet due");
                    return;
                }
                // The next-call time moves forward before the request, so a failed request still
                // uses up its slot.
                if (video) {
                    setNextVideoAdCall();
                } else {
                    setNextAdCallTime(activity);
                }
                request(activity, adtype.name(), new OnAnswer() {
                    @Override
                    public void onResult(Object result) {
                        JSONObject answer = (JSONObject) result;
                        if (video) {
                            // Video answers are stored together with their VAST string; other
                            // answers are stored under their type and the smartwall flag is set,
                            // which showCachedAd checks.
                            saveVideoJson(answer.toString(), answer.optString("vast", null));
                        } else {
                            saveJson(adtype, answer.toString());
                            setSmartWallAd(true);
                        }
                        // The answer is shown at once from its string form, the same path that
                        // showCachedAd takes later.
                        parseAdJson(answer.toString());
                    }
                });
            }
        });
    }

    @Override
    public void showCachedAd(AdConfig.AdType adtype) {
        if (!isAdAvailable(adtype)) {
            return;
        }
        if (adtype == AdConfig.AdType.video) {
            parseAdJson(getVideoAdJson()[0]);
        } else if (isSmartwallAd()) {
            parseAdJson(getJson(adtype));
        }
    }

    /**
     * A VAST answer plays full screen in AdActivity; any other goes unchanged to the app wall, and
     * is no longer kept if that refuses it.
     */
    @Override
    protected void parseAdJson(final String str) {
        try {
            JSONObject answer = new JSONObject(str);
            // Only whether the vast key is present decides the route, not its value.
            if (answer.has("vast")) {
                Intent intent = new Intent(activity, AdActivity.class);
                // The whole answer travels as a string extra and is parsed again in AdActivity.
                intent.putExtra(AdActivity.EXTRA_VIDEO, str);
                activity.startActivity(intent);
            } else {
                AppWallDialog.handleAdResponse(activity, answer, new AdListenerProxy() {
                    @Override
                    void dispatchEvent(int status, String message) {
                        // A refusal first removes the stored copy, so showCachedAd will not offer
                        // the same answer again.
                        forget(str);
                        super.dispatchEvent(status, message);
                    }
                });
            }
        } catch (JSONException e) {
            new AdListenerProxy().noAdListener();
        }
    }

    private void forget(String refused) {
        // The exact-string match works because startInterstitialAd stores and shows the same
        // toString() result.
        if (refused.equals(getJson(AdConfig.AdType.smartwall))) {
            deleteJson(AdConfig.AdType.smartwall);
            setSmartWallAd(false);
        }
        if (refused.equals(getVideoAdJson()[0])) {
            deleteVideoJson();
        }
    }

    @Override
    public void start360BannerAd(final Activity bannerActivity) {
        whenOptedIn(bannerActivity, new Runnable() {
            @Override
            public void run() {
                // Banner pacing uses the inherited next-call time; a call before it is dropped
                // without a log or an event.
                if (System.currentTimeMillis() < getNext360AdCallTime()) {
                    return;
                }
                setNext360AdCallTime();
                request(bannerActivity, "360banner", new OnAnswer() {
                    @Override
                    public void onResult(Object result) {
                        show360Banner(bannerActivity, (JSONObject) result);
                    }
                });
            }
        });
    }

    private void show360Banner(final Activity bannerActivity, final JSONObject answer) {
        // Any earlier banner is removed first, so this instance shows at most one overlay.
        remove360BannerAd(bannerActivity);
        float density = bannerActivity.getResources().getDisplayMetrics().density;
        TextView banner = new TextView(bannerActivity);
        banner.setText(answer.optString("title"));
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(0xFF37474F);
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentLauncher.openUrl(bannerActivity, answer.optString("url"));
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density));
        // Any placement other than "top", including a missing one, puts the banner at the bottom.
        params.addRule("top".equals(answer.optString("placement")) ? PLACEMENT_TOP : PLACEMENT_BOTTOM);
        // The overlay fills the activity's content view, so the banner floats over the app's own
        // layout instead of moving it.
        RelativeLayout overlay = new RelativeLayout(bannerActivity);
        overlay.addView(banner, params);
        ((ViewGroup) bannerActivity.findViewById(android.R.id.content)).addView(overlay,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Kept so that remove360BannerAd can detach the overlay later.
        banner360 = overlay;
        AdListener listener = AdConfig.getAdListener();
        if (listener != null) {
            listener.onAdShowing();
        }
    }

    @Override
    public void remove360BannerAd(Activity bannerActivity) {
        // Does nothing when no banner is shown or the overlay has already been detached.
        if (banner360 != null && banner360.getParent() != null) {
            ((ViewGroup) banner360.getParent()).removeView(banner360);
        }
        banner360 = null;
    }

    @Override
    public void startPushAd() {
        requestWhenOptedIn(activity, "push", new OnAnswer() {
            @Override
            public void onResult(Object result) {
                JSONObject answer = (JSONObject) result;
                NotificationManager manager = activity.getSystemService(NotificationManager.class);
                // Android allows the existing "ads" channel to be created again, so this can run
                // for every push answer.
                manager.createNotificationChannel(new NotificationChannel("ads", "Ads", NotificationManager.IMPORTANCE_DEFAULT));
                Notification notification = new Notification.Builder(activity, "ads")
                        .setSmallIcon(activity.getApplicationInfo().icon)
                        .setContentTitle(answer.optString("title"))
                        .setContentText(answer.optString("text"))
                        .setContentIntent(linkIntent(answer.optString("url")))
                        .setAutoCancel(true)
                        .build();
                // The notification id comes from the URL's hashCode, so a second push with the
                // same link replaces the first instead of adding another.
                manager.notify(answer.optString("url").hashCode(), notification);
            }
        });
    }

    private PendingIntent linkIntent(String url) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android releases; different URLs
        // give separate PendingIntents because the data URI is part of their identity.
        return PendingIntent.getActivity(activity, 0, link, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void startIconAd() {
        requestWhenOptedIn(activity, "icon", new OnAnswer() {
            @Override
            public void onResult(Object result) {
                final JSONObject answer = (JSONObject) result;
                // The download runs even when the icon URL is empty; the failure then gives null,
                // and addShortcut falls back to the app icon.
                new ImageDownloadTask(answer.optString("icon"), new OnAnswer() {
                    @Override
                    public void onResult(Object image) {
                        addShortcut(answer, (Bitmap) image);
                    }
                }).execute();
            }
        });
    }

    /** Pins a home-screen shortcut that opens the ad's link, with its icon, or the app's. */
    private void addShortcut(JSONObject answer, Bitmap image) {
        String url = answer.optString("url");
        // The shortcut id is derived from the URL, so the same link gets the same id each time.
        ShortcutInfo shortcut = new ShortcutInfo.Builder(activity, "ad_" + url.hashCode())
                .setShortLabel(answer.optString("name"))
                .setIcon(image != null ? Icon.createWithBitmap(image) : Icon.createWithResource(activity, activity.getApplicationInfo().icon))
                .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                .build();
        ShortcutManager manager = activity.getSystemService(ShortcutManager.class);
        // On launchers without pin support the shortcut is dropped without notice.
        if (manager.isRequestPinShortcutSupported()) {
            manager.requestPinShortcut(shortcut, null);
        }
    }
}
