/*
 * Wraps an optional callback; invoking the job runs it, or does nothing when it is null.
 */
package com.zentenix.notchscreenviex.activity

private class ClearSelectionJob(
    private val callback: (() -> Unit)?) {
    operator fun invoke() {
        callback?.invoke()
    }
}
