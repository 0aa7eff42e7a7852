/*
 * A ResultCallback that ignores its result, for callers needing none.
 */
package com.zentenix.notchscreenviex.helpers

import app.ads.ResultCallback

class NoOpCallback : ResultCallback {
    override fun onResult(s: String) {
    }
}
