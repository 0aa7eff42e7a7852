/*
 * Pairs an Int device subtype with an icon of any type, which may be null.
 */
package com.zentenix.notchscreenview.Models

data class BluetoothDeviceInfo(
    val subType: Int,
    val icon: Any?
)
