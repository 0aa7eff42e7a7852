package app.recorder

import android.content.Context

object AccessibilityChecker {

    /** The island's accessibility service is enabled; false without a context. */
    fun isEnabled(context: Context?): Boolean =
        context != null && SystemSettingsHelper.isNotchAccessibilityEnabled(context)
}
