/*
 * Loads a Bitmap from the URI through the activity, and a null URI skips loading and yields null.
 */
package com.zentenix.notchscreenview.activity

import android.graphics.Bitmap
import android.net.Uri
import com.zentenix.notchscreenviex.activity.AdjustBluetoothImgActivity

class LoadUriCoroutine(val activity: AdjustBluetoothImgActivity, val uri: Uri?) {
   suspend fun run(): Bitmap? {
      return uri?.let { activity.loadBitmapFromUri(it) }
   }
}
