/*
 * Holds a review's author, country and comment, with both images stored as Int.
 */
package com.zentenix.notchscreenviex.modelpremium

data class UserReview(
    val userName: String,
    val userImage: Int,
    val countryName: String,
    val comment: String,
    val otherImage: Int,

)
