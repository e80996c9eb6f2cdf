package com.dravimex.ads;

import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

final class VpaidLayout$9 implements Runnable {
   final VpaidLayout layout;

   VpaidLayout$9(VpaidLayout layout) {
      this.layout = layout;
   }

   @Override
   public final void run() {
      try {
         long position = this.layout.videoView.getCurrentPosition() / 1000;
         if(this.layout.iconOffset <= position) {
            this.layout.iconView.setVisibility(0);
            this.layout.trackingParams.add(new BasicNameValuePair("iconView", "1"));
            Set iconViewTracking = this.layout.vastAd.getIconParser().getIconViewTracking();
            if(iconViewTracking != null && !iconViewTracking.isEmpty()) {
               String[] urls = new String[iconViewTracking.size()];
               iconViewTracking.toArray(urls);
               Logger.info("Sending icon view tracking: ");
               VpaidLayout.sendTracking(this.layout, urls);
            }

            if(this.layout.iconDuration > 0L) {
               VpaidLayout.scheduleIconHide(this.layout, this.layout.iconDuration);
            }

            this.layout.handler.removeCallbacks(this);
         } else {
            this.layout.handler.postDelayed(this, 1000L);
         }
      } catch (Exception e) {
         Logger.ignoreError("applyIconOffset", e);
      }
   }
}
