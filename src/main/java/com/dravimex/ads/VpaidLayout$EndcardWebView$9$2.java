package com.dravimex.ads;

final class VpaidLayout$EndcardWebView$9$2 implements Runnable {
   final VpaidLayout$EndcardWebView$9 bridge;

   VpaidLayout$EndcardWebView$9$2(VpaidLayout$EndcardWebView$9 bridge) {
      this.bridge = bridge;
   }

   @Override
   public final void run() {
      this.bridge.endcard.addClose();
   }
}
