package com.zentenix.notchscreenview.activity

import android.graphics.Bitmap
import app.subject.BitmapSaver
import com.zentenix.notchscreenviex.activity.AdjustBluetoothImgActivity

/**
 * Runs BitmapSaver.removeBackground with the application context, not the activity, plus fixed false and null arguments.
 */
class TransformBitmapCoroutine(val bitmap: Bitmap, val activity: AdjustBluetoothImgActivity) {
   suspend fun run(): Bitmap {
      return BitmapSaver.removeBackground(bitmap, activity.applicationContext, false, null)
   }
}
