package com.dravimex.ads;

final class VpaidLayout$EndcardWebView$3 implements Runnable {
   final VpaidLayout$EndcardWebView endcard;

   VpaidLayout$EndcardWebView$3(VpaidLayout$EndcardWebView endcard) {
      this.endcard = endcard;
   }

   @Override
   public final void run() {
      VpaidLayout$EndcardWebView.setCloseReady(this.endcard, true);
   }
}
