/*
 * Names a quick-setting toggle and its type; only isEnabled can be changed after construction.
 */
package com.zentenix.notchscreenviex.Models

data class QuickSetting(
    val name: String,
    val type: QuickSettingType,
    var isEnabled: Boolean,

    )
