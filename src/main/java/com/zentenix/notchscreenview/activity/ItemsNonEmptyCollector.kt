/*
 * Reports to the callback whether any window layout update holds a folding feature.
 */
package com.zentenix.notchscreenview.activity

import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowLayoutInfo
import kotlinx.coroutines.flow.FlowCollector

class ItemsNonEmptyCollector(private val callback: (Boolean) -> Unit) : FlowCollector<WindowLayoutInfo> {
    override suspend fun emit(value: WindowLayoutInfo) {
        // Other display feature types are dropped, so a list of only non-folding features, or an
        // empty one, reports false.
        val activeItems = value.displayFeatures.filterIsInstance<FoldingFeature>()
        callback.invoke(activeItems.isNotEmpty())
    }
}
