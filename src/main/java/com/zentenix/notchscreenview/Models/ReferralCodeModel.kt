/*
 * Serializable referral code record: JSON keys users and created fill isUsed and createdAt, and
 * absent keys take the defaults.
 */
package com.zentenix.notchscreenview.Models

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class ReferralCodeModel(
    val code: String = "",
    @SerialName("users") val isUsed: Int = 0,
    @SerialName("created") val createdAt: String = ""
)
