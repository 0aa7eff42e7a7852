package com.zentenix.notchscreenviex.service

import app.notch2.ConfigStore

/**
 * FeatureToShowQuery.kt
 * Suspending function that finds a feature to show.
 */
suspend fun FeatureToShowQuery(): Any? {
    // Returns whatever the highlight manager finds, possibly null.
    return ConfigStore.findFeatureToShow()
}
