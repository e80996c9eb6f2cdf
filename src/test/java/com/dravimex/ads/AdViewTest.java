/*
 * Launches the main activity under Robolectric against the ad server process and checks the banner
 * ad end to end. play writes an inappad.json answer holding a VAST document built here and waits
 * for the banner's VpaidLayout in myAdView. It then reports the video as prepared by hand, and
 * each test goes on to drive seeks, completion and touches. Every URL in the VAST is base plus a
 * path, so each hit appears in the server's log as "GET /path", and the tests wait for those
 * lines.
 */
package com.dravimex.ads;

import static com.dravimex.ads.AdServerStub.advance;
import static com.dravimex.ads.AdServerStub.settle;
import static com.dravimex.ads.AdServerStub.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.fenrofen.visurv.R;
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
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    private static AdServerStub server;
    private VISurvActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AdServerStub();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void reset() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // prepare clears answers and log, points the app at the server and resets the ad library's
        // static state. setOptinDialogPref then records the EULA as accepted, so the banner is
        // requested without a dialog.
        server.prepare(app);
        AdCache.setOptinDialogPref(app);
        // Every VAST below names these two files as its media file and its image resources. clear
        // deletes them, so the last test writes the video again after clearing.
        server.answer("video.mp4", "not really a video");
        // A real PNG from the app's resources, so the icon can be decoded; the first test waits
        // for iconView to get a drawable.
        Files.copy(Paths.get("res/drawable/visurv.png"), new File(server.answers, "icon.png").toPath());
    }

    /**
     * The icon string goes into the Linear creative. The endcard string goes after the first
     * Companion, which the tests find as a ContentBarView. An empty string leaves either part out.
     */
    private String vast(String icon, String endcard) {
        String b = server.base;
        return "<VAST version='3.0'><Ad><InLine><Impression>" + b + "impression</Impression><Creatives><Creative><Linear>"
                + "<TrackingEvents><Tracking event='start'>" + b + "start</Tracking>"
                + "<Tracking event='firstQuartile'>" + b + "firstQuartile</Tracking><Tracking event='midpoint'>" + b + "midpoint</Tracking>"
                + "<Tracking event='thirdQuartile'>" + b + "thirdQuartile</Tracking><Tracking event='complete'>" + b + "complete</Tracking></TrackingEvents>"
                + "<VideoClicks><ClickThrough>" + b + "landing</ClickThrough><ClickTracking>" + b + "click</ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile type='video/mp4'>" + b + "video.mp4</MediaFile></MediaFiles>" + icon
                + "</Linear></Creative><Creative><CompanionAds><Companion><StaticResource>" + b + "icon.png</StaticResource>"
                + "<CompanionClickThrough>" + b + "bar</CompanionClickThrough><TrackingEvents><Tracking event='creativeView'>" + b
                + "barView</Tracking></TrackingEvents></Companion>" + endcard + "</CompanionAds></Creative></Creatives></InLine></Ad></VAST>";
    }

    /**
     * offset is spliced in as raw attribute text, so it needs its leading space, as in "
     * offset='00:00:05'". An empty string gives an icon with no offset, which the click test sees
     * shown without seeking. The 3 s duration is what the first test's advance(3000) waits out.
     */
    private String icon(String offset) {
        String b = server.base;
        return "<Icons><Icon" + offset + " duration='00:00:03'><StaticResource>" + b + "icon.png</StaticResource><IconClicks>"
                + "<IconClickThrough>" + b + "iconLanding</IconClickThrough><IconClickTracking>" + b + "iconClick</IconClickTracking>"
                + "</IconClicks><IconViewTracking>" + b + "iconView</IconViewTracking></Icon></Icons>";
    }

    private static final String ENDCARD = "<Companion><StaticResource>%sicon.png</StaticResource>"
            + "<CompanionClickThrough>%sendcard</CompanionClickThrough></Companion>";

    /** Starts the app with this answer for its banner, and plays the video as a device would. */
    private VpaidLayout play(String vast) throws Exception {
        // closeDelay 2000 and the refresh times of 5 match the first test. That test advances 2000
        // ms before the close view appears and 5000 ms before a second GET /inappad.
        server.answer("inappad.json", new JSONObject().put("vast", vast).put("closeDelay", 2000).put("closeRefreshTime", 5)
                .put("clickRefreshTime", 5).toString());
        activity = Robolectric.buildActivity(VISurvActivity.class).setup().get();
        FrameLayout adView = activity.findViewById(R.id.myAdView);
        // The banner arrives asynchronously, so the looper is turned until the layout is added.
        until(() -> adView.getChildCount() == 1);
        VpaidLayout layout = (VpaidLayout) adView.getChildAt(0);
        ShadowVideoView video = shadowOf(layout.videoView);
        until(() -> video.getVideoPath() != null);
        assertEquals(View.VISIBLE, layout.loadingView.getVisibility());
        // Robolectric's VideoView plays nothing, so the duration is set and onPrepared is called
        // by hand. With 20000 ms the quartiles fall at 5000, 10000 and 15000, which the seeks
        // below pass one by one.
        video.setDuration(20000);
        video.getOnPreparedListener().onPrepared(null);
        settle();
        return layout;
    }

    private void seek(VpaidLayout layout, int millis) {
        // Seeking only moves the shadow's position; advancing the looper 1 s lets callbacks the
        // layout posted on the main looper run after the jump.
        layout.videoView.seekTo(millis);
        advance(1000);
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN at (1, 1) is sent, and the tests expect it alone to count as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void bannerPlaysTracksShowsItsEndCardAndClosesWithTheReport() throws Exception {
        VpaidLayout layout = play(vast(icon(" offset='00:00:05'"), String.format(ENDCARD, server.base, server.base)));
        assertEquals(View.GONE, layout.loadingView.getVisibility());
        assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof ContentBarView);
        server.awaitRequest("GET /impression");
        server.awaitRequest("GET /start");
        until(() -> layout.iconView.getDrawable() != null);
        // The icon is loaded but hidden, because its offset is 5 s and playback is still at 0.
        assertEquals(View.GONE, layout.iconView.getVisibility());

        // 6000 ms is past both the 5 s icon offset and the first quartile at 5000.
        seek(layout, 6000);
        assertEquals(View.VISIBLE, layout.iconView.getVisibility());
        server.awaitRequest("GET /iconView");
        server.awaitRequest("GET /firstQuartile");
        // 3000 ms is the icon's duration, after which it hides again.
        advance(3000);
        assertEquals(View.GONE, layout.iconView.getVisibility());
        seek(layout, 10000);
        server.awaitRequest("GET /midpoint");
        seek(layout, 15000);
        server.awaitRequest("GET /thirdQuartile");

        // Completion also comes by hand; afterwards the end card is the last child.
        shadowOf(layout.videoView).getOnCompletionListener().onCompletion(null);
        server.awaitRequest("GET /complete");
        EndcardWebView endcard = (EndcardWebView) layout.getChildAt(layout.getChildCount() - 1);
        FrameLayout content = activity.findViewById(android.R.id.content);
        // The view with this id is absent until closeDelay, 2000 ms, has passed.
        assertNull(content.findViewById(439759797));
        advance(2000);
        View close = content.findViewById(439759797);
        assertNotNull(close);
        // The library keeps this file under external storage while the ad is open; after the
        // close, the test expects it to be deleted.
        File stored = new File(Environment.getExternalStorageDirectory(), "ap_video");
        assertTrue(stored.exists());

        close.performClick();
        settle();
        server.awaitRequest("POST /videostat");
        assertTrue(server.log.stream().anyMatch(line -> line.startsWith("POST /videostat") && line.contains("complete=1")));
        assertNull(content.findViewById(439759797));
        until(() -> !stored.exists());
        FrameLayout adView = activity.findViewById(R.id.myAdView);
        assertEquals(0, adView.getChildCount());
        assertFalse(endcard.isAttachedToWindow());
        // 5000 ms, the closeRefreshTime of 5, brings a second banner request.
        advance(5000);
        until(() -> server.count("GET /inappad") == 2);
    }

    @Test
    public void iconClickOpensItsLinkSendsItsTrackingAndCloses() throws Exception {
        VpaidLayout layout = play(vast(icon(""), ""));
        // With no offset the icon shows from the start, so no seek is needed.
        until(() -> layout.iconView.getVisibility() == View.VISIBLE);
        layout.iconView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The click starts an intent for IconClickThrough, sends IconClickTracking and reports
        // iconClick=1 in the closing report.
        assertEquals(server.base + "iconLanding", opened.getDataString());
        server.awaitRequest("GET /iconClick");
        server.awaitRequest("POST /videostat");
        assertTrue(server.log.stream().anyMatch(line -> line.startsWith("POST /videostat") && line.contains("iconClick=1")));
    }

    @Test
    public void contentBarCountsOneImpressionAndItsScriptOpensOnlyAfterATap() throws Exception {
        VpaidLayout layout = play(vast("", ""));
        ContentBarView bar = (ContentBarView) layout.getChildAt(layout.getChildCount() - 1);
        WebViewClient client = shadowOf(bar).getWebViewClient();
        int params = layout.trackingParams.size();
        // Two finished pages, a blank one and a real URL, still count as one impression: one more
        // tracking entry than before the loads, and the bar's creativeView hit.
        client.onPageFinished(bar, "about:blank");
        client.onPageFinished(bar, server.base + "next");
        assertEquals(params + 1, layout.trackingParams.size());
        server.awaitRequest("GET /barView");

        ContentBarView.JsBridge bridge = (ContentBarView.JsBridge) bar.jsBridge;
        // Before any touch the bridge opens nothing; after touch(bar) the same call starts a view
        // intent for the URL.
        bridge.open(server.base + "offer");
        assertNull(shadowOf(activity).getNextStartedActivity());
        touch(bar);
        bridge.open(server.base + "offer");
        assertEquals(server.base + "offer", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void endCardBridgeOpensTheSmsComposerOnlyAfterATapAndCloses() throws Exception {
        VpaidLayout layout = play(vast("", String.format(ENDCARD, server.base, server.base)));
        shadowOf(layout.videoView).getOnCompletionListener().onCompletion(null);
        settle();
        EndcardWebView endcard = (EndcardWebView) layout.getChildAt(layout.getChildCount() - 1);
        EndcardWebView.JsBridge bridge = (EndcardWebView.JsBridge) endcard.jsBridge;
        // Untouched, the first sendSms starts nothing. After a touch, it starts an ACTION_SENDTO
        // intent to smsto: with the text in sms_body, posts the report and empties myAdView.
        bridge.sendSms("Hello", "12345");
        assertNull(shadowOf(activity).getNextStartedActivity());
        touch(endcard);
        bridge.sendSms("Hello", "12345");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:12345", sms.getDataString());
        assertEquals("Hello", sms.getStringExtra("sms_body"));
        server.awaitRequest("POST /videostat");
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.myAdView)).getChildCount());
    }

    @Test
    public void touchingTheVideoOpensItsClickThrough() throws Exception {
        VpaidLayout layout = play(vast("", ""));
        touch(layout.videoView);
        assertEquals(server.base + "landing", shadowOf(activity).getNextStartedActivity().getDataString());
        server.awaitRequest("GET /click");
        FrameLayout adView = activity.findViewById(R.id.myAdView);
        assertEquals(0, adView.getChildCount());
    }

    @Test
    public void noMediaFileAndAnEmptyEndCardCloseCleanly() throws Exception {
        // A VAST with no creatives has no media file; the library still posts a report and leaves
        // myAdView empty. This answer also carries no closeDelay or refresh times.
        server.answer("inappad.json", new JSONObject().put("vast", "<VAST><Ad><InLine><Creatives/></InLine></Ad></VAST>").toString());
        activity = Robolectric.buildActivity(VISurvActivity.class).setup().get();
        server.awaitRequest("POST /videostat");
        FrameLayout adView = activity.findViewById(R.id.myAdView);
        assertEquals(0, adView.getChildCount());

        server.clear();
        server.answer("video.mp4", "not really a video");
        // An end card that is an empty Companion, reached by completing the video, must still
        // close the banner and post the report.
        VpaidLayout layout = play(vast("", "<Companion></Companion>"));
        shadowOf(layout.videoView).getOnCompletionListener().onCompletion(null);
        server.awaitRequest("POST /videostat");
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.myAdView)).getChildCount());
    }
}
