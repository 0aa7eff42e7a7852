/*
 * Switches the invite dialog to its code-applied state. It sets the applied icon and texts, turns
 * the accept button into a continue-to-app button, and hides the cancel button, the warning text
 * and the code input. It also clears processing and saves the used flag.
 */
package com.zentenix.notchscreenview.activity

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.recorder.StringResolver
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlin.jvm.internal.Ref
import com.zentenix.notchscreenviex.activity.MainActivity

internal fun InviteAppliedUiJob(ivIcon: ImageView,tvTitle: TextView,activity: MainActivity,tvSubtitle: TextView,btnCancel: TextView,btnAccept: TextView,tvLooseOut: TextView,etCode: EditText,processing: Ref.BooleanRef) {
                    ivIcon.setImageResource(R.drawable.img_referral_code_applied)
                    tvTitle.text = StringResolver.resolve(activity.applicationContext, R.string.code_applied)
                    tvSubtitle.text = StringResolver.resolve(activity.applicationContext, R.string.code_applied_info)
                    btnCancel.visibility = View.GONE
                    btnAccept.text = StringResolver.resolve(activity.applicationContext, R.string.continue_to_app)
                    tvLooseOut.visibility = View.GONE
                    etCode.visibility = View.GONE
                    // The used flag was already saved by InviteCodeCheckJob before this job was
                    // posted. It is written again here, after the views have changed.
                    processing.element = false
                    NotchPreferences.setReferralCodeTimeUsed(activity.applicationContext, true)
                }
