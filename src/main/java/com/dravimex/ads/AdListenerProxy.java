package com.dravimex.ads;

/**
 * Passes the ad server's refusals on to the app's listener, if it has one.
 */
class AdListenerProxy {

    /**
     * Logged even when the app has no listener. The listener gets status and message joined, e.g.
     * "0: timeout".
     */
    void dispatchEvent(int status, String message) {
        Logger.warn("Ad refused: " + status + " " + message);
        AdListener listener = AdConfig.getAdListener();
        if (listener != null) {
            listener.onAdError(status + ": " + message);
        }
    }

    void noAdListener() {
        AdListener listener = AdConfig.getAdListener();
        if (listener != null) {
            listener.onAdError("No ad available");
        }
    }
}
