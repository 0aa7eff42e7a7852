package com.zentenix.notchscreenview.activity

import android.graphics.Bitmap
import mh.j_2
import java.io.File

/**
 * Saves the bitmap to a target derived from the file by j_2.n.
 */
class SaveBitmapCoroutine(val activity: AdjustBluetoothImgActivity, val bitmap: Bitmap, val file: File) {
   fun run(){
      return activity.saveBitmap(bitmap, j_2.n(file))
   }
}
