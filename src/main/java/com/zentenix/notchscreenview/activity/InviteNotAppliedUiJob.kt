/*
 * Shows the rejected-code state of the invite dialog, with a cancel button and an underlined
 * try-again button. The result stays at the 2 that InviteCodeCheckJob set, so pressing try again
 * restores the default dialog.
 */
package com.zentenix.notchscreenview.activity

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.recorder.StringResolver
import com.zentenix.notchscreenview.R
import kotlin.jvm.internal.Ref
import com.zentenix.notchscreenviex.activity.MainActivity

internal fun InviteNotAppliedUiJob(ivIcon: ImageView,tvTitle: TextView,activity: MainActivity,tvSubtitle: TextView,btnCancel: TextView,btnAccept: TextView,etCode: EditText,tvLooseOut: TextView,processing: Ref.BooleanRef) {
                    ivIcon.setImageResource(R.drawable.img_referral_code_not_applied)
                    tvTitle.text = StringResolver.resolve(activity.applicationContext, R.string.code_not_applied)
                    tvSubtitle.text = StringResolver.resolve(activity.applicationContext, R.string.code_not_applied_info)
                    btnCancel.text = StringResolver.resolve(activity.applicationContext, R.string.cancel)
                    btnAccept.text = StringResolver.resolve(activity.applicationContext, R.string.try_again_underline)
                    // The input and the warning text are hidden here. InviteDefaultUiJob shows the
                    // warning text again.
                    etCode.visibility = View.GONE
                    tvLooseOut.visibility = View.GONE
                    processing.element = false
                }
