/*
 * Delegates to the activity's updateAlpha and does nothing else.
 */
package com.zentenix.notchscreenview.activity

import com.zentenix.notchscreenviex.activity.NotchByAppColorActivity

suspend fun updateViewTask(activity: NotchByAppColorActivity) {
    activity.updateAlpha()
}
