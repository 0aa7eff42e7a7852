/*
 * Holds one referral code record for kotlinx.serialization. The JSON keys "users" and "created"
 * fill isUsed and createdAt, and any missing field falls back to empty or zero.
 */
package com.zentenix.notchscreenviex.Models

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class ReferralCodeModel(
    val code: String = "",
    @SerialName("users")
    val isUsed: Int = 0,
    @SerialName("created")
    val createdAt: String = ""
)
