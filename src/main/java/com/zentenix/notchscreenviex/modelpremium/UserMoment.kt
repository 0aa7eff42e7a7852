/*
 * Holds a user's name and country plus an image typed as Any.
 */
package com.zentenix.notchscreenviex.modelpremium

data class UserMoment(
    val userName: String,
    val userImage: Any,
    val countryName: String
)
