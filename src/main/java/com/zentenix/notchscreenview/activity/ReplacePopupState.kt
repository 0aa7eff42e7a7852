package com.zentenix.notchscreenview.activity

fun DisablePopupsActivity.replacePopupState(
    importances: List<Int>,
    channelIds: List<MutableList<String>>,
    packages: List<String>
): Boolean {
    // Clears all three lists before refilling them, so no old entries remain.
    stateOf(this).importances.clear()
    stateOf(this).channelIds.clear()
    stateOf(this).packages.clear()
    stateOf(this).importances.addAll(importances)
    stateOf(this).channelIds.addAll(channelIds)
    // After the clear, this is true only if packages was non-empty.
    return stateOf(this).packages.addAll(packages)
}
