/*
 * Pairs an integer subtype with an icon of any type, which may be null.
 */
package com.zentenix.notchscreenviex.Models

data class BluetoothDeviceInfo(val subType: Int, val icon: Any?)
