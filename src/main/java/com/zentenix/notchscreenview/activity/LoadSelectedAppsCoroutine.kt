package com.zentenix.notchscreenview.activity

import app.notch2.AppRepository
import com.zentenix.notchscreenview.Models.AppsDataModel
import kotlin.Pair

/**
 * Loads the saved selected apps and the installed apps not yet selected.
 */
class LoadSelectedAppsCoroutine(private val activity: QuickSettingsActivity) {
    suspend fun run(): Pair<List<AppsDataModel>, List<AppsDataModel>> {
        return try {
            val prefs = QuickSettingsActivity.getPrefs(activity)
            // The preference holds package entries separated by commas. An empty value splits into
            // one empty entry, and entries that fail to load are dropped.
            val selectedApps = prefs?.getString("selected_apps", "")
                ?.split(",")
                ?.mapNotNull { QuickSettingsActivity.loadAppModel(activity, it) }
                ?: emptyList()

            val installedApps = AppRepository.loadInstalledApps(activity)
            // Excludes apps by display name, not package, so apps with the same name hide each
            // other.
            val availableApps = installedApps.filter { app ->
                selectedApps.none { it.getName() == app.getName() }
            }.sortedWith(AppNameComparator())

            Pair(selectedApps.toMutableList(), availableApps.toMutableList())
        } catch (e: Exception) {
            Pair(ArrayList<AppsDataModel>(), ArrayList<AppsDataModel>())
        }
    }
}
