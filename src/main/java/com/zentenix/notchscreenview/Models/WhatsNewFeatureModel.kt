/*
 * Describes one "what's new" entry through Int resource ids; the full image and Lottie resource
 * are optional, and isNew defaults to false.
 */
package com.zentenix.notchscreenview.Models

import feature.WhatsNewFeatureType

data class WhatsNewFeatureModel(
    val type: WhatsNewFeatureType,
    val eventName: String,
    val titleWhatsRes: Int,
    val descriptionRes: Int,
    val imageSmallRes: Int,
    val iconRes: Int,
    val imageFullRes: Int? = null,
    val lottieRes: Int? = null,
    val isNew: Boolean = false
)
