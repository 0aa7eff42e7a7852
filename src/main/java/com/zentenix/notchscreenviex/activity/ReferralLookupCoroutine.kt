/*
 * Asks RemoteStore for a one-character result for a referral code and turns it into a new referral
 * state plus a UI update. The state in referralStatus is written on the calling thread before the
 * main-thread UI coroutine is launched. referralDialogCoroutine therefore sees 1 or 2 on its next
 * call: 1 makes it cancel the dialog, and 2 makes it restore the invite prompt. Each UI update
 * runs in its own new main-dispatcher scope and is not awaited.
 */
package com.zentenix.notchscreenviex.activity

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.notch2.RemoteStore
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun referralLookupCoroutine(
    remoteStore: RemoteStore,
    referralCode: String,
    referralStatus: Ref.IntRef,
    mainActivity: MainActivity,
    isProcessing: Ref.BooleanRef,
    qref: ImageView,
    tvheading: TextView,
    tvdes: TextView,
    yesButtonReferral: TextView,
    noButton: TextView,
    text: TextView,
    editText: EditText
) {
    // 'I' only clears the busy flag, 'O' marks the code as used, any other result sets state 2
    when (remoteStore.fetchChar(referralCode)) {
        'I' -> CoroutineScope(Dispatchers.Main).launch {
            resetFlagCoroutine(
                flag = isProcessing
            )
        }

        'O' -> {
            // A successful result marks the code as used in NotchPreferences before the UI update
            // is scheduled.
            referralStatus.element = 1
            NotchPreferences.setReferralCodeTimeUsed(mainActivity.applicationContext, true)
            CoroutineScope(Dispatchers.Main).launch {
                referralAppliedCoroutine(
                    qref,
                    tvheading,
                    mainActivity,
                    tvdes,
                    yesButtonReferral,
                    noButton,
                    text,
                    editText,
                    isProcessing
                )
            }
        }

        else -> {
            // Every result other than 'I' or 'O' lands here, including any unexpected character.
            referralStatus.element = 2
            CoroutineScope(Dispatchers.Main).launch {
                referralNotAppliedCoroutine(
                    qref,
                    tvheading,
                    mainActivity,
                    tvdes,
                    yesButtonReferral,
                    noButton,
                    editText,
                    text,
                    isProcessing
                )
            }
        }
    }
}
