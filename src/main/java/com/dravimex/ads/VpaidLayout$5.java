package com.dravimex.ads;

import java.util.ArrayList;

final class VpaidLayout$5 implements LoadCallback {
   private static final byte[] encodedStrings = {66, 8, -100, -46, 28, -7, 37, -48, 30, -2, 26, -19, -42, 67, -44, 8, 31, -33, -7,
         31, 5, -18, -10, 25, 30, -11, -33, 28, 33, 17, -50, 11, 51, 5, -67, 35, -20, 42, -49, 25, 36, 13, -51, 25,
         5, 37, -51, 12, 30, -12, -13, 15, 5, 1, -15, 13, -9, 31, -37, 49, -31, 47, -42, 15, 37, 7, 3};
   private static int decodeKey = 193;
   final VpaidLayout layout;

   VpaidLayout$5(VpaidLayout layout) {
      this.layout = layout;
   }

   @Override
   public final void execute() {
      Url.getInstance(this.layout.activity);

      try {
         Url.UrlKey videostat = Url.UrlKey.videostat;
         // Decodes the setting key from the table above
         int shift = encodedStrings[53] - 1;
         int index = 3 - shift * 3;
         int pos = -1;
         byte[] data = encodedStrings;
         int value = 97 - shift * 2;
         int length = 64 - shift * 3;
         byte[] out = new byte[length];
         int last = length - 1;
         if(data == null) {
            value = -index + value + 3;
         }
         while(true) {
            pos++;
            out[pos] = (byte)value;
            if(pos == last) {
               String reportUrl = Url.getSetting(videostat, new String(out, 0).intern());
               ArrayList params = new ArrayList<>();
               params.addAll(this.layout.trackingParams);
               ContextHolder report = new ContextHolder(this.layout.activity, this, params, reportUrl, 0L, false);
               (new Thread(report, "vast_report")).start();
               return;
            }
            index++;
            value = -data[index] + value + 3;
         }
      } catch (Exception e) {
         Logger.warnWithCause("Error occurred while sending data: ", e);
      }

   }

   @Override
   public final void onResult(Object result) {
      Logger.info("Vast log: " + (String)result);
   }
}
