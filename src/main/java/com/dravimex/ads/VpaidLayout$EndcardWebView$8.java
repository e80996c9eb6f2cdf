package com.dravimex.ads;

import org.apache.http.message.BasicNameValuePair;

final class VpaidLayout$EndcardWebView$8 implements Runnable {
   private static final byte[] encodedStrings = {67, -71, -12, -105, -5, 14, 5, 6, -13, 18, 37, -37, 1, 0, 18};
   private static int decodeKey = 13;
   final VpaidLayout$EndcardWebView endcard;

   VpaidLayout$EndcardWebView$8(VpaidLayout$EndcardWebView endcard) {
      this.endcard = endcard;
   }

   // Decodes an obfuscated string from the table above
   private static String decode(int lengthKey, int seed, int offsetKey) {
      int index = 3 - offsetKey * 3;
      byte[] data = encodedStrings;
      int length = 12 - lengthKey * 4;
      int value = 101 - seed * 3;
      byte[] out = new byte[length];
      int last = length - 1;
      int pos;
      if(data == null) {
         pos = -1;
         value = -index + last + 4;
      } else {
         pos = -1;
      }
      while(true) {
         pos++;
         index++;
         out[pos] = (byte)value;
         if(pos == last) {
            return new String(out, 0);
         }
         value = -data[index] + value + 4;
      }
   }

   @Override
   public final void run() {
      try {
         this.endcard.stopLoading();
         byte code;
         this.endcard.layout.trackingParams.add(new BasicNameValuePair(decode(code = encodedStrings[13], code, code).intern(), "1"));
         this.endcard.layout.closeEndcard(this.endcard, this.endcard.layout.adConfig.getCloseRefreshTime());
      } catch (Exception e) {
         new StringBuilder("Close:").append(e.getMessage());
         Logger.noOp();
      }

   }

}
