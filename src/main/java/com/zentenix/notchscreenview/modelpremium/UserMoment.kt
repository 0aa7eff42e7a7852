/*
 * Holds a user's name and country, plus an image value of any type.
 */
package com.zentenix.notchscreenview.modelpremium

data class UserMoment(
    val userName: String,
    val userImage: Any,
    val countryName: String
)
