/*
 * Reacts to the outcome of a permission request made from BluetoothActivity. A permanent denial
 * opens settings, while a plain denial and the request itself do nothing.
 */
package com.zentenix.notchscreenview.activity

import app.recorder.ContactCallback
import com.zentenix.notchscreenviex.activity.BluetoothActivity
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.utils.NotchPreferences

class BluetoothPermissionCallback(val activity: BluetoothActivity): ContactCallback {
   override fun onRequested() { }

   override fun onPermanentlyDenied() {
      // A permanently denied permission sends the user to the settings screen instead.
      activity.openSettings()
   }

   override fun onDenied() { }

   /**
    * When Bluetooth is off, success changes neither the saved preference nor the switch image, and
    * no event is logged.
    */
   override fun onSuccess() {
      if (activity.isBluetoothEnabled()) {
         MyAppIsland.logAnalyticsEvent(activity, "BluetoothScreen", "Switch_On")
         NotchPreferences.setShowBluetooth(activity, true)
         activity.switchImage().setImageResource(R.drawable.switch_on_new)
      }
   }
}
