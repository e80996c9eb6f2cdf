package com.dravimex.ads;

import android.view.View;

final class VpaidLayout$EndcardWebView$7 implements View.OnClickListener {
   final VpaidLayout$EndcardWebView endcard;

   VpaidLayout$EndcardWebView$7(VpaidLayout$EndcardWebView endcard) {
      this.endcard = endcard;
   }

   @Override
   public final void onClick(View view) {
      VpaidLayout$EndcardWebView.postClose(this.endcard);
   }
}
