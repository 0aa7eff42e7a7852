/*
 * Handles the charging-notch settings screen. A nested receiver turns battery broadcasts into a
 * whole percentage, stores it on the activity and tells every animation model's listener to
 * dismiss. Two suspend routines keep the saved popup switch, the switch image, each model's
 * selected flag and the notch controller in step. Each routine reads or writes the popup
 * preference first and then mirrors it onto every entry of ChargingAnimManager.models.
 */
package com.zentenix.notchscreenview.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import app.adapters.BatteryLevelReporter
import app.dialogs.FeatureUnlockDialog
import app.notch2.BatteryNotchController
import app.notch2.ChargingAnimManager
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenviex.utils.NotchPreferences

class SmallChargingNotchAnimActivity {

    /** Receiver cập nhật mức pin và báo cho các listener của notch. */
    class BatteryLevelReceiver(
        private val activity: SmallChargingNotchAnimActivity
    ) : BroadcastReceiver() {

        /**
         * The percentage is level * 100 / scale, truncated: level 45 of scale 50 gives 90, and a
         * missing or zero scale gives 0. Work happens only when the percentage differs from the
         * stored value, so repeated broadcasts at the same level publish nothing and dismiss
         * nothing.
         */
        override fun onReceive(context: Context?, intent: Intent) {
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            val pct = if (scale > 0) (level * 100f / scale).toInt() else 0

            if (pct != activity.batteryLevel) {
                activity.batteryLevel = pct
                BatteryLevelReporter.publish(activity.batteryLevel)
                for (entity in ChargingAnimManager.models) {
                    entity.listener?.dismiss()
                }
            }
        }
    }

    /**
     * Applies the chosen animation index, or keeps the current one when index is -1, and then
     * refreshes the notch. A model is marked selected only when its index equals index and the
     * popup switch is on, so with the switch off every model is deselected.
     */
    private suspend fun updateChargingState(activity: SmallChargingNotchAnimActivity, index: Int) {
        val isOn = NotchPreferences.isSmallChargingConnectPopup(activity)
        if (index != -1) {
            ChargingAnimManager.selectAnimation(index, activity)
        }
        BatteryNotchController.refreshNotch(activity.applicationContext, true)
        for (entity in ChargingAnimManager.models) {
            entity.isSelected = index == entity.index && isOn
            entity.listener?.select(entity.index)
        }
    }

    private suspend fun toggleMainSwitch(activity: SmallChargingNotchAnimActivity) {
        // Turning the switch off always succeeds and clears every model's selection before
        // resetting the charging notch.
        if (NotchPreferences.isSmallChargingConnectPopup(activity)) {
            // hiện đang bật -> tắt
            MyAppIsland.logEvent(activity, "ChargingNotchScreen", "MainSwitch_Off")
            NotchPreferences.setSmallChargingConnectPopup(activity, false)
            activity.switchView?.setImageResource(R.drawable.switch_off_new)
            for (entity in ChargingAnimManager.models) {
                entity.isSelected = false
                entity.listener?.select()
            }
            BatteryNotchController.resetCharging()
            return
        }

        // The pair's first value is read as unlock-all and its second as unlock-charging.
        val unlock = NotchPreferences.getPremiumUnlockStatus(activity)
        val unlockAll = unlock.first
        val unlockCharging = unlock.second

        // hiện đang tắt -> bật
        val canTurnOn = NotchPreferences.isAnyFeatureEnabled(activity) ||
                NotchPreferences.isLimitedPremiumActive(activity) ||
                unlockAll ||
                unlockCharging

        // Without any enabling condition, the premium screen opens and everything is left off,
        // exactly as on the off path but with a different logged event.
        if (!canTurnOn) {
            MyAppIsland.logEvent(activity, "ChargingNotchScreen", "MainSwitch_ON_GoPremium")
            activity.startActivity(Intent(activity, PremiumActivity::class.java))
            NotchPreferences.setSmallChargingConnectPopup(activity, false)
            activity.switchView?.setImageResource(R.drawable.switch_off_new)
            for (entity in ChargingAnimManager.models) {
                entity.isSelected = false
                entity.listener?.select()
            }
            BatteryNotchController.resetCharging()
            return
        }

        MyAppIsland.logEvent(activity, "ChargingNotchScreen", "MainSwitch_On")
        NotchPreferences.setSmallChargingConnectPopup(activity, true)
        activity.switchView?.setImageResource(R.drawable.switch_on_new)
        for (entity in ChargingAnimManager.models) {
            // Selection is restored from the manager's remembered selectedIndex rather than from
            // an argument.
            entity.isSelected = ChargingAnimManager.selectedIndex == entity.index
            entity.listener?.select()
        }
        BatteryNotchController.refreshNotch(activity.applicationContext, true)

        // Only the unlock-all flag shows the dialog, and only after the notch refresh; the other
        // enabling conditions turn the switch on without it.
        if (unlockAll) {
            FeatureUnlockDialog.showUnlockDialog(activity)
        }
    }

}
