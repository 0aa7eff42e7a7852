/*
 * Refreshes the island state held by the island preferences object.
 */
package com.zentenix.notchscreenviex.activity

import app.notch2.IslandPrefs

suspend fun refreshSettings() {
    IslandPrefs.refreshIslandState()
}
