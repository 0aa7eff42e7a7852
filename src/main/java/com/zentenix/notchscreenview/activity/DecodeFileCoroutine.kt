/*
 * Decodes the file at its absolute path into a Bitmap, and BitmapFactory returns null when the
 * file cannot be decoded.
 */
package com.zentenix.notchscreenview.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

class DecodeFileCoroutine(val file: File) {
   fun run(): Bitmap? {
      return BitmapFactory.decodeFile(file.absolutePath)
   }
}
