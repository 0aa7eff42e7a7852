package com.zentenix.notchscreenviex.utils

/**
 * Callback of a selectable list item; select() without an index passes -1.
 */
interface SelectionListener {
    fun onDismiss()

    fun select(index: Int = -1)
}
