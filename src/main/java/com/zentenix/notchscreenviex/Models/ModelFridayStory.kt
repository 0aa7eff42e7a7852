/*
 * Two-part story screen data: titles, subtitles, text, two Int image values and a millisecond
 * duration.
 */
package com.zentenix.notchscreenviex.Models

data class ModelFridayStory(
    val title: String,
    val subtitle: String,
    val text1: String,
    val title2: String,
    val subtitle2: String,
    val img: Int,
    val img2: Int,
    val durationMs: Long
)
