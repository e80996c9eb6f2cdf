package com.dravimex.ads;

final class VpaidLayout$8 implements Runnable {
   final VpaidLayout layout;

   VpaidLayout$8(VpaidLayout layout) {
      this.layout = layout;
   }

   @Override
   public final void run() {
      if(this.layout.iconView != null) {
         this.layout.iconView.setVisibility(8);
      }
   }
}
