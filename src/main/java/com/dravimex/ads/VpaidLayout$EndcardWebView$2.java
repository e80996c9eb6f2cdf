package com.dravimex.ads;

final class VpaidLayout$EndcardWebView$2 implements Runnable {
   final VpaidLayout$EndcardWebView endcard;

   VpaidLayout$EndcardWebView$2(VpaidLayout$EndcardWebView endcard) {
      this.endcard = endcard;
   }

   @Override
   public final void run() {
      this.endcard.addClose();
   }
}
