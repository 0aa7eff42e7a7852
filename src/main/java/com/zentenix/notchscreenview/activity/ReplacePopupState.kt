/*
 * Clears listState's three lists and refills them in order from the arguments. It returns the
 * addAll result for packages, so an empty packages list gives false.
 */
package com.zentenix.notchscreenview.activity

import com.zentenix.notchscreenviex.activity.DisablePopupsActivity

fun DisablePopupsActivity.replacePopupState(
    importances: List<Int>,
    channelIds: List<MutableList<String>>,
    packages: List<String>
): Boolean {
    listState.channels.clear()
    listState.names.clear()
    listState.values.clear()
    listState.channels.addAll(importances)
    listState.names.addAll(channelIds)
    return listState.values.addAll(packages)
}
