package com.zentenix.notchscreenview.service

import app.recorder.ThemeRegistry

// True when the package matches a keyword from the first list or an entry of the saved set.
private suspend fun FloatingNotifService.IsAppInListCheck(pkg: String): Boolean {
    if (ThemeRegistry.getKeywords().any { pkg.contains(it, true) }) return true
    val entries = ThemeRegistry.getSavedEntries() ?: return false
    return entries.any { it.equals(pkg, true) }
}
