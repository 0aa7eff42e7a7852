/*
 * Handles one press on the invite dialog according to the shared result. A result of 0 checks the
 * entered code, 2 restores the default dialog, and any other value cancels the dialog. The result
 * and processing holders are shared with the UI jobs, which move the result between 0, 1 and 2 and
 * clear processing when they finish.
 */
package com.zentenix.notchscreenview.activity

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
import com.zentenix.notchscreenviex.activity.MainActivity

internal suspend fun InviteDialogJob(result: Ref.IntRef,referralCode: String,ourReferralCode: String?,dialog: Dialog,remoteDataStore: RemoteStore,activity: MainActivity,processing: Ref.BooleanRef,ivIcon: ImageView,tvTitle: TextView,tvSubtitle: TextView,btnCancel: TextView,btnAccept: TextView,tvLooseOut: TextView,etCode: EditText) {
        when (result.element) {
            0 -> {
                // Entering your own code is refused without a remote lookup. A null
                // ourReferralCode never equals the entered code, so in that case the lookup always
                // runs.
                if (referralCode != ourReferralCode) {
                    // The check runs in a new scope, so this function returns before the lookup
                    // finishes.
                    CoroutineScope(Dispatchers.IO).launch {
                        InviteCodeCheckJob(
                            remoteDataStore,
                            referralCode,
                            result,
                            activity,
                            processing,
                            ivIcon,
                            tvTitle,
                            tvSubtitle,
                            btnCancel,
                            btnAccept,
                            tvLooseOut,
                            etCode
                        )
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        SelfInviteToastJob(activity,processing)
                    }
                }
            }
            2 -> {
                withContext(Dispatchers.Main) {
                    InviteDefaultUiJob(
                        ivIcon,
                        tvTitle,
                        activity,
                        tvSubtitle,
                        btnAccept,
                        btnCancel,
                        tvLooseOut,
                        processing,
                        result
                    )
                }
            }
            else -> {
                // This branch is reached with result 1 after a code was applied.
                dialog.cancel()
            }
        }
    }
