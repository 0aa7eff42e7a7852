/*
 * Reports whether Bluetooth is on, as kept by NotchStateStore.
 */
package com.zentenix.notchscreenviex.service

import app.notch2.NotchStateStore

fun MyAccesibilityService.bluetoothStateCheck(): Boolean {
    return NotchStateStore.isBluetoothOn(MyAccesibilityService.context)
}
