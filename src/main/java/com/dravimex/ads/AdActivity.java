/*
 * Shows one interstitial. A VAST answer, passed in as a JSON string extra, plays full screen;
 * without the extra, the app wall dialog is built over a loading spinner. Any failure is logged
 * and reported to the app's listener with status 0, and the activity finishes.
 */
package com.dravimex.ads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Shows an interstitial: a VAST answer as a full-screen video, anything else as the app wall that
 * AppWallDialog.handleAdResponse prepared.
 */
public class AdActivity extends Activity {
    /**
     * Main.parseAdJson puts the whole answer JSON under this key, and a missing extra selects the
     * app wall.
     */
    static final String EXTRA_VIDEO = "video";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String video = getIntent().getStringExtra(EXTRA_VIDEO);
        try {
            if (video != null) {
                VpaidLayout layout = new VpaidLayout(this, null, new AdResponse(new JSONObject(video)));
                setContentView(layout);
                layout.play();
            } else {
                new AppWallDialog(this, ProgressDialog.show(this, null, "Loading..."));
            }
        } catch (Exception e) {
            Logger.warnWithCause("Ad could not be shown", e);
            new AdListenerProxy().dispatchEvent(0, String.valueOf(e.getMessage()));
            finish();
        }
    }
}
