package com.dravimex.ads;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The ad server's addresses, as the app's shared preferences hold them under each key's name.
 */
final class Url {
    private static Url instance;
    private final Context context;

    private Url(Context context) {
        this.context = context.getApplicationContext();
    }

    static synchronized Url getInstance(Context context) {
        // A different application context replaces the instance, so getSetting reads the
        // preferences of the current app.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new Url(context);
        }
        return instance;
    }

    /**
     * Before any getInstance call there is no context, so the default comes back without a
     * preferences read.
     */
    static String getSetting(UrlKey key, String defaultValue) {
        if (instance == null) {
            return defaultValue;
        }
        return PreferenceManager.getDefaultSharedPreferences(instance.context).getString(key.name(), defaultValue);
    }

    /**
     * The addresses that Url keeps: the VAST report and the ad requests.
     */
    enum UrlKey {
        videostat, adserver
    }
}
