package com.dravimex.ads;

import android.graphics.Bitmap;

final class VpaidLayout$6 implements LoadCallback {
   final VpaidLayout layout;
   final String clickThroughUrl;
   final XmlParser.IconParser iconParser;
   final String offset;
   final String duration;
   final String imageUrl;

   VpaidLayout$6(VpaidLayout layout, String clickThroughUrl, XmlParser.IconParser iconParser, String offset, String duration, String imageUrl) {
      this.layout = layout;
      this.clickThroughUrl = clickThroughUrl;
      this.iconParser = iconParser;
      this.offset = offset;
      this.duration = duration;
      this.imageUrl = imageUrl;
   }

   @Override
   public final void execute() {
      this.layout.iconLoaded = true;
      (new ImageDownloadTask(this.imageUrl, this)).execute(new Void[0]);
   }

   @Override
   public final void onResult(Object result) {
      Bitmap bitmap = (Bitmap)result;

      try {
         if(bitmap != null) {
            this.layout.handler.post(new VpaidLayout$6$1(this, bitmap));
         } else {
            this.layout.iconLoaded = false;
         }
      } catch (Exception e) {
         Logger.ignoreError("FormatIcon issue", e);
      }
   }
}
