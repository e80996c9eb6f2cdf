package com.dravimex.ads;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class VpaidLayout$EndcardWebView$1 extends WebViewClient {
   final VpaidLayout$EndcardWebView endcard;
   final VpaidLayout layout;

   VpaidLayout$EndcardWebView$1(VpaidLayout$EndcardWebView endcard, VpaidLayout layout) {
      this.endcard = endcard;
      this.layout = layout;
   }

   @Override
   public final void onLoadResource(WebView view, String url) {
      if(this.endcard.clicked && this.endcard.layout.adConfig.getEnableIframe() == 1 && !url.equals(this.endcard.companionAd.getHtmlUrl())) {
         this.endcard.stopLoading();
         this.endcard.openUrl(url);
      } else {
         super.onLoadResource(view, url);
      }
   }

   @Override
   public final void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      Logger.noOp();
   }

   @Override
   public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
      new StringBuilder("Error in ad Endcard loading: url: ").append(failingUrl).append(", errorcode: ").append(errorCode)
            .append(", desc: ").append(description);
      Logger.noOp();
      VpaidLayout$EndcardWebView.setErrorOccurred(this.endcard, true);
   }

   @Override
   public final boolean shouldOverrideUrlLoading(WebView view, String url) {
      new StringBuilder("Clicked: ").append(url);
      Logger.noOp();
      if(this.endcard.clicked && !url.equals(this.endcard.companionAd.getHtmlUrl())) {
         this.endcard.openUrl(url);
      } else {
         view.loadUrl(url);
      }

      return true;
   }

}
