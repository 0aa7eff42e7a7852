/*
 * Reapplies the activity's notch style; nothing in this method actually suspends.
 */
package com.zentenix.notchscreenviex.activity

class RefreshViewsTask(private val activity: DisplayActivity) {
    suspend fun execute() {
        activity.applyNotchStyle()
    }
}
