/*
 * Exercises the ad library's entry points against the ad server process: the EULA dialog and its
 * per-key acceptance, the SDK switch, and smartwall, video, 360-banner, push and icon ads. Each
 * test writes the JSON answer for one ad type and calls Main on a bare activity. It then checks
 * the started intent, view, notification or shortcut, and counts requests in the server's log.
 * Time-based rules such as next call time and cache expiry are tested with passTime, which shifts
 * every stored long back instead of waiting.
 */
package com.dravimex.ads;

import static com.dravimex.ads.AdServerStub.passTime;
import static com.dravimex.ads.AdServerStub.settle;
import static com.dravimex.ads.AdServerStub.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrofen.visurv.VISurvActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private static AdServerStub server;
    /**
     * JUnit makes a new instance per test, so this list starts empty each time; the listener set
     * in reset appends onAdError messages to it.
     */
    private final List<String> errors = new ArrayList<>();
    private Context app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AdServerStub();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        server.prepare(app);
        AdConfig.setCachingEnabled(true);
        // Set anew before each test so errors go to this test's list, not to an earlier
        // instance's.
        AdConfig.setAdListener(new AdListener() {
            @Override
            public void onAdShowing() {
            }

            @Override
            public void onAdError(String message) {
                errors.add(message);
            }
        });
    }

    /**
     * Puts the VAST text under "vast"; with "" the ad's InLine element is empty.
     */
    static String videoAnswer(String vastBody) throws Exception {
        return new JSONObject().put("vast", "<VAST version='3.0'><Ad><InLine>" + vastBody + "</InLine></Ad></VAST>").toString();
    }

    private Main acceptedMain(Activity activity) {
        // Records the EULA as accepted for the current key before Main is built, so requests go
        // out without the dialog; after this call canShowEula returns false.
        AdCache.setOptinDialogPref(app);
        return new Main(activity);
    }

    private Activity plainActivity() {
        // A bare activity, unlike the main one, which requests five ad types by itself once the
        // EULA is accepted.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void eulaIsOfferedOnceAndAcceptingStartsEveryAd() throws Exception {
        // No acceptance is recorded here, so launching the main activity shows the dialog and
        // sends nothing until it is answered.
        Robolectric.buildActivity(VISurvActivity.class).setup();
        settle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AdConfig.EulaLanguage.ENGLISH.getText(), shadowOf(eula).getMessage().toString());
        assertTrue(server.log.isEmpty());

        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting starts one request per type, each carrying the configured key.
        for (String type : new String[] {"smartwall", "360banner", "push", "icon", "inappad"}) {
            server.awaitRequest("GET /" + type + "?apikey=YOUR_API_KEY");
        }
        assertTrue(AdCache.isEulaAccepted(app));
    }

    @Test
    public void eulaIsAskedAgainForANewKeyAndNeverWhenRestricted() {
        AdCache.setOptinDialogPref(app);
        assertFalse(AdCache.canShowEula(app));
        // Acceptance belongs to a key: a new key makes the dialog showable again and the EULA not
        // accepted.
        AdConfig.setApiKey("ANOTHER_KEY");
        assertTrue(AdCache.canShowEula(app));
        assertFalse(AdCache.isEulaAccepted(app));
        // A restricted user is never offered the dialog, even with no acceptance recorded for the
        // key.
        AdPrefs.setRestricted(true);
        assertFalse(AdCache.canShowEula(app));
    }

    @Test
    public void sdkSwitchedOffAsksForNothing() throws Exception {
        AdCache.setOptinDialogPref(app);
        // Building Main leaves the SDK enabled; switching it off afterwards stops the next launch
        // from requesting or showing anything.
        new Main(plainActivity());
        assertTrue(AdCache.isSDKEnabled(app));
        AdCache.enableSDK(app, false);
        Robolectric.buildActivity(VISurvActivity.class).setup();
        settle();
        assertTrue(server.log.isEmpty());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void cachedSmartwallIsShownWithoutAskingAndAnExpiredOneIsAskedAgain() throws Exception {
        server.answer("smartwall.json", videoAnswer(""));
        Activity activity = plainActivity();
        Main main = acceptedMain(activity);
        main.startInterstitialAd(AdConfig.AdType.smartwall);
        until(() -> shadowOf(activity).getNextStartedActivity() != null);
        // Shifting stored times back 11 s gets past the next call time. The call is then served
        // from the cache: AdActivity starts with still one request.
        passTime(app, 11000);
        main.startInterstitialAd(AdConfig.AdType.smartwall);
        assertEquals(AdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, server.count("GET /smartwall"));

        // Another 2 h back, about 2 h 11 s in all since the fetch, the cached answer has expired
        // and a second request is sent.
        passTime(app, 2 * 3600 * 1000L);
        main.startInterstitialAd(AdConfig.AdType.smartwall);
        until(() -> server.count("GET /smartwall") == 2);
    }

    @Test
    public void nextCallTimeHoldsBackASecondRequest() throws Exception {
        // An empty JSON object is reported as an error, yet the next call time still holds back a
        // repeat.
        server.answer("smartwall.json", "{}");
        Main main = acceptedMain(plainActivity());
        main.startInterstitialAd(AdConfig.AdType.smartwall);
        until(() -> errors.size() == 1);
        // Asked again at once, no request goes out; settle gives any request time to show in the
        // log.
        main.startInterstitialAd(AdConfig.AdType.smartwall);
        settle();
        assertEquals(1, server.count("GET /smartwall"));
        // Moving stored times back 11 s lets the next call through.
        passTime(app, 11000);
        main.startInterstitialAd(AdConfig.AdType.smartwall);
        until(() -> server.count("GET /smartwall") == 2);
    }

    @Test
    public void refusedAndFailedAnswersReachTheListener() throws Exception {
        server.answer("smartwall.json", "{}");
        Main main = acceptedMain(plainActivity());
        main.startInterstitialAd(AdConfig.AdType.smartwall);
        until(() -> errors.size() == 1);
        // Port 1 on the loopback address is expected to refuse the connection. Reset's prepare
        // points the app back at the server for the next test.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("adserver", "http://127.0.0.1:1/").commit();
        // Video is asked for rather than smartwall, since an immediate second smartwall call would
        // be held back by its next call time, as the test above shows.
        main.startInterstitialAd(AdConfig.AdType.video);
        until(() -> errors.size() == 2);
    }

    @Test
    public void videoInterstitialPlaysFullScreenFromTheCache() throws Exception {
        server.answer("video.json", videoAnswer(""));
        Activity activity = plainActivity();
        Main main = acceptedMain(activity);
        main.startInterstitialAd(AdConfig.AdType.video);
        // peek waits without consuming, so getNext below still returns the intent to build
        // AdActivity with.
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertNotNull(main.getVideoAdJson()[0]);
        AdActivity adActivity = Robolectric.buildActivity(AdActivity.class, shown).setup().get();
        VpaidLayout layout = (VpaidLayout) ((ViewGroup) adActivity.findViewById(android.R.id.content)).getChildAt(0);
        // Built from that intent, AdActivity shows the ad in a full-screen VpaidLayout.
        assertTrue(layout.fullScreen);

        // A second call right away starts another activity from the cache, with no second request.
        main.startInterstitialAd(AdConfig.AdType.video);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, server.count("GET /video"));
    }

    @Test
    public void banner360ShowsAtItsPlacementOnceAndIsRemoved() throws Exception {
        server.answer("360banner.json", "{\"title\":\"Spring sale\",\"url\":\"" + server.base + "shop\",\"placement\":\"top\"}");
        Activity activity = plainActivity();
        Main main = acceptedMain(activity);
        main.start360BannerAd(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        until(() -> content.getChildCount() == 1);
        TextView banner = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals("Spring sale", banner.getText().toString());
        // placement "top" becomes ALIGN_PARENT_TOP set to RelativeLayout.TRUE.
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        banner.performClick();
        assertEquals(server.base + "shop", shadowOf(activity).getNextStartedActivity().getDataString());

        // A second start while the banner is shown sends no new request; remove takes the banner
        // out again.
        main.start360BannerAd(activity);
        settle();
        assertEquals(1, server.count("GET /360banner"));
        main.remove360BannerAd(activity);
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void pushAdPostsANotificationThatOpensTheLink() throws Exception {
        server.answer("push.json", "{\"title\":\"New\",\"text\":\"Try it\",\"url\":\"" + server.base + "shop\"}");
        acceptedMain(plainActivity()).startPushAd();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        until(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New", shadowOf(notification).getContentTitle().toString());
        Intent link = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(server.base + "shop", link.getDataString());
    }

    @Test
    public void iconAdPinsAShortcutThatOpensTheLink() throws Exception {
        // A real PNG, so the shortcut icon can be decoded; the library is expected to fetch it
        // exactly once.
        Files.copy(Paths.get("res/drawable/visurv.png"), new File(server.answers, "icon.png").toPath());
        server.answer("icon.json", "{\"name\":\"Shop\",\"icon\":\"" + server.base + "icon.png\",\"url\":\"" + server.base + "shop\"}");
        acceptedMain(plainActivity()).startIconAd();
        ShortcutManager manager = app.getSystemService(ShortcutManager.class);
        until(() -> manager.getPinnedShortcuts().size() == 1);
        ShortcutInfo shortcut = manager.getPinnedShortcuts().get(0);
        assertEquals("Shop", shortcut.getShortLabel().toString());
        assertEquals(server.base + "shop", shortcut.getIntent().getDataString());
        assertEquals(1, server.count("GET /icon.png"));
    }
}
