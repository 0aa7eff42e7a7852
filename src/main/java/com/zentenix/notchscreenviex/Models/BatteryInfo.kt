package com.zentenix.notchscreenviex.Models

import android.content.Intent
import android.os.BatteryManager

/**
 * Reads the charge from an ACTION_BATTERY_CHANGED intent.
 */
class BatteryInfo(private val intent: Intent) {

    /**
     * The charge in percent (0..100). An intent without a level gives -1, which callers treat as
     * out of range and replace with the sticky broadcast or the saved level.
     */
    fun getLevel(): Int {
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        if (level < 0) return -1
        // Scale is normally 100; another scale is converted to percent.
        return if (scale > 0) level * 100 / scale else level
    }
}
