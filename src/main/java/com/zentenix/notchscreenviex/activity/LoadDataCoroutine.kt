package com.zentenix.notchscreenviex.activity

/**
 * Only delegates to loadSavedAppValues; it must be called from a coroutine.
 */
suspend fun DisablePopupsActivity.loadData() {
    loadSavedAppValues()
}
