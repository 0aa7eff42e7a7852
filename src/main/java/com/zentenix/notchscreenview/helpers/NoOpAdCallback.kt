/*
 * ResultCallback that ignores every result it receives.
 */
package com.zentenix.notchscreenview.helpers

import app.ads.ResultCallback

class NoOpAdCallback : ResultCallback {
    override fun onResult(result: String) {}
}
