/*
 * A suspending wrapper that delegates straight to the activity's loadSavedAppValues extension.
 */
package com.zentenix.notchscreenview.activity

import com.zentenix.notchscreenviex.activity.DisablePopupsActivity
import com.zentenix.notchscreenviex.activity.loadSavedAppValues

suspend fun DisablePopupsActivity.reloadPopupSettings() {
    loadSavedAppValues()
}
