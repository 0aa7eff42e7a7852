/*
 * Pairs a text string with its line count; neither has a default.
 */
package com.zentenix.notchscreenviex.Models

data class PushNotificationData(
    val text: String,
    val lineCount: Int
)
