/*
 * Pairs a text string with its line count, and both values are required.
 */
package com.zentenix.notchscreenview.Models

data class PushNotificationData(val text: String, val lineCount: Int)
