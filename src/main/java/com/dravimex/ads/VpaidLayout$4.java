package com.dravimex.ads;

final class VpaidLayout$4 implements Runnable {
   final VpaidLayout layout;

   VpaidLayout$4(VpaidLayout layout) {
      this.layout = layout;
   }

   @Override
   public final void run() {
      VpaidLayout.applyVideoState(this.layout, this.layout.videoStarted);
   }
}
