/*
 * Keeps the persistent state of an ad SDK in private SharedPreferences files: whether the SDK is
 * enabled, whether the EULA was accepted and under which key, the earliest times for the next ad,
 * 360 and video calls, and cached ad JSON per ad type with an expiry. Every file and key name
 * comes from decodeString, so identical argument triples address the same file or key. Static
 * methods take a Context argument, while instance methods use the static context stored by the
 * constructor, so a subclass must be constructed before they run. Writes use commit, which
 * persists synchronously and returns whether it succeeded.
 */
package com.dravimex.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RelativeLayout;

import java.util.Date;

/**
 * Concrete subclasses supply seven abstract methods for parsing ad JSON and for starting, showing
 * or removing ads; the caching and timing helpers below are shared.
 */
abstract class AdCache {
    // Rebuilds an obfuscated string from the strBytes table
    private static String decodeString(int key, int count, int start) {
        byte[] data = strBytes;
        // Reading starts at index 350 - count, so count picks where in strBytes the sequence
        // begins, and the output is start + 2 bytes long.
        int pos = 350 - count;
        // The first output byte is key + 58.
        key += 58;
        if (data == null) {
            key = pos + -(start + 2 - 1);
        }
        byte[] result = new byte[start + 2];
        // Each later byte is the previous byte minus the next table entry, so the table holds
        // differences, not characters; the loop stops after writing index start + 1.
        for (int index = 0; ; index++) {
            result[index] = (byte) key;
            if (index == start + 2 - 1)
                break;
            key += -data[++pos];
        }
        // The String(byte[], int hibyte) constructor with hibyte 0 turns each byte into the char
        // with that low byte, and intern makes equal results share one pooled instance.
        return new String(result, 0).intern();
    }

    protected AdCache(Context context) {
        // A null context is rejected here because every instance method reads the static context
        // without checking it, except getNext360AdCallTime.
        if (context == null)
            throw new NullPointerException(decodeString(strBytes[4], 151, -strBytes[31]));
        // The field is static, so each construction replaces the context used by all instances.
        AdCache.context = context;
    }

    protected static boolean canShowEula(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(decodeString(-strBytes[200], 198, strBytes[42]), Context.MODE_PRIVATE);
        boolean isEulaAccepted = preferences.getBoolean(decodeString(strBytes[36], 190, -strBytes[29]), false);
        String pubKey = preferences.getString(decodeString(39, 262, strBytes[6]), "");
        // Restriction is checked first and wins over everything: a restricted state never shows
        // the EULA, even if it was never accepted.
        if (AdPrefs.isRestricted()) {
            Logger.warn(decodeString(-strBytes[90], -strBytes[90] | 0xa1, strBytes[91]));
            return false;
        } else if (!isEulaAccepted)
            return true;
        else if (pubKey != null && !pubKey.isEmpty() && AdPrefs.getKey() != null && !AdPrefs.getKey().isEmpty() && !pubKey.equals(AdPrefs.getKey())) {
            // Re-show when the EULA was accepted under a stored key that differs from the current
            // non-empty key; for example, stored "A" with current "B" returns true, while an empty
            // stored key or an empty or null current key skips this check and returns false.
            Logger.warn(decodeString(strBytes[42], strBytes[7], strBytes[26]));
            return true;
        }
        return false;
    }

    protected static void enableSDK(Context context) {
        SharedPreferences pref = context.getSharedPreferences(decodeString(strBytes[0], strBytes[42], strBytes[33]), Context.MODE_PRIVATE);
        // Writes true only when no enable flag exists yet, so an explicit false set earlier
        // through enableSDK(context, false) survives later calls.
        if (pref == null || !pref.contains(decodeString(seed & 0x1d, -strBytes[50], strBytes[22])))
            enableSDK(context, true);
    }

