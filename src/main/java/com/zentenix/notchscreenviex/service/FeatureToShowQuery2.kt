package com.zentenix.notchscreenviex.service

import app.notch2.ConfigStore

/**
 * FeatureToShowQuery2.kt
 * Suspending function that finds a feature to show.
 */
suspend fun FeatureToShowQuery2(): Any? {
    // Same lookup as FeatureToShowQuery.
    return ConfigStore.findFeatureToShow()
}
