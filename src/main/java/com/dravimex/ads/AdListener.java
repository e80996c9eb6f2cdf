package com.dravimex.ads;

/**
 * Told by the ad library when an ad shows or fails.
 */
public interface AdListener {
    void onAdShowing();

    /**
     * Gets "status: message" for a server refusal, or a fixed text when no ad is available.
     */
    void onAdError(String message);
}
