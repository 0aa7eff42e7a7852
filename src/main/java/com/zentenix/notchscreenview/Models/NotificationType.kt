/*
 * Defines three notification categories: normal, music and call.
 */
package com.zentenix.notchscreenview.Models

enum class NotificationType {
    NORMAL, MUSIC, CALL,
}
