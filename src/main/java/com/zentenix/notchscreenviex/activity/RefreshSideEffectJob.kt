/*
 * Invoking the job asks the activity to refresh its settings.
 */
package com.zentenix.notchscreenviex.activity

private class RefreshSideEffectJob(private val activity: QuickSettingsActivity) {
    operator fun invoke() {
        activity.refreshSettings()
    }
}
