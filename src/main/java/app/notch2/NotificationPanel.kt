package app.notch2

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import colors.ColorShade
import com.zentenix.notchscreenviex.Models.NotificationData
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import app.notch2.IslandController2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import prefs.Prefs

class NotificationPanel {


    class NotificationAdapter : RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>() {

        // =====================================================================
        // BIND — colors and background for the notification at a position
        // =====================================================================

        suspend fun bindNotification(position: Int, scroll: Boolean = false) {
            // Any exception skips the rest of the styling, but colors assigned before the failure
            // stay applied, and the refresh below still runs.
            try {
                // A missing list, an out-of-range position or an empty package name all leave the
                // current colors untouched.
                val packageName = MyAccesibilityService.notificationList
                    ?.getOrNull(position)
                    ?.packageName
                    ?.takeIf { it.isNotEmpty() }
                if (!packageName.isNullOrEmpty()) {
                    // 1) colors of the notification's app
                    val (panelMain, panelText) = withContext(Dispatchers.IO) {
                        IslandPrefs.loadNotchColors(true, packageName)
                    }

                    backgroundColor = panelMain
                    textColor = panelText
                    dimTextColor = withContext(Dispatchers.IO) {
                        ColorShade.shade(panelText, 0.55f)
                    }

                    // highlight: white text on black gets a blue accent
                    highlightColor = if (backgroundColor == Color.BLACK && textColor == Color.WHITE)
                        Color.parseColor("#79A8FF")
                    else
                        textColor

                    // alpha 38 ≈ 15 % opacity
                    highlightTint = ColorUtils.setAlphaComponent(highlightColor, 38)

                    // Same alpha as the highlight tint: 38/255 ≈ 0.149.
                    textTint = ColorUtils.setAlphaComponent(textColor, 38)

                    // dots (alpha 76 ≈ 30 % opacity)
                    try {
                        // Errors from the indicator are swallowed so the container and background
                        // below are still applied.
                        val dotColor = ColorUtils.setAlphaComponent(textColor, 76)

                        NotchLayoutHolder.pagerIndicator?.setDotColor(dotColor)
                        NotchLayoutHolder.pagerIndicator?.setSelectedDotColor(textColor)
                    } catch (_: Exception) {}

                    // 2) apply to container
                    NotchLayoutHolder.notchView?.backgroundTintList =
                        ColorStateList.valueOf(panelMain)

                    // 3) background drawable
                    val ctx = MyAccesibilityService.context
                    // Without a context, only the tint from step 2 colors the container.
                    if (ctx != null) {
                        val style = withContext(Dispatchers.IO) {
                            Prefs.getInt(MyAccesibilityService.context, "keyNotchStyle", 1)
                        }
                        val isBorderEnabled = withContext(Dispatchers.IO) {
                            Prefs.getBoolean(MyAccesibilityService.context, "isBigNotchBorderEnabled", false)
                        }
                        val borderColor = withContext(Dispatchers.IO) {
                            Prefs.getString(MyAccesibilityService.context, "notchExpandedBorderColorKey", "#FFFF00FF")
                        }

                        val bg = IslandPrefs.applyNotchBackground(
                            R.drawable.bg_black_notch_notification,
                            ctx,
                            style,
                            panelMain,
                            isBorderEnabled,
                            borderColor
                        )
                        NotchLayoutHolder.notchView?.background = bg
                        // The drawable already has panelMain, so the tint set in step 2 is
                        // cleared; leaving it would recolor the whole drawable, including the
                        // border.
                        NotchLayoutHolder.notchView?.backgroundTintList = null
                    }
                }
            } catch (_: Exception) {
            }

            // Rebinds the row even when the styling was skipped or failed.
            if (scroll)
                notifyItemChanged(position)
        }

        suspend fun reloadAdapter() {
            waitAndSubmitList()
        }

        suspend fun refreshPanel() {
            // Does nothing while the service has no adapter.
            MyAccesibilityService.notificationAdapter?.applyUpdateOnMain(true)
        }

        suspend fun postNotification(notificationData: NotificationData) {
            notificationData.statusBarNotification?.let { sbn ->
                FlagStore.saveNotification(notificationData, sbn)
            }
            // The notification is always saved, but the notch only opens for it when notchState is
            // 0.
            if (NotchLayoutHolder.notchState == 0) {
                CallSessionManager.showNotificationNotch()
                FlagStore.setRunning(false)
            }
        }

        suspend fun clearAll() {
            if (NotchLayoutHolder.notchState == 0) {
                CallSessionManager.showNotifClear("clear")
                FlagStore.setRunning(false)
            }
            // hideView(true) below runs whatever notchState and viewType are.
            if (NotchLayoutHolder.viewType == 0)
                CallSessionManager.showDigitalClear()
            IslandController2.hideView(true)
        }

        // =====================================================================
        // TEXT WATCHER  (for reply EditText)
        // =====================================================================

        class SearchTextWatcher(
            private val holder: NotificationViewHolder ) : TextWatcher {

            override fun afterTextChanged(editable: Editable?) {
                // Whitespace-only or null text counts as empty.
                val hasText = editable
                    ?.toString()
                    ?.trim()
                    ?.isNotEmpty() == true

                if (hasText) {
                    // Clear the tint on the send button when the user types
                    holder.sendReplyButton?.clearColorFilter()
                } else {
                    // Restore grey tint when the field is empty
                    val ctx = MyAccesibilityService.context ?: return
                    // Without a context the filter is left as it was.
                    holder.sendReplyButton?.setColorFilter(ContextCompat.getColor(ctx, R.color.text_lite))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
    }
}
