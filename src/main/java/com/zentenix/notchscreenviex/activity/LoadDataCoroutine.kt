package com.zentenix.notchscreenviex.activity

/**
 * Only delegates to loadAppValues; it must be called from a coroutine.
 */
suspend fun DisablePopupsActivity.loadData() {
    loadAppValues()
}
