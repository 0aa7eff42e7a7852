/*
 * Watches window layout updates and, on the first one only, saves under ConfigFoldingStatus
 * whether the device folds. The write is skipped when storedStatus is true. Later emissions only
 * clear first, and errors are swallowed so collection goes on.
 */
package com.zentenix.notchscreenviex.activity

import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowLayoutInfo
import kotlinx.coroutines.flow.FlowCollector
import app.recorder.AppPreferences

class FoldingStatusCollector(
    private var first: Boolean,
    private val storedStatus: Boolean,
    private val activity: SplashActivity,
    private val hasHingeSensor: Boolean
) : FlowCollector<WindowLayoutInfo> {

    private suspend fun handleLayoutInfo(layoutInfo: WindowLayoutInfo) {
        try {
            val list = layoutInfo.displayFeatures.filterIsInstance<FoldingFeature>()
            if (first) {
                val empty = list.isEmpty()
                // Only the first layout is used, and only while nothing is stored yet
                if (!storedStatus) {
                    // Example: with no folding feature but a hinge sensor this stores true, and
                    // with neither it stores false.
                    AppPreferences.putBoolean(
                        activity.applicationContext,
                        "ConfigFoldingStatus",
                        !empty || hasHingeSensor
                    )
                }
            }
            first = false
        } catch (_: Exception) {
        }
    }

    override suspend fun emit(value: WindowLayoutInfo) { handleLayoutInfo(value) }
}
