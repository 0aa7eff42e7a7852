package com.zentenix.notchscreenviex.activity

import items.ActiveItem
import items.ItemListState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Reports true only when the emitted list holds at least one ActiveItem; an empty list reports
 * false.
 */
internal class ItemsPresenceCollector(
    private val callback: (Boolean) -> Unit,
) : FlowCollector<ItemListState> {
    override suspend fun emit(value: ItemListState) {
        callback.invoke(
            value.items.filterIsInstance<ActiveItem>().isNotEmpty(),
        )
    }
}
