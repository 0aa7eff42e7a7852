/*
 * Puts the invite dialog back in its first state. It shows the apply-code icon, the invitation
 * texts, accept and decline buttons and the warning text. Setting result to 0 means the next
 * InviteDialogJob call checks a code again.
 */
package com.zentenix.notchscreenview.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.recorder.StringResolver
import com.zentenix.notchscreenview.R
import kotlin.jvm.internal.Ref
import com.zentenix.notchscreenviex.activity.MainActivity

internal fun InviteDefaultUiJob(ivIcon: ImageView,tvTitle: TextView,activity: MainActivity,tvSubtitle: TextView,btnAccept: TextView,btnCancel: TextView,tvLooseOut: TextView,processing: Ref.BooleanRef,result: Ref.IntRef) {
                    ivIcon.setImageResource(R.drawable.img_referral_apply_code)
                    tvTitle.text = StringResolver.resolve(activity.applicationContext, R.string.accept_invitation)
                    tvSubtitle.text = StringResolver.resolve(activity.applicationContext, R.string.accept_invitation_info)
                    btnAccept.text = StringResolver.resolve(activity.applicationContext, R.string.accept_invite)
                    btnCancel.text = StringResolver.resolve(activity.applicationContext, R.string.decline)
                    tvLooseOut.visibility = View.VISIBLE
                    processing.element = false
                    // InviteDialogJob calls this only when result is 2, after a rejected code.
                    result.element = 0
                }
