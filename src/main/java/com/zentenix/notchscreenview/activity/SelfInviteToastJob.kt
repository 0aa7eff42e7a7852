/*
 * Shows a long toast saying self-referrals are not allowed, then clears processing.
 */
package com.zentenix.notchscreenview.activity

import android.widget.Toast
import kotlin.jvm.internal.Ref
import com.zentenix.notchscreenviex.activity.MainActivity

internal fun SelfInviteToastJob(activity: MainActivity,processing: Ref.BooleanRef) {
                    Toast.makeText(
                        activity,
                        "Invite a friend to earn rewards, Self-referrals aren’t allowed.",
                        Toast.LENGTH_LONG
                    ).show()
                    // Clearing processing lets the user enter a different code.
                    processing.element = false
                }
