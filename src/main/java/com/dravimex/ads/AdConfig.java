/*
 * Holds the app's ad settings in static fields that Main and AdView read when they build ad calls.
 * Nothing is checked or saved, so values last only as long as the process. Main.request reads the
 * API key, app id, placement id and test mode at the moment of each call, so they must be set
 * before the first ad call.
 */
package com.dravimex.ads;

/**
 * The settings that the app gives the ad library before it asks for ads.
 */
public final class AdConfig {

    /**
     * Main.startInterstitialAd sends the constant names unchanged as the request path, so renaming
     * a constant changes the server endpoint that is called.
     */
    public enum AdType {
        smartwall, video
    }

    public enum EulaLanguage {
        /**
         * This is the only language and the default, and its text becomes the message of the
         * consent dialog in Main.whenOptedIn.
         */
        ENGLISH("This app is free because it shows ads. To choose its ads, the ad network receives"
                + " this app's key and the requests that this device makes for ads. Accept to allow"
                + " ads; until you do, none are asked for.");

        private final String text;

        EulaLanguage(String text) {
            this.text = text;
        }

        /** The EULA in this language. */
        public String getText() {
            return text;
        }
    }

    private static long appId;
    /**
     * Sent URI-encoded as the apikey query parameter of each ad request.
     */
    private static String apiKey;
    private static boolean cachingEnabled;
    private static long placementId;
    /**
     * Must not be set to null, because whenOptedIn calls getText() on it to fill the dialog.
     */
    private static EulaLanguage eulaLanguage = EulaLanguage.ENGLISH;
    /**
     * Sent as testmode=true or testmode=false on every ad request.
     */
    private static boolean testMode;
    /**
     * May be null: AdListenerProxy and Main.show360Banner check for null before each call.
     */
    private static AdListener adListener;

    private AdConfig() {
    }

    public static void setAppId(long id) {
        appId = id;
    }

    public static long getAppId() {
        return appId;
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static void setCachingEnabled(boolean enabled) {
        cachingEnabled = enabled;
    }

    public static boolean isCachingEnabled() {
        return cachingEnabled;
    }

    public static void setPlacementId(long id) {
        placementId = id;
    }

    public static long getPlacementId() {
        return placementId;
    }

    public static void setEulaLanguage(EulaLanguage language) {
        eulaLanguage = language;
    }

    public static EulaLanguage getEulaLanguage() {
        return eulaLanguage;
    }

    public static void setTestMode(boolean test) {
        testMode = test;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public static AdListener getAdListener() {
        return adListener;
    }
}
