package com.dravimex.ads;

import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.FrameLayout;

final class VpaidLayout$EndcardWebView$6 implements View.OnClickListener {
   final VpaidLayout$EndcardWebView endcard;
   final ValueCallback callback;
   final FrameLayout layout;
   final Button button;

   VpaidLayout$EndcardWebView$6(VpaidLayout$EndcardWebView endcard, ValueCallback callback, FrameLayout layout, Button button) {
      this.endcard = endcard;
      this.callback = callback;
      this.layout = layout;
      this.button = button;
   }

   @Override
   public final void onClick(View view) {
      this.callback.onReceiveValue(true);
      if(this.endcard.layout.bannerLayout == null) {
         this.layout.removeView(this.button);
      }

   }
}
