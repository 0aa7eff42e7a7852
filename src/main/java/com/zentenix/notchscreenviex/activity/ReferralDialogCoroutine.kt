/*
 * Runs one step of a referral dialog, chosen by the integer state in referralStatus. In state 0 it
 * rejects a code equal to the saved code with a toast, and otherwise starts a remote lookup on the
 * IO dispatcher without waiting for it. State 2 restores the invite UI, and any other value
 * cancels the dialog. The Ref holders let the lookup and UI helpers change the state and the busy
 * flag that later calls see.
 */
package com.zentenix.notchscreenviex.activity

import android.app.Dialog
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.notch2.RemoteStore
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun referralDialogCoroutine(
    referralStatus: Ref.IntRef,
    referralCode: String,
    savedCode: String,
    dialog: Dialog,
    remoteStore: RemoteStore,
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
    when (referralStatus.element) {
        0 -> {
            // This is the self-referral check. A code matching the saved one stops here, so no
            // remote lookup runs.
            if (referralCode == savedCode) {
                withContext(Dispatchers.Main) {
                    selfReferralToastCoroutine(
                        mainActivity = mainActivity,
                        isProcessing = isProcessing
                    )
                }
                return
            }

            // The lookup runs in a new scope that is not tied to this coroutine. This function
            // therefore returns before the result arrives, and referralStatus changes later.
            CoroutineScope(Dispatchers.IO).launch {
                referralLookupCoroutine(
                    remoteStore,
                    referralCode,
                    referralStatus,
                    mainActivity,
                    isProcessing,
                    qref,
                    tvheading,
                    tvdes,
                    yesButtonReferral,
                    noButton,
                    text,
                    editText
                )
            }
        }

        // State 2, which a failed lookup sets, switches the views back to the invite prompt on the
        // main thread. That helper resets the state to 0, so the next call looks up a code again.
        2 -> withContext(Dispatchers.Main) {
            referralInviteUiCoroutine(
                qref,
                tvheading,
                mainActivity,
                tvdes,
                noButton,
                yesButtonReferral,
                text,
                isProcessing,
                referralStatus
            )
        }

        else -> dialog.cancel()

    }
}
