package com.zentenix.notchscreenviex.activity

/** Replaces the contents of the three stored lists with the given ones. */
fun DisablePopupsActivity.replaceLists(
    channels: List<Any?>,
    names: List<Any?>,
    values: List<String>,
): Boolean {
    listState.channels.clear()
    listState.names.clear()
    listState.values.clear()

    listState.channels.addAll(channels)
    listState.names.addAll(names)
    // The result reflects only the values list; it is false when values is empty.
    return listState.values.addAll(values)
}
