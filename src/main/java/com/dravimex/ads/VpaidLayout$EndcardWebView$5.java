package com.dravimex.ads;

import android.webkit.ValueCallback;

final class VpaidLayout$EndcardWebView$5 implements ValueCallback {
   private static final byte[] encodedStrings = {31, -3, 18, 70, -10, 9, 0, 1, -18, 13, 32, -31, -12, -1};
   private static int decodeKey = 238;
   final VpaidLayout$EndcardWebView endcard;
   final String url;

   VpaidLayout$EndcardWebView$5(VpaidLayout$EndcardWebView endcard, String url) {
      this.endcard = endcard;
      this.url = url;
   }

   @Override
   public final void onReceiveValue(Object value) {
      try {
         IntentLauncher.showDialer(this.endcard.getContext(), this.url);
         VpaidLayout$EndcardWebView view = this.endcard;
         // Decodes the click name from the table above
         byte indexKey = encodedStrings[13];
         byte sizeKey = encodedStrings[6];
         int length = 11 - sizeKey * 4;
         byte[] data = encodedStrings;
         int index = indexKey + 4;
         int current = 101 - sizeKey * 3;
         byte[] out = new byte[length];
         int last = length - 1;
         int pos;
         if(data == null) {
            pos = 0;
            current = -index + last - 1;
         } else {
            pos = 0;
         }
         while(true) {
            index++;
            out[pos] = (byte)current;
            if(pos == last) {
               VpaidLayout$EndcardWebView.reportClick(view, new String(out, 0).intern());
               return;
            }
            pos++;
            current = -data[index] + current - 1;
         }
      } catch (Exception e) {
         Logger.warnWithCause("Exception", e);
         this.endcard.trackClose();
      }

   }
}
