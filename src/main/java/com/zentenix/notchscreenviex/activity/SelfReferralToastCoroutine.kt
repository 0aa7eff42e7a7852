/*
 * Shows a long toast refusing a self-referral, then clears the shared busy flag so the dialog
 * accepts another attempt.
 */
package com.zentenix.notchscreenviex.activity

import android.widget.Toast
import kotlin.jvm.internal.Ref

suspend fun selfReferralToastCoroutine(mainActivity: MainActivity, isProcessing: Ref.BooleanRef) {
    Toast.makeText(
        mainActivity,
        "Invite a friend to earn rewards, Self-referrals aren’t allowed.",
        Toast.LENGTH_LONG
    ).show()
    isProcessing.element = false
}
