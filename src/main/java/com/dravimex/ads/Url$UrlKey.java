package com.dravimex.ads;

/**
 * The addresses that Url keeps: the VAST report and the ad requests.
 */
enum Url$UrlKey {
    videostat, adserver
}
