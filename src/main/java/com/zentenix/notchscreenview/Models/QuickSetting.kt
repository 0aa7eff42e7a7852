/*
 * Describes one toggle by name and QuickSettingType, with isEnabled declared var so it can change
 * in place.
 */
package com.zentenix.notchscreenview.Models

data class QuickSetting(
    val name: String,
    val type: QuickSettingType,
    var isEnabled: Boolean
)
