package com.zentenix.notchscreenview.activity

import android.graphics.Bitmap
import java.io.File
import com.zentenix.notchscreenviex.activity.AdjustBluetoothImgActivity

/**
 * Saves the bitmap under the file's name without its extension.
 */
class SaveBitmapCoroutine(val activity: AdjustBluetoothImgActivity, val bitmap: Bitmap, val file: File) {
   fun run(){
      return activity.saveNoBgImage(bitmap, file.nameWithoutExtension)
   }
}
