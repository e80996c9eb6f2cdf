package com.dravimex.ads;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class VpaidLayout$ContentBarView$1 extends WebViewClient {
   final VpaidLayout$ContentBarView contentBar;
   final VpaidLayout layout;

   VpaidLayout$ContentBarView$1(VpaidLayout$ContentBarView contentBar, VpaidLayout layout) {
      this.contentBar = contentBar;
      this.layout = layout;
   }

   @Override
   public final void onLoadResource(WebView view, String url) {
      if(this.contentBar.clicked && this.contentBar.layout.adConfig.getEnableIframe() == 1 && !url.equals(this.contentBar.companionAd.getHtmlUrl()) && !url.equals(this.contentBar.companionAd.getIframeUrl())) {
         this.contentBar.stopLoading();
         this.contentBar.openUrl(url);
      } else {
         super.onLoadResource(view, url);
      }
   }

   @Override
   public final void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      VpaidLayout$ContentBarView.sendImpression(this.contentBar);
      Logger.noOp();
   }

   @Override
   public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
      VpaidLayout$ContentBarView.setErrorOccurred(this.contentBar, true);
      new StringBuilder("Error in ad content bar loading: url: ").append(failingUrl).append(", errorcode: ").append(errorCode)
            .append(", desc: ").append(description);
      Logger.noOp();
   }

   @Override
   public final boolean shouldOverrideUrlLoading(WebView view, String url) {
      new StringBuilder("Clicked: ").append(url);
      Logger.noOp();
      if(this.contentBar.clicked && !url.equals(this.contentBar.companionAd.getHtmlUrl())) {
         this.contentBar.openUrl(url);
      } else {
         view.loadUrl(url);
      }

      return true;
   }
}
