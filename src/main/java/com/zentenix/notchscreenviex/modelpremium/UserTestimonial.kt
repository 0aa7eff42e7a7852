/*
 * Holds a testimonial's author and country plus video and thumbnail references as strings.
 */
package com.zentenix.notchscreenviex.modelpremium

data class UserTestimonial(
    val userName: String,
    val userVideo: String,
    val countryName: String,
    val countryCode: String,
    val thumbnailUrl: String
)
