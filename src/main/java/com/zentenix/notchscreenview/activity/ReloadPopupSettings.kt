package com.zentenix.notchscreenview.activity

suspend fun DisablePopupsActivity.reloadPopupSettings() {
    // Only delegates to loadAppSettings and adds no work of its own.
    loadAppSettings()
}
