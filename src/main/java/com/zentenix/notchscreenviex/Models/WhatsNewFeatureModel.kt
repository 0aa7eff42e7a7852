package com.zentenix.notchscreenviex.Models

import whatsnew.WhatsNewFeatureType

/**
 * Entries with null imageFullRes or lottieRes have no full image or animation.
 */
data class WhatsNewFeatureModel  constructor(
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
