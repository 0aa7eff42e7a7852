/*
 * Marks the device as unplugged and clears the charging state held in NotchMetrics.
 */
package com.zentenix.notchscreenview.service

import notch.NotchMetrics

suspend fun disableFeatureCoroutine() {
    NotchMetrics.plugged = false
    NotchMetrics.resetCharging()
}
