package com.zentenix.notchscreenview.activity

/**
 * Only recomputes alpha; list contents are left unchanged.
 */
suspend fun updateViewTask(activity: NotchByAppColorActivity) {
    activity.updateAlpha()
}
