/*
 * Clears processing so the invite dialog can take another press.
 */
package com.zentenix.notchscreenview.activity

import kotlin.jvm.internal.Ref

internal fun InviteDialogResetJob(processing: Ref.BooleanRef) {
                processing.element = false
            }
