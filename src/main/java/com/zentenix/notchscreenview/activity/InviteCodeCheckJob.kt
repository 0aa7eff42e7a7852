/*
 * Looks up the entered code in the remote store on a background thread. The returned status
 * character decides the new shared result value and which dialog update is posted to the main
 * thread. The result is written on this thread before the UI job is posted, and each posted UI job
 * clears processing.
 */
package com.zentenix.notchscreenview.activity

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.notch2.RemoteStore
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.zentenix.notchscreenviex.activity.MainActivity

internal suspend fun InviteCodeCheckJob(remoteDataStore: RemoteStore,referralCode: String,result: Ref.IntRef,activity: MainActivity,processing: Ref.BooleanRef,ivIcon: ImageView,tvTitle: TextView,tvSubtitle: TextView,btnCancel: TextView,btnAccept: TextView,tvLooseOut: TextView,etCode: EditText) {
            // fetchChar suspends for the lookup. InviteDialogJob launches this function on
            // Dispatchers.IO.
            val status = remoteDataStore.fetchChar(referralCode)
            // 'O' applies the code, 'I' only re-enables the dialog, anything else rejects it
            when (status) {
                'O' -> {
                    // Result 1 means the code was applied, so the next InviteDialogJob call
                    // cancels the dialog.
                    result.element = 1
                    NotchPreferences.setReferralCodeTimeUsed(activity.applicationContext, true)
                    CoroutineScope(Dispatchers.Main).launch {
                        InviteAppliedUiJob(
                            ivIcon,
                            tvTitle,
                            activity,
                            tvSubtitle,
                            btnCancel,
                            btnAccept,
                            tvLooseOut,
                            etCode,
                            processing
                        )
                    }
                }
                'I' -> {
                    // The result is left unchanged, still 0, so the next press runs the remote
                    // check again.
                    CoroutineScope(Dispatchers.Main).launch {
                        InviteDialogResetJob(processing)
                    }
                }
                else -> {
                    // Result 2 makes the next InviteDialogJob call restore the default dialog
                    // through InviteDefaultUiJob, which sets the result back to 0.
                    result.element = 2
                    CoroutineScope(Dispatchers.Main).launch {
                        InviteNotAppliedUiJob(
                            ivIcon,
                            tvTitle,
                            activity,
                            tvSubtitle,
                            btnCancel,
                            btnAccept,
                            etCode,
                            tvLooseOut,
                            processing
                        )
                    }
                }
            }
        }
