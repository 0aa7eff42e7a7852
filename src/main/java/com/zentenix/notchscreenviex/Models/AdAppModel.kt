/*
 * One app to show, with a drawable resource image, display text and its package name.
 */
package com.zentenix.notchscreenviex.Models

import androidx.annotation.DrawableRes

class AdAppModel(
    @DrawableRes
    var image: Int,
    var title: String,
    var subtitle: String,
    var rating: String,
    var packageName: String
)
