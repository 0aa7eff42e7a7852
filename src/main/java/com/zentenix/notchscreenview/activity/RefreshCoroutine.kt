/*
 * Suspend wrapper with a single step that asks NotchStateStore to refresh.
 */
package com.zentenix.notchscreenview.activity

import app.notch2.NotchStateStore

class RefreshCoroutine {
    suspend fun run() {
        NotchStateStore.refresh()
    }
}
