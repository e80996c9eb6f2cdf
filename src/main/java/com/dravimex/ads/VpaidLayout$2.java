package com.dravimex.ads;

import android.widget.FrameLayout;
import android.widget.ImageView;

final class VpaidLayout$2 implements Runnable {
   final VpaidLayout layout;

   VpaidLayout$2(VpaidLayout layout) {
      this.layout = layout;
   }

   @Override
   public final void run() {
      try {
         Logger.noOp();
         FrameLayout content = (FrameLayout)this.layout.activity.findViewById(android.R.id.content);
         if(content != null) {
            ImageView closeView = (ImageView)content.findViewById(439759797);
            if(closeView != null) {
               content.removeView(closeView);
            }

            Logger.noOp();
         }

      } catch (Exception e) {
         Logger.ignoreError("RemoveClose error", e);
      }
   }
}
