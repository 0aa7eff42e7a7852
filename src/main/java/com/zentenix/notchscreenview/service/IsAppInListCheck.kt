package com.zentenix.notchscreenview.service

import app.recorder.CallKeywordMatcher
import com.zentenix.notchscreenviex.service.FloatingNotifService

// True when the package matches a keyword from the first list or an entry of the saved set.
private suspend fun FloatingNotifService.IsAppInListCheck(pkg: String): Boolean {
    if (CallKeywordMatcher.dialerPackages.any { pkg.contains(it, true) }) return true
    val entries = CallKeywordMatcher.handledCalls ?: return false
    return entries.any { it.equals(pkg, true) }
}
