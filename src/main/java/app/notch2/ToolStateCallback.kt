/*
 * Responds to quick-setting taps. It first passes the type to QuickSettingsManager, then logs a
 * "Notch" event named after the resolved tool and a state label.
 */
package app.notch2

import android.content.Context
import android.widget.ImageView
import app.adapters.QuickSettingsAdapter
import com.zentenix.notchscreenviex.Models.QuickSettingType
import com.zentenix.notchscreenviex.helpers.MyAppIsland

class ToolStateCallback(private val context: Context) : QuickSettingsAdapter.QuickSettingClickListener {

    override fun onSettingClick(
        view: ImageView?,
        type: QuickSettingType?,
        nameOfTool: String?,
        checked: Boolean
    ) {
        // This runs before the try, so tracking failures never block the setting change.
        QuickSettingsManager.handleSettingClick(type, context)
        try {
            val toolName = NotchStateStore.resolveToolName(nameOfTool)
            // With checked true, any tool other than Ring logs "<tool>_Off", while Ring logs
            // "Ring_On".
            val turningOn = if (checked) "Off" else "On"
            // Ring's state label is the reverse of the other tools'
            val state = when (toolName) {
                "Ring" -> if (!checked) "Off" else "On"
                else -> turningOn
            }
            // Exceptions from name resolution or tracking are swallowed, so no event is logged
            // when they fail.
            MyAppIsland.trackEvent(context, "Notch", "${toolName}_$state")
        } catch (_: Exception) {
        }
    }
}
