package com.zentenix.notchscreenviex.activity

import android.app.Dialog
import android.view.View
import com.zentenix.notchscreenviex.customthemeviews.MyLanguageTextView
import kotlin.jvm.internal.Ref

/**
 * Description: Handles the result returned from the dialog.
 */
internal suspend fun ReferToGetPremiumActivity.dialogResultAction(
    dialog: Dialog,
    txtTryAgain: MyLanguageTextView,
    isDialog: Ref.BooleanRef
) = fetchReferralCode {
    // A successful load closes the dialog, and networkRetryCount is left alone.
    if (it) {
        dialog.dismiss()
    } else {
        // The try-again text appears on exactly the third failure; later failures leave it as is.
        networkRetryCount++
        if (networkRetryCount == 3) {
            txtTryAgain.visibility = View.VISIBLE
        }
    }
    // Cleared on both outcomes so another attempt can start.
    isDialog.element = false
}
