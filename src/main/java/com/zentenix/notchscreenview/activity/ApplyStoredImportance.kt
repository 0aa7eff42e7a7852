/*
 * Reads each listed package's stored model under the key package name plus "_appValue" and passes
 * its importance and channelsId, with the application context, to NotificationChannelManager.
 */
package com.zentenix.notchscreenview.activity

import app.notch2.NotificationChannelManager
import app.recorder.PopupDisableStore
import com.zentenix.notchscreenviex.activity.DisablePopupsActivity

/** Re-applies the saved channel importances of every listed package. */
suspend fun DisablePopupsActivity.applyStoredImportance() {
    val packages = listState.values
    if (packages.isEmpty()) return
    for (packageName in packages) {
        // A package with no stored model is skipped.
        val ddpmc = PopupDisableStore.getModel("${packageName}_appValue", this) ?: continue
        NotificationChannelManager.applyImportanceChanges(
            applicationContext, packageName, ddpmc.importance, ddpmc.channelsId
        )
    }
}
