package com.dravimex.ads;

import android.view.MotionEvent;
import android.view.View;

final class VpaidLayout$1 implements View.OnTouchListener {
   final VpaidLayout layout;

   VpaidLayout$1(VpaidLayout layout) {
      this.layout = layout;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      if(view == this.layout.videoView && event.getAction() == 0) {
         this.layout.onVideoTouched();
         return true;
      } else {
         return false;
      }
   }
}
