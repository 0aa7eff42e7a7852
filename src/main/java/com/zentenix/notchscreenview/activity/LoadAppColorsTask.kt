/*
 * Deletes the saved custom notch color of every app in the adapter's full list, then refreshes the
 * adapter and visibility on the main thread.
 */
package com.zentenix.notchscreenview.activity

import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.zentenix.notchscreenviex.activity.NotchByAppColorActivity

suspend fun loadAppColorsTask(activity: NotchByAppColorActivity) {
    val adapter = NotchByAppColorActivity.getAdapter(activity)
    // With no adapter nothing is removed, yet the refresh below still runs.
    adapter?.allApps?.forEach { NotchPreferences.removeNotchCustomAppColor(activity, it.appPackageName) }
    // UI refresh has to happen on the main thread
    withContext(Dispatchers.Main) {
        NotchByAppColorActivity.getAdapter(activity)?.refresh()
        NotchByAppColorActivity.refreshVisibility(activity)
    }
}
