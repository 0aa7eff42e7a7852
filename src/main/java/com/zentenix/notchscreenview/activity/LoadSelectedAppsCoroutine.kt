package com.zentenix.notchscreenview.activity

import app.notch2.AppRepository
import com.zentenix.notchscreenviex.Models.AppsDataModel
import kotlin.Pair
import com.zentenix.notchscreenviex.activity.AppNameComparator
import com.zentenix.notchscreenviex.activity.QuickSettingsActivity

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
                ?.mapNotNull { activity.findAppModel(it) }
                ?: emptyList()

            val installedApps = AppRepository.loadInstalledApps(activity)
            // Excludes apps by display name, not package, so apps with the same name hide each
            // other.
            val availableApps = installedApps.filter { app ->
                selectedApps.none { it.appName == app.appName }
            }.sortedWith(AppNameComparator())

            Pair(selectedApps.toMutableList(), availableApps.toMutableList())
        } catch (e: Exception) {
            Pair(ArrayList<AppsDataModel>(), ArrayList<AppsDataModel>())
        }
    }
}
