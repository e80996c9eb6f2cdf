package com.dravimex.ads;

/**
 * A piece of work that starts with execute() and hands what it got to onResult().
 */
interface LoadCallback {
    void execute();

    /**
     * What result holds depends on the caller: a String or null from FormSender, a Bitmap or null
     * from ImageDownloadTask, a JSONObject from Main.request.
     */
    void onResult(Object result);
}
