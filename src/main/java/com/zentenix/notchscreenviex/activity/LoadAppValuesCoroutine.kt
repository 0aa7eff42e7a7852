/*
 * Runs over the activity's listState values in order, reading them without changing them and
 * keeping no state of its own.
 */
package com.zentenix.notchscreenviex.activity

import app.notch2.NotificationChannelManager
import app.recorder.PopupDisableStore

/**
 * Walks the stored values, loads each saved `_appValue` entry and reapplies it
 * through [NotificationChannelManager.applyImportanceChanges].
 */
suspend fun DisablePopupsActivity.loadSavedAppValues() {
    if (listState.values.isEmpty()) return
    val iterator = listState.values.iterator()
    while (iterator.hasNext()) {
        // Each element is cast to String, and a non-String element throws here, ending the loop.
        val list = iterator.next() as String
        val item = PopupDisableStore.getModel("${list}_appValue", this)
        // Values that have no stored model are skipped without any call.
        if (item != null) {
            NotificationChannelManager.applyImportanceChanges(
                applicationContext,
                list,
                item.importance,
                item.channelsId
            )
        }
    }
}
