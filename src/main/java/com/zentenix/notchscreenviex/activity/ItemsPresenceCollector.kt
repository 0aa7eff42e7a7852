/*
 * Flow collector for window layout updates that tells a callback, on every emission, whether any
 * folding feature is present; no features gives false.
 */
package com.zentenix.notchscreenviex.activity

import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowLayoutInfo
import kotlinx.coroutines.flow.FlowCollector

internal class ItemsPresenceCollector(
    private val callback: (Boolean) -> Unit,
) : FlowCollector<WindowLayoutInfo> {
    override suspend fun emit(value: WindowLayoutInfo) {
        callback.invoke(
            value.displayFeatures.filterIsInstance<FoldingFeature>().isNotEmpty(),
        )
    }
}
