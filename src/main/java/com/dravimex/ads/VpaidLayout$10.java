package com.dravimex.ads;

import android.os.Environment;

import java.io.File;

final class VpaidLayout$10 implements Runnable {
   final VpaidLayout layout;

   VpaidLayout$10(VpaidLayout layout) {
      this.layout = layout;
   }

   @Override
   public final void run() {
      File storageDir = Environment.getExternalStorageDirectory();
      if(this.layout.fullScreen) {
         AdPrefs.clearDirectory(new File(storageDir, "aps_video"));
      } else {
         AdPrefs.clearDirectory(new File(storageDir, "ap_video"));
      }
   }
}
