package com.zentenix.notchscreenview.activity

import android.graphics.Bitmap
import com.zentenix.notchscreenviex.activity.AdjustBluetoothImgActivity

/**
 * Delegates bitmap processing to the activity's static helper; the bitmap is non-null.
 */
class ProcessBitmapCoroutine(val activity: AdjustBluetoothImgActivity, val bitmap: Bitmap) {
   fun run(): Any? {
      return activity.saveCroppedBitmap(bitmap)
   }
}
