package com.dravimex.ads;

import android.webkit.ValueCallback;

final class VpaidLayout$EndcardWebView$4 implements ValueCallback {
   private static final byte[] encodedStrings = {77, 12, 100, -112, 5, -14, -5, -6, 13, -18, -21, 22, 2};
   private static int decodeKey = 244;
   final VpaidLayout$EndcardWebView endcard;
   final String packageName;
   final String url;

   VpaidLayout$EndcardWebView$4(VpaidLayout$EndcardWebView endcard, String packageName, String url) {
      this.endcard = endcard;
      this.packageName = packageName;
      this.url = url;
   }

   @Override
   public final void onReceiveValue(Object value) {
      try {
         int start = 4;
         IntentLauncher.sendSms(this.endcard.getContext(), this.packageName, this.url);
         VpaidLayout$EndcardWebView view = this.endcard;
         // Decodes the click name from the table above
         byte[] data = encodedStrings;
         byte[] out = new byte[10];
         int index;
         int current;
         int pos;
         if(data == null) {
            index = 4;
            index++;
            current = start + 10 + 4;
            pos = 0;
         } else {
            index = 4;
            pos = 0;
            current = 101;
         }
         while(true) {
            int next = pos + 1;
            out[pos] = (byte)current;
            if(next == 10) {
               VpaidLayout$EndcardWebView.reportClick(view, new String(out, 0).intern());
               return;
            }
            byte delta = data[index];
            index++;
            current = delta + current + 4;
            pos = next;
         }
      } catch (Exception e) {
         Logger.warnWithCause("Exception", e);
         this.endcard.trackClose();
      }

   }
}
