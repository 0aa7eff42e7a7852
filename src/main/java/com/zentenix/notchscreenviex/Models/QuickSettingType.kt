/*
 * Lists seventeen quick-setting toggle kinds, used as the type of a QuickSetting.
 */
package com.zentenix.notchscreenviex.Models

/**
 * Declaration order fixes each constant's ordinal, so reordering changes any value derived from
 * ordinals.
 */
enum class QuickSettingType {
    DARK_MODE,
    WIFI,
    BLUETOOTH,
    MOBILE_DATA,
    MUTE,
    TORCH,
    AIRPLANE_MODE,
    DND,
    ORIENTATION,
    HOTSPOT,
    LOCATION,
    FOCUSMODE,
    VIBRATE,
    NEARBY,
    SCREENSHARE,
    READINGMODE,
    BATTERYSAVER,
}
