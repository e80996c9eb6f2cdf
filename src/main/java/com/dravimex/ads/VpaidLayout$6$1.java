package com.dravimex.ads;

import android.graphics.Bitmap;

final class VpaidLayout$6$1 implements Runnable {
   final VpaidLayout$6 outer;
   final Bitmap bitmap;

   VpaidLayout$6$1(VpaidLayout$6 outer, Bitmap bitmap) {
      this.outer = outer;
      this.bitmap = bitmap;
   }

   @Override
   public final void run() {
      try {
         if(this.outer.clickThroughUrl != null && !this.outer.clickThroughUrl.isEmpty()) {
            this.outer.layout.iconView.setOnClickListener(new VpaidLayout$6$1$1(this));
         }

         this.outer.layout.iconView.setImageBitmap(this.bitmap);
         this.outer.layout.iconLoaded = true;
         new StringBuilder("offset: ").append(this.outer.offset).append(", duration: ").append(this.outer.duration);
         Logger.noOp();
         if(this.outer.offset != null && this.outer.offset.contains(":")) {
            this.outer.layout.iconOffset = VpaidLayout.parseTime(this.outer.offset) / 1000L;
            if(this.outer.duration != null && this.outer.duration.contains(":")) {
               this.outer.layout.iconDuration = VpaidLayout.parseTime(this.outer.duration);
            }
         } else if(this.outer.duration != null && this.outer.duration.contains(":")) {
            try {
               this.outer.layout.iconView.setVisibility(0);
               this.outer.layout.iconDuration = VpaidLayout.parseTime(this.outer.duration);
            } catch (Exception e) {
               Logger.ignoreError("Exception in icon time delay: duration", e);
            }
         } else {
            this.outer.layout.iconView.setVisibility(0);
         }

      } catch (Exception e) {
         Logger.ignoreError("Exception in icon time delay", e);
      }
   }
}
