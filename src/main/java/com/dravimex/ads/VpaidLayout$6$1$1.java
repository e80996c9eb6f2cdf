package com.dravimex.ads;

import android.view.View;

import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

final class VpaidLayout$6$1$1 implements View.OnClickListener {
   final VpaidLayout$6$1 outer;

   VpaidLayout$6$1$1(VpaidLayout$6$1 outer) {
      this.outer = outer;
   }

   @Override
   public final void onClick(View view) {
      try {
         IntentLauncher.openUrl(this.outer.outer.layout.activity, this.outer.outer.clickThroughUrl);
         Set iconClickTracking = this.outer.outer.iconParser.getIconClickTracking();
         if(iconClickTracking != null && !iconClickTracking.isEmpty()) {
            String[] urls = new String[iconClickTracking.size()];
            iconClickTracking.toArray(urls);
            Logger.info("Sending icon click tracking: ");
            this.outer.outer.layout.trackingParams.add(new BasicNameValuePair("iconClick", "1"));
            VpaidLayout.sendTracking(this.outer.outer.layout, urls);
         }
      } catch (Exception e) {
         Logger.error("Icon clicked failed:" + e.getMessage());
      }

      if(this.outer.outer.layout.videoView != null && (this.outer.outer.layout.videoStarted || this.outer.outer.layout.videoPlaying)) {
         this.outer.outer.layout.videoView.stopPlayback();
      }
      this.outer.outer.layout.closeAd(this.outer.outer.layout.adConfig.getClickRefreshTime());
   }
}
