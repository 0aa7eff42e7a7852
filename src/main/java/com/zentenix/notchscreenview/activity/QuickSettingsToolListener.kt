/*
 * Implements the quick settings adapter's click listener with an empty handler, so clicks routed
 * through it change nothing.
 */
package com.zentenix.notchscreenview.activity

import android.widget.ImageView
import com.zentenix.notchscreenviex.Models.QuickSettingType
import app.adapters.QuickSettingsAdapter

class QuickSettingsToolListener : QuickSettingsAdapter.QuickSettingClickListener {
    override fun onSettingClick(
        view: ImageView?,
        type: QuickSettingType?,
        nameOfTool: String?,
        isEnabled: Boolean
    ) {
    }
}
