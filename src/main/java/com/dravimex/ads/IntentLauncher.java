/*
 * Builds view, SMS and dial intents and starts each one with FLAG_ACTIVITY_NEW_TASK, so a plain
 * application context can start them as well as an Activity. If no app handles an intent,
 * startActivity throws.
 */
package com.dravimex.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an ad's link, the SMS composer or the dialer.
 */
final class IntentLauncher {
    private IntentLauncher() {
    }

    static void openUrl(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    static void sendSms(Context context, String number, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        // SMS apps read the message text from the sms_body extra.
        intent.putExtra("sms_body", body);
        start(context, intent);
    }

    static void showDialer(Context context, String number) {
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    private static void start(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
