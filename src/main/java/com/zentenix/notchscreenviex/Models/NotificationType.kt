/*
 * Enumerates three notification categories: normal, music and call.
 */
package com.zentenix.notchscreenviex.Models

enum class NotificationType{ NORMAL, MUSIC,CALL }
