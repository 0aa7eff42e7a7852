/*
 * Turns a picked color into a "#AARRGGBB" string, marks the fill or text color as custom, passes
 * the string on and refreshes the apply button.
 */
package com.zentenix.notchscreenview.activity

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import com.zentenix.notchscreenviex.activity.AnimatorActivity

class ColorPickCallback(val first: Boolean, val activity: AnimatorActivity, val callback: (String) -> Unit): ColorPickerDialogListener {
   override fun onColorSelected(dialogId: Int, color: Int) {
      try {
         // Example: opaque red, -65536, formats as "#FFFF0000".
         val hex = String.format("#%08X", color)
         if (first) {
            activity.setFillColorSolidFlag(true)
         } else {
            activity.setTextColorCustom(true)
         }
         callback(hex)

         activity.updateApplyButtonState()
      } catch (e: Exception) { }
   }

   override fun onDialogDismissed(dialogId: Int) { }
}
