package com.dravimex.ads;

import android.app.Activity;

/**
 * Makes sure the ad library has a context before work that needs one starts.
 */
final class ActivityHelper {
    private ActivityHelper() {
    }

    /**
     * Stores the application context rather than the activity, and only when none is set yet, so
     * the first context wins and no activity is kept alive.
     */
    static void prepare(Activity activity) {
        if (AdPrefs.getContext() == null) {
            AdPrefs.setContext(activity.getApplicationContext());
        }
    }
}
