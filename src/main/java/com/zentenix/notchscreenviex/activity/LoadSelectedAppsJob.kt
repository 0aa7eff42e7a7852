/*
 * Builds the selection dialog's two lists: selected apps restored from a comma-separated
 * preference, and the other installed apps sorted by name.
 */
package com.zentenix.notchscreenviex.activity

import app.notch2.AppRepository
import com.zentenix.notchscreenviex.Models.AppsDataModel

private class LoadSelectedAppsJob(
    private val activity: QuickSettingsActivity
) {
    suspend operator fun invoke(): Pair<List<AppsDataModel>, List<AppsDataModel>> {
        return try {
            val selectedApps: List<AppsDataModel> = activity.preferences
                ?.getString("selected_apps","")
                ?.let { jsonData ->
                    jsonData.split(",").mapNotNull { appName ->
                        activity.findAppModel(appName)
                    }
                } ?: emptyList()

            val remainingApps = AppRepository.loadInstalledApps(activity)
                .filterNot { app -> selectedApps.any { it.appName == app.appName } }
                .sortedWith(AppNameComparator())

            Pair(selectedApps.toMutableList(), remainingApps.toMutableList())
        } catch (e: Exception) {
            Pair(ArrayList(), ArrayList())
        }
    }
}
