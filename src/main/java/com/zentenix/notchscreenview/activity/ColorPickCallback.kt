package com.zentenix.notchscreenview.activity

import xc.e_2

class ColorPickCallback(val first: Boolean, val activity: AnimatorActivity, val callback: (String) -> Unit): e_2 {
   override fun a(dialogId: Int, color: Int) {
      try {
         // Formats all 32 bits with alpha first, for example opaque red gives "#FFFF0000".
         val hex = String.format("#%08X", color)
         // Marks which of the two colors changed before the callback receives the hex string.
         if (first) {
            activity.setFirstColorChanged(true)
         } else {
            activity.setSecondColorChanged(true)
         }
         callback(hex)

         AnimatorActivity.refreshColors(activity)
      } catch (e: Exception) { }
   }

   override fun b(color: Int) { }
}
