package com.zentenix.notchscreenview.activity

import android.graphics.Bitmap
import app.subject.d_2
import com.zentenix.notchscreenviex.activity.AdjustBluetoothImgActivity

/**
 * Runs d_2.c with the application context, not the activity, plus fixed false and null arguments.
 */
class TransformBitmapCoroutine(val bitmap: Bitmap, val activity: AdjustBluetoothImgActivity) {
   suspend fun run(): Any? {
      return d_2.c(bitmap, activity.applicationContext, false, null)
   }
}
