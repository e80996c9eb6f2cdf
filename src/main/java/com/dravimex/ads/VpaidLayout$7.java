package com.dravimex.ads;

final class VpaidLayout$7 implements Runnable {
   final VpaidLayout layout;

   VpaidLayout$7(VpaidLayout layout) {
      this.layout = layout;
   }

   @Override
   public final void run() {
      try {
         this.layout.loadingView.setVisibility(8);
         this.layout.loadingText.setVisibility(8);
      } catch (Exception e) {
      }
   }
}
