/*
 * Sets the island's forced flag and swallows any exception.
 */
package com.zentenix.notchscreenview.activity

import app.notch2.IslandPrefs

suspend fun forceServiceToggleTask() {
    try {
        IslandPrefs.setForced(true)
    } catch (_: Exception) {
    }
}
