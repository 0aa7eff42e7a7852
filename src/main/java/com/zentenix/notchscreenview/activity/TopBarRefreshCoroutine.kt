package com.zentenix.notchscreenview.activity

/**
 * Only delegates to refreshLayout; no other work happens here.
 */
suspend fun DisplayActivity.refreshTopBar() {
    refreshLayout()
}
