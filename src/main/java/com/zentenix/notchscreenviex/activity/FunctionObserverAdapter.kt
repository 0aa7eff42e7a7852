/*
 * Wraps a plain function as a lifecycle Observer that forwards each value to it, with equality and
 * hashing taken from the wrapped function.
 */
package com.zentenix.notchscreenviex.activity

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserverAdapter(
    private val function: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function(value)
    }

    /**
     * This adapter equals any Observer that is also a FunctionAdapter and wraps an equal function,
     * even when that Observer is a different instance.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return this.getFunctionDelegate() == other.getFunctionDelegate()
        }
        return false
    }

    override fun hashCode(): Int = getFunctionDelegate().hashCode()

    override fun getFunctionDelegate(): Function<*> = function
}
