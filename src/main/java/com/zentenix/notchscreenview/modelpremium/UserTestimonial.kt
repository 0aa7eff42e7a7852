/*
 * Holds a user's name, country and country code, plus video and thumbnail strings.
 */
package com.zentenix.notchscreenview.modelpremium

data class UserTestimonial(
    val userName: String,
    val userVideo: String,
    val countryName: String,
    val countryCode: String,
    val thumbnailUrl: String
)