    public static void enableSDK(Context context, boolean isEnable) {
        try {
            SharedPreferences pref = context.getSharedPreferences(decodeString(strBytes[0], strBytes[42], strBytes[33]), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(decodeString(seed & 0x1d, -strBytes[50], strBytes[22]), isEnable);
            // Failures in reading or writing the preferences are printed and swallowed, so callers
            // get no signal that the flag was not stored.
            editor.commit();
            Logger.info(decodeString(seed & 0x1d, (seed & 0x1d) | 0x124, strBytes[23]) + isEnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when no call time was ever stored.
     */
    protected static long getNextAdCallTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences(decodeString(strBytes[151], 347, -strBytes[29]), Context.MODE_PRIVATE);
        return settings.getLong(decodeString(strBytes[0], 336, strBytes[42]), 0);
    }

    protected static boolean isEulaAccepted(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(decodeString(-strBytes[200], 198, strBytes[42]), Context.MODE_PRIVATE);
        String pubKey = preferences.getString(decodeString(39, 262, strBytes[6]), "");
        // Applies the same restriction and key-mismatch checks as canShowEula, but both make it
        // return false; otherwise the stored acceptance flag decides.
        if (AdPrefs.isRestricted()) {
            Logger.warn(decodeString(-strBytes[90], -strBytes[90] | 0xa1, strBytes[91]));
            return false;
        } else if (pubKey != null && !pubKey.isEmpty() && AdPrefs.getKey() != null && !AdPrefs.getKey().isEmpty() && !pubKey.equals(AdPrefs.getKey())) {
            Logger.warn(decodeString(strBytes[42], strBytes[7], strBytes[26]));
            return false;
        }
        return preferences.getBoolean(decodeString(strBytes[36], 190, -strBytes[29]), false);
    }

    protected static boolean isEulaShowing() {
        return isEulaShowing;
    }

    public static boolean isSDKEnabled(Context context) {
        try {
            SharedPreferences pref = context.getSharedPreferences(decodeString(strBytes[0], strBytes[42], strBytes[33]), Context.MODE_PRIVATE);
            // Returns the stored flag only if the key exists; a missing key, or any exception,
            // falls through to false.
            if (pref != null && !pref.equals(null)) {
                if (pref.contains(decodeString(seed & 0x1d, -strBytes[50], strBytes[22])))
                    return pref.getBoolean(decodeString(seed & 0x1d, -strBytes[50], strBytes[22]), false);
            }
        } catch (Exception e) {
            Logger.errorWithCause(decodeString(strBytes[23], 257, -strBytes[330]), e);
        }
        return false;
    }

    protected static void setEulaShowing(boolean is) {
        isEulaShowing = is;
    }

    protected static void setNextAdCallTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences(decodeString(strBytes[151], 347, -strBytes[29]), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The next ad call is allowed 10000 ms (ten seconds) from now.
        long callTime = 10000 + System.currentTimeMillis();
        editor.putLong(decodeString(strBytes[0], 336, strBytes[42]), callTime);
        editor.commit();
        Logger.info(decodeString(strBytes[7] - 1, seed + 5, strBytes[359] - 1) + (new Date(callTime)).toString());
    }

    protected static void setOptinDialogPref(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(decodeString(-strBytes[200], 198, strBytes[42]), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(decodeString(strBytes[36], 190, -strBytes[29]), true);
        // The current key and restriction state are stored alongside acceptance, so canShowEula
        // and isEulaAccepted can later detect that the key changed.
        editor.putString(decodeString(39, 262, strBytes[6]), AdPrefs.getKey());
        editor.putBoolean(decodeString(39, 305, strBytes[32]), AdPrefs.isRestricted());
        editor.commit();
    }

    /**
     * Returns the raw stored flag, with none of the restriction or key checks that isEulaAccepted
     * applies.
     */
    protected static boolean wasEulaAccepted(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(decodeString(-strBytes[200], 198, strBytes[42]), Context.MODE_PRIVATE);
        return preferences.getBoolean(decodeString(strBytes[36], 190, -strBytes[29]), false);
    }

    protected void deleteJson(AdConfig.AdType adtype) {
        SharedPreferences preferences = context.getSharedPreferences(decodeString(-strBytes[324], 287, strBytes[22]), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Removes both the JSON stored under the type name and its expiry entry, whose key is a
        // fixed prefix plus the type name.
        editor.remove(adtype.toString());
        editor.remove(decodeString(seed & 0xbe, 328, strBytes[12]) + adtype.toString());
        boolean success = editor.commit();
        String t = decodeString(-strBytes[29], 212, strBytes[26]) + adtype + decodeString(strBytes[14], strBytes[14] | 0x46, strBytes[14]) + success;
        Logger.noOp();
    }

    protected void deleteVideoJson() {
        SharedPreferences preferences = context.getSharedPreferences(decodeString(-strBytes[324], 287, strBytes[22]), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(AdConfig.AdType.video.toString());
        // Video keeps a second payload under its own key, which is removed together with the main
        // video JSON and the video expiry.
        editor.remove(decodeString(60, 325, strBytes[42]));
        editor.remove(decodeString(seed & 0xbe, 328, strBytes[12]) + AdConfig.AdType.video.toString());
        editor.commit();
    }

    /**
     * Returns null when nothing is stored for the type; expiry is not checked here, see
     * isAdAvailable.
     */
    protected String getJson(AdConfig.AdType adtype) {
        SharedPreferences preferences = context.getSharedPreferences(decodeString(-strBytes[324], 287, strBytes[22]), Context.MODE_PRIVATE);
        return preferences.getString(adtype.toString(), null);
    }

    protected long getNext360AdCallTime() {
        // Unlike the other instance methods, this guards against a missing context or preferences
        // file and returns 0 in that case.
        if (context == null) {
            return 0;
        }
        SharedPreferences settings = context.getSharedPreferences(decodeString(seed & 0xac, 278, strBytes[34]), Context.MODE_PRIVATE);
        if (settings == null) {
            return 0;
        }
        return settings.getLong(decodeString(seed & 0x1d, (seed & 0x1d) | 0xc4, strBytes[22]), 0);
    }

    protected long getNextVideoAdCallTime(Context context) {
        // Uses the passed context, not the static one, and reads the same key name as
        // getNextAdCallTime but from a separate file, so the two timers stay independent.
        SharedPreferences settings = context.getSharedPreferences(decodeString(60, strBytes[54], strBytes[23]), Context.MODE_PRIVATE);
        return settings.getLong(decodeString(strBytes[0], 336, strBytes[42]), 0);
    }

    protected String[] getVideoAdJson() {
        SharedPreferences preferences = context.getSharedPreferences(decodeString(-strBytes[324], 287, strBytes[22]), Context.MODE_PRIVATE);
        // Returns a two-element array of the main and the second video payload; either element is
        // null if not stored.
        return new String[] {preferences.getString(AdConfig.AdType.video.toString(), null), preferences.getString(decodeString(60, 325, strBytes[42]), null)};
    }

    protected boolean isAdAvailable(AdConfig.AdType adtype) {
        boolean savedRetVal = false;
        // With caching disabled this always returns false and leaves stored entries untouched.
        if (AdConfig.isCachingEnabled()) {
            SharedPreferences preferences = context.getSharedPreferences(decodeString(-strBytes[324], 287, strBytes[22]), Context.MODE_PRIVATE);
            String savedJson = preferences.getString(adtype.toString(), null);
            // A missing expiry reads as 0, which is always in the past, so JSON without an expiry
            // counts as expired and is deleted.
            long cacheExpirationDate = preferences.getLong(decodeString(seed & 0xbe, 328, strBytes[12]) + adtype, 0);
            if (savedJson != null && !savedJson.equals("")) {
                // For example, JSON saved at time T expires at T + 7200000; a check at T + 7200001
                // returns false and removes the entry.
                savedRetVal = (cacheExpirationDate > System.currentTimeMillis());
                if (!savedRetVal) {
                    Logger.warn(decodeString(strBytes[4], strBytes[4] | 0x124, strBytes[26]) + adtype);
                    switch (adtype) {
                        case smartwall:
                            // An expired smartwall entry whose JSON contains this marker also
                            // clears the video cache; in both branches the smartwall flag is reset
                            // to false.
                            if (savedJson.contains(decodeString(strBytes[12], strBytes[12] | 0x99, strBytes[32]))) {
                                deleteJson(adtype);
                                deleteVideoJson();
                                setSmartWallAd(false);
                                break;
                            }
                            deleteJson(adtype);
                            setSmartWallAd(false);
                            break;
                        case video:
                            // Video goes through deleteVideoJson, which removes the second video
                            // payload as well as the main one and its expiry.
                            deleteVideoJson();
                            break;
                        default:
                            deleteJson(adtype);
                            break;
                    }
                }
            }
        }
        return savedRetVal;
    }

    protected boolean isSmartwallAd() {
        SharedPreferences preferences = context.getSharedPreferences(decodeString(-strBytes[324], 287, strBytes[22]), Context.MODE_PRIVATE);
        // False when the flag was never set.
        return preferences.getBoolean(decodeString(seed & 0xbe, strBytes[14], strBytes[23]), false);
    }

    protected abstract void parseAdJson(String str);

    public abstract void remove360BannerAd(Activity activity);

    protected boolean saveJson(AdConfig.AdType adtype, String json) {
        SharedPreferences preferences = context.getSharedPreferences(decodeString(-strBytes[324], 287, strBytes[22]), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(adtype.toString(), json);
        // Entries expire 7200000 ms (two hours) after saving; isAdAvailable compares this against
        // the current time.
        long expirationDate = System.currentTimeMillis() + 7200000;
        editor.putLong(decodeString(seed & 0xbe, 328, strBytes[12]) + adtype, expirationDate);
        return editor.commit();
    }

    protected boolean saveVideoJson(String json, String json2) {
        SharedPreferences preferences = context.getSharedPreferences(decodeString(-strBytes[324], 287, strBytes[22]), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AdConfig.AdType.video.toString(), json);
        editor.putString(decodeString(60, 325, strBytes[42]), json2);
        long expirationDate = System.currentTimeMillis() + 7200000;
        // Both video payloads share the single expiry stored under the video type name.
        editor.putLong(decodeString(seed & 0xbe, 328, strBytes[12]) + AdConfig.AdType.video.toString(), expirationDate);
        return editor.commit();
    }

    protected boolean setNext360AdCallTime() {
        boolean success = false;
        try {
            if (context != null) {
                SharedPreferences settings = context.getSharedPreferences(decodeString(seed & 0xac, 278, strBytes[34]), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // Allows the next 360 call 10000 ms from now, in its own preferences file.
                long callTime = 10000 + System.currentTimeMillis();
                editor.putLong(decodeString(seed & 0x1d, (seed & 0x1d) | 0xc4, strBytes[22]), callTime);
                // The result is true only when the context is present and commit succeeds; any
                // exception is swallowed and leaves it false.
                success = editor.commit();
                Logger.info(decodeString(strBytes[7] - 1, seed & 0x1e7, strBytes[359] - 1) + (new Date(callTime)).toString());
            }
        } catch (Exception e) {
        }
        return success;
    }

    protected void setNextVideoAdCall() {
        SharedPreferences settings = context.getSharedPreferences(decodeString(60, strBytes[54], strBytes[23]), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Video calls wait 30000 ms, longer than the 10000 ms used for the other timers.
        long callTime = 30000 + System.currentTimeMillis();
        editor.putLong(decodeString(strBytes[0], 336, strBytes[42]), callTime);
        String t = decodeString(strBytes[7] - 1, strBytes[0], strBytes[45]) + (new Date(callTime)).toString();
        Logger.noOp();
        editor.commit();
    }

    protected void setSmartWallAd(boolean enabled) {
        SharedPreferences preferences = context.getSharedPreferences(decodeString(-strBytes[324], 287, strBytes[22]), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Read back by isSmartwallAd, and reset to false by isAdAvailable when a smartwall entry
        // expires.
        editor.putBoolean(decodeString(seed & 0xbe, strBytes[14], strBytes[23]), enabled);
        editor.commit();
    }

    public abstract void showCachedAd(AdConfig.AdType adtype);

    public abstract void start360BannerAd(Activity activity);

    public abstract void startIconAd();

    public abstract void startInterstitialAd(AdConfig.AdType adtype);

    public abstract void startPushAd();

    private static final String AD_CACHING = "cache_pref";
    private static final byte[] strBytes = {57, 88, -56, -113, 9, -19, 4, 21, -2, -3, 5, -4, 2, -11, 0, -1, 19, -17, -2, 32, -21, -4, 8, 11, -4, 8, 13, 5, -1, -10, 16, -22, 3, 6, 15, -7, 43, -69, -9, 13, -1, -10, 7, 1, 42, 26, -3, -11, -1, -4, -30, -2, -5, 3, 69, -69, -19, 8, 7, -9, 13, 1, 42, 26, 2, -2, -5, 3, 6, -17, -2, 13, -1, 1, -13, 0, 9, -13, 63, -3, 6, -47, -2, -3, 5, -4, 2, -11, 0, -3, -18, 23, -10, 5, -51, 21, -2, -11, -4, 11, -6, 1, 78, -79, 12, 0, -18, 3, 0, 13, 1, 68, -87, 15, -1, -3, 7, 69, -69, -9, 13, -1, -10, 3, -5, 7, 71, -83, 15, -7, -1, 19, -17, -2, -11, 11, 11, -4, 8, -33, -7, 7, -15, 11, -5, 7, 71, -74, -9, 4, 1, 52, 26, -3, -9, -1, -1, 32, -21, -4, 8, -16, 9, 11, 32, -34, 0, -2, -11, -4, 15, 1, -29, -4, 4, -11, 84, -65, -3, 68, -84, 2, 17, -2, -8, 2, -5, 7, 71, -69, -9, 13, -1, -10, 7, 1, -26, 21, -18, -1, -44, 1, -6, 15, -19, 4, 84, -67, 2, -13, 78, -78, -1, -5, 84, -66, -3, 69, -78, -7, 9, 0, 62, -23, -19, 4, 84, -51, -26, 12, -17, -2, 84, -55, -10, -11, 0, 76, -65, -3, 68, -67, 2, -11, 0, 76, -84, 11, -4, 8, 43, 26, -23, -19, 4, 84, -34, -31, -13, 0, 9, -13, 82, -19, -3, 6, 16, -65, -3, 68, -67, 2, -11, 0, 76, -84, 11, -4, 8, 43, 26, 26, 13, 5, -1, -10, 16, -2, -3, 5, -4, 2, -11, 0, -23, -19, 4, 84, -54, -19, 5, -1, -10, 79, -65, -3, 68, -65, -3, 68, -67, 2, -11, 0, 76, -84, 11, -4, 8, 43, 26, 15, -7, 6, -41, 13, -1, -10, 7, 1, -35, -18, 86, -73, 5, 68, -67, -5, -6, 13, -6, 2, 1, 54, 15, -7, 27, -34, 13, -1, -13, 12, -1, -10, 32, -26, 12, -17, -2, 29, -10, -11, 0};
    /**
     * Mixed into several decodeString arguments through bit masks, so changing it changes which
     * names those calls produce.
     */
    private static int seed = 123;
    /**
     * Shared by all instances and set only by the constructor; it is null until the first subclass
     * is built.
     */
    protected static Context context;
    /**
     * Held only in memory, so it is not persisted and starts false in each process.
     */
    private static boolean isEulaShowing = false;

    /**
     * These hold RelativeLayout alignment rule constants; the fields are not final, so any code in
     * the package can reassign them.
     */
    protected static int PLACEMENT_BOTTOM = RelativeLayout.ALIGN_PARENT_BOTTOM;
    protected static int PLACEMENT_TOP = RelativeLayout.ALIGN_PARENT_TOP;
}
