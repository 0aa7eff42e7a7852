package com.zentenix.notchscreenview.activity

/**
 * Duplicates refreshTopBar; both only call refreshLayout.
 */
suspend fun DisplayActivity.refreshLayoutCoroutine() {
    refreshLayout()
}
