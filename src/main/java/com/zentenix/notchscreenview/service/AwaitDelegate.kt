/*
 * Exposes ConfigStore.findFeatureToShow as a suspend invoke operator, callable only inside this
 * class.
 */
package com.zentenix.notchscreenview.service

import app.notch2.ConfigStore

internal class AwaitDelegate {
    private suspend operator fun invoke() = ConfigStore.findFeatureToShow()
}
