/*
 * Enumerates the seventeen toggle kinds a QuickSetting can carry, and reordering the entries
 * changes their ordinal values.
 */
package com.zentenix.notchscreenview.Models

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
    BATTERYSAVER
}
