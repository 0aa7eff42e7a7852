package com.zentenix.notchscreenview.service

import app.recorder.ThemeRegistry
import ik.b0_2
import ik.e0_2

// True when the package matches a keyword from the first list or an entry of the saved set.
private suspend fun FloatingNotifService.IsAppInListCheck(pkg: String): Boolean {
    if (ThemeRegistry.getKeywords().any { e0_2.b1(pkg, it, true) }) return true
    val entries = ThemeRegistry.getSavedEntries() ?: return false
    return entries.any { b0_2.i0(it, pkg, true) }
}
