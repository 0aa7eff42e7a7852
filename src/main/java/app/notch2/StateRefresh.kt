/*
 * Refreshes QuickSettingsManager's shared contacts and quickSettings fields by reloading both,
 * contacts first.
 */
package app.notch2

import android.content.Context

suspend fun stateRefresh(context: Context) {
    QuickSettingsManager.contacts = QuickSettingsManager.loadSelectedApps(context)
    QuickSettingsManager.quickSettings = QuickSettingsManager.loadQuickSettings()
}
