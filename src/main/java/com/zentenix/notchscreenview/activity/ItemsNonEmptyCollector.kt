package com.zentenix.notchscreenview.activity

import itemstate.ActiveItem
import itemstate.ItemListState
import kotlinx.coroutines.flow.FlowCollector

class ItemsNonEmptyCollector(private val callback: (Boolean) -> Unit) : FlowCollector<ItemListState> {
    override suspend fun emit(value: ItemListState) {
        // Only ActiveItem entries count; any other item types in the list are ignored, so an empty
        // or inactive-only list reports false.
        val activeItems = value.items.filterIsInstance<ActiveItem>()
        callback.invoke(activeItems.isNotEmpty())
    }
}
