/*
 * Adapts a Kotlin function to a LiveData Observer and passes each changed value to it.
 */
package com.zentenix.notchscreenviex.activity

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

private class ObserverFunctionWrapper(
    private val function: (Any?) -> Unit
) :
    Observer<Any?>,
    FunctionAdapter {
    /**
     * Equality and hashCode both delegate to the wrapped function, so two wrappers around the same
     * function compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Observer<*> || other !is FunctionAdapter) return false
        return functionDelegate == other.functionDelegate
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }

    override fun onChanged(value: Any?) {
        function(value)
    }
}
