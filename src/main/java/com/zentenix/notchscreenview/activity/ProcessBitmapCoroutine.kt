/*
 * Hands the bitmap to the activity's saveCroppedBitmap and returns the resulting file, or null
 * when that method gives none.
 */
package com.zentenix.notchscreenview.activity

import android.graphics.Bitmap
import java.io.File
import com.zentenix.notchscreenviex.activity.AdjustBluetoothImgActivity

class ProcessBitmapCoroutine(val activity: AdjustBluetoothImgActivity, val bitmap: Bitmap) {
   fun run(): File? {
      return activity.saveCroppedBitmap(bitmap)
   }
}
