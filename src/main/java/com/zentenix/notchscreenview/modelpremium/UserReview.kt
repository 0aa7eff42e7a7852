/*
 * Holds a user's name, country and comment, plus two images stored as integers.
 */
package com.zentenix.notchscreenview.modelpremium

data class UserReview(
    val userName: String,
    val userImage: Int,
    val countryName: String,
    val comment: String,
    val otherImage: Int
)
