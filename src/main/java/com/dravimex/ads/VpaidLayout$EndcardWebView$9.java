package com.dravimex.ads;

import android.webkit.JavascriptInterface;

final class VpaidLayout$EndcardWebView$9 {
   final VpaidLayout$EndcardWebView endcard;

   VpaidLayout$EndcardWebView$9(VpaidLayout$EndcardWebView endcard) {
      this.endcard = endcard;
   }

   @JavascriptInterface
   public final void addCloseButton() {
      this.endcard.post(new VpaidLayout$EndcardWebView$9$1(this));
   }

   @JavascriptInterface
   public final void close() {
      VpaidLayout$EndcardWebView.postClose(this.endcard);
   }

   @JavascriptInterface
   public final void closeAd() {
      VpaidLayout$EndcardWebView.postClose(this.endcard);
   }

   // The end card's script opens, texts or dials only after the user has touched the end card.
   @JavascriptInterface
   public final void open(String url) {
      if(this.endcard.clicked) {
         this.endcard.openUrl(url);
      }
   }

   @JavascriptInterface
   public final void sendSms(String body, String number) {
      if(this.endcard.clicked) {
         VpaidLayout$EndcardWebView.sendSms(this.endcard, body, number);
      }
   }

   @JavascriptInterface
   public final void showDialer(String number) {
      if(this.endcard.clicked) {
         VpaidLayout$EndcardWebView.showDialer(this.endcard, number);
      }
   }

   @JavascriptInterface
   public final void useCustomClose(boolean useCustom) {
      this.endcard.post(new VpaidLayout$EndcardWebView$9$2(this));
   }

}
