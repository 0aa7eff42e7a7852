/*
 * A quick-setting click listener whose handler ignores the view, type, tool name and enabled
 * state, so clicks routed here have no effect.
 */
package com.zentenix.notchscreenviex.activity

import android.widget.ImageView
import com.zentenix.notchscreenviex.Models.QuickSettingType
import app.adapters.QuickSettingsAdapter

private class ToolSelectionCallback : QuickSettingsAdapter.QuickSettingClickListener {
    override fun onSettingClick(
        view: ImageView?,
        type: QuickSettingType?,
        nameOfTool: String?,
        enabled: Boolean
    ) {
    }
}
