package com.dravimex.ads;

final class VpaidLayout$EndcardWebView$9$1 implements Runnable {
   final VpaidLayout$EndcardWebView$9 bridge;

   VpaidLayout$EndcardWebView$9$1(VpaidLayout$EndcardWebView$9 bridge) {
      this.bridge = bridge;
   }

   @Override
   public final void run() {
      this.bridge.endcard.addClose();
   }
}
