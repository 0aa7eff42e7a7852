package com.zentenix.notchscreenview.activity

import android.widget.ImageView
import com.zentenix.notchscreenview.Models.QuickSettingType
import adapters.QuickSettingsToolAdapter

/**
 * Clicks on the tool list are ignored. Every argument is unused.
 */
class QuickSettingsToolListener : QuickSettingsToolAdapter.QuickSettingClickListener {
    override fun onSettingClick(
        view: ImageView,
        type: QuickSettingType?,
        nameOfTool: String,
        isEnabled: Boolean
    ) {
    }
}
