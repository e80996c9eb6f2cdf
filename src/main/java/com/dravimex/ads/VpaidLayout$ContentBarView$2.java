package com.dravimex.ads;

import android.webkit.JavascriptInterface;

final class VpaidLayout$ContentBarView$2 {
    final VpaidLayout$ContentBarView contentBar;

    VpaidLayout$ContentBarView$2(VpaidLayout$ContentBarView contentBar) {
        this.contentBar = contentBar;
    }

    @JavascriptInterface
    public final void open(String url) {
        this.contentBar.openUrl(url);
    }

    @JavascriptInterface
    public final void sendSms(String body, String number) {
        VpaidLayout$ContentBarView.sendSms(this.contentBar, body, number);
    }

    @JavascriptInterface
    public final void showDialer(String number) {
        VpaidLayout$ContentBarView.showDialer(this.contentBar, number);
    }
}
