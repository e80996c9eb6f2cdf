package com.dravimex.ads;

import android.webkit.JavascriptInterface;

final class VpaidLayout$ContentBarView$2 {
    final VpaidLayout$ContentBarView contentBar;

    VpaidLayout$ContentBarView$2(VpaidLayout$ContentBarView contentBar) {
        this.contentBar = contentBar;
    }

    // The bar's script acts only after the user has touched the bar.
    @JavascriptInterface
    public final void open(String url) {
        if (this.contentBar.clicked) {
            this.contentBar.openUrl(url);
        }
    }

    @JavascriptInterface
    public final void sendSms(String body, String number) {
        if (this.contentBar.clicked) {
            VpaidLayout$ContentBarView.sendSms(this.contentBar, body, number);
        }
    }

    @JavascriptInterface
    public final void showDialer(String number) {
        if (this.contentBar.clicked) {
            VpaidLayout$ContentBarView.showDialer(this.contentBar, number);
        }
    }
}
