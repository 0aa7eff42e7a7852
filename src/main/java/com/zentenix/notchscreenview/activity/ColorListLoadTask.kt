/*
 * Loads the color-by-app list and records whether any listed app already has a stored custom notch
 * color. It then posts the list to the UI thread, where the adapter, empty view and alpha are
 * updated. Finally it calls loadAppsByType for COLOR_BY_APP without waiting for the posted UI
 * work.
 */
package com.zentenix.notchscreenview.activity

import android.view.View
import app.notch2.AppRepository
import app.notch2.loadAppsByType
import com.zentenix.notchscreenviex.Models.AppsWiseColorModel
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenviex.activity.NotchByAppColorActivity

/** Shows the loaded list in the adapter; the "not found" view is visible only for an empty list. */
fun applyColorListAsync(activity: NotchByAppColorActivity, list: List<AppsWiseColorModel>?) {
    val adapter = NotchByAppColorActivity.getAdapter(activity)
    adapter?.setApps(list)
    // A null list from a failed load also counts as empty here.
    activity.getNoFoundText().visibility = if (list.isNullOrEmpty()) View.VISIBLE else View.GONE
    NotchByAppColorActivity.onAppListLoaded(activity)
    activity.updateAlpha()
}

suspend fun colorListLoadTask(activity: NotchByAppColorActivity) {
    val list = AppRepository.colorByAppApps(activity)
    // This is false when the repository returns null, and true only if at least one package has a
    // saved color.
    NotchByAppColorActivity.setHasColoredApps(activity,
        list?.any { NotchPreferences.getNotchCustomAppColor(activity, it.appPackageName) != null } ?: false)
    // The adapter and views may only be touched on the main thread.
    activity.runOnUiThread {
        applyColorListAsync(activity, list)
    }
    loadAppsByType(AppRepository.BlockType.COLOR_BY_APP, activity)
}
