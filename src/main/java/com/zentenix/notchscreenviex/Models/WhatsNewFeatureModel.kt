/*
 * Describes one what's-new feature: its type, event name and resource ids, with optional
 * full-image and animation ids and a new flag.
 */
package com.zentenix.notchscreenviex.Models

import app.features.FeatureType

data class WhatsNewFeatureModel  constructor(
    val type: FeatureType,
    val eventName: String,
    val titleWhatsRes: Int,
    val descriptionRes: Int,
    val imageSmallRes: Int,
    val iconRes: Int,
    val imageFullRes: Int? = null,
    val lottieRes: Int? = null,
    val isNew: Boolean = false
)
