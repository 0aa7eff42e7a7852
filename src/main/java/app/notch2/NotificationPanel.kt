package app.notch2

import android.app.Notification
import android.app.RemoteInput
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import colors.ColorShade
import com.zentenix.notchscreenviex.Models.NotificationData
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.view.View
import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlinx.coroutines.delay

class NotificationPanel {

    companion object {
        // Mirrors the app-wise auto colour setting, which NotchPreferences pushes here whenever it
        // is read or written.
        private var panelOpen = false
        private var expanded = false

        // Set by the notification processor while the reply field of the page in view is open,
        // so a new post does not move the pager away from it.
        var isSticky = false

        fun isPanelOpen(): Boolean = panelOpen

        fun setPanelOpen(open: Boolean) {
            panelOpen = open
        }

        fun isExpanded(): Boolean = expanded

        /**
         * Returns the first run of 4 to 8 digits in the text, e.g. "Your code is 482913" gives
         * "482913"; null when there is none.
         */
        fun extractOtp(text: String): String? {
            return Regex("\\b\\d{4,8}\\b").find(text)?.value
        }

        /** Puts the code on the clipboard; nothing happens without a service context. */
        fun copyOtp(otp: String) {
            val ctx = MyAccesibilityService.context ?: return
            val clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
            clipboard.setPrimaryClip(ClipData.newPlainText("otp", otp))
        }

        /**
         * Sends the typed text through the action's first remote input. Returns true only when
         * the action intent was sent.
         */
        fun sendReply(action: Notification.Action, reply: String, panel: View): Boolean {
            val remoteInput = action.remoteInputs?.firstOrNull() ?: return false
            val intent = Intent()
            val results = Bundle().apply { putCharSequence(remoteInput.resultKey, reply) }
            RemoteInput.addResultsToIntent(arrayOf(remoteInput), intent, results)
            return try {
                action.actionIntent?.send(panel.context, 0, intent)
                action.actionIntent != null
            } catch (e: Exception) {
                false
            }
        }
    }

    class NotificationAdapter : RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>() {

        // Colours and text sizes of the current page, set by bindNotification and
        // runPagerRefresh and read when a row is drawn.
        var backgroundColor: Int = Color.BLACK
        var textColor: Int = Color.WHITE
        var dimTextColor: Int = Color.GRAY
        var highlightColor: Int = Color.WHITE
        var highlightTint: Int = Color.TRANSPARENT
        var textTint: Int = Color.TRANSPARENT
        var silentMode: Boolean = false
        var titleTextSize: Int = 0
        var bodyTextSize: Int = 0
        var smallTextSize: Int = 0
        var fontStyle: String = "System"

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
                            AppPreferences.getInt(MyAccesibilityService.context, "keyNotchStyle", 1)
                        }
                        val isBorderEnabled = withContext(Dispatchers.IO) {
                            AppPreferences.getBoolean(MyAccesibilityService.context, "isBigNotchBorderEnabled", false)
                        }
                        val borderColor = withContext(Dispatchers.IO) {
                            AppPreferences.getString(MyAccesibilityService.context, "notchExpandedBorderColorKey", "#FFFF00FF")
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
            IslandAnimator.hideView(true)
        }

        private suspend fun runPagerRefresh(
            animate: Boolean,
            fromSwipe: Boolean,
            forceReset: Boolean
        ) {
            // A non-animated refresh waits longer (400 ms against 100 ms) before touching the
            // pager.
            delay(if (animate) 100L else 400L)
            val pager = NotchLayoutHolder.pagerView ?: return
            try {
                val myView = pager.getChildAt(0) as? RecyclerView ?: return
                // Item animations are turned off, so the isAnimating and isRunning checks in the
                // settle loop below mostly reflect layout work.
                myView.itemAnimator = null
                val currentColors = IslandPrefs.loadColors(true)
                backgroundColor = currentColors.first
                textColor = currentColors.second
                dimTextColor = withContext(Dispatchers.IO) {
                    IslandPrefs.loadDimTextColor(currentColors.second)
                }

                silentMode = withContext(Dispatchers.IO) { IslandPrefs.isSilentMode() }
                titleTextSize = withContext(Dispatchers.IO) { readTintSetting() }
                bodyTextSize = withContext(Dispatchers.IO) { readAltTintSetting() }
                smallTextSize = withContext(Dispatchers.IO) { readDotSetting() }
                fontStyle = withContext(Dispatchers.IO) { readFontStyle() }

                // Only the exact black-on-white pairing counts as the default theme; any other
                // colour pair highlights with its own text colour.
                val isNotchDefaultTheme =
                    backgroundColor == Color.BLACK && textColor == Color.WHITE
                highlightColor =
                    if (isNotchDefaultTheme) Color.parseColor("#79A8FF") else textColor

                highlightTint = ColorUtils.setAlphaComponent(highlightColor, 38)
                textTint = ColorUtils.setAlphaComponent(textColor, 38)

                NotchLayoutHolder.pagerIndicator?.let { i ->
                    i.setDotColor(ColorUtils.setAlphaComponent(textColor, 76))
                    i.setSelectedDotColor(textColor)
                }

                val currentNotifications =
                    MyAccesibilityService.notifications
                // Copies the shared list before submitting, so later changes to the service's list
                // do not alter what the adapter holds; a null list becomes empty.
                val safeNotifications = currentNotifications?.toList()
                    ?: emptyList()

                submitList(safeNotifications)

                // An empty list has no page to reset or dot colour to sync, so the settle wait and
                // pager work are skipped.
                if (safeNotifications.isEmpty()) return

                delay(150L)

                // Wait up to 800 ms for running animations and layout passes to settle.
                val maxWaitMs = 800L
                var totalWaitedMs = 0L
                val step = 20L

                // Polls every 20 ms and stops at 800 ms whether or not the view is idle, so a list
                // that keeps animating still gets refreshed, at most 40 polls later.
                while (totalWaitedMs < maxWaitMs) {
                    val isBusy = myView.isAnimating ||
                            myView.itemAnimator?.isRunning == true ||
                            myView.isComputingLayout

                    if (!isBusy) break

                    delay(step)
                    totalWaitedMs += step
                }
                // Posted rather than called directly, so the pager update runs on the view's
                // thread after the current frame.
                myView.post {
                    refreshPager(myView, fromSwipe, forceReset, safeNotifications)
                }
                if (!animate) {
                    // Runs only when not animating, 150 ms later than the refresh posted just
                    // above, so the first item's colour is checked after that refresh has run.
                    myView.postDelayed({
                        syncDotColor(myView, this)
                    }, 150L)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private suspend fun readTintSetting(): Int {
            return NotchManager.toPixelSize(
                NotchSizes.fromTint(NotchPreferences.loadTint(MyAccesibilityService.context))
            )
        }

        private suspend fun readAltTintSetting(): Int {
            return NotchManager.toPixelSize(
                NotchSizes.fromAltTint(NotchPreferences.loadAltTint(MyAccesibilityService.context))
            )
        }

        private suspend fun readDotSetting(): Int {
            return NotchManager.toPixelSize(
                NotchSizes.fromDot(NotchPreferences.loadDot(MyAccesibilityService.context))
            )
        }

        private suspend fun readFontStyle(): String {
            return AppPreferences.instance.getString(
                MyAccesibilityService.context, "key_font_style", "System"
            )
        }

        companion object {
            internal fun syncDotColor(pager: RecyclerView, adapter: NotificationAdapter) {
                try {
                    val firstHolder = pager.findViewHolderForAdapterPosition(0) as? NotificationViewHolder

                    if (firstHolder != null) {
                        val currentDotColor = firstHolder.appName?.currentTextColor

                        // When the highlight is managed elsewhere the first item is always
                        // redrawn; otherwise only when its app name colour differs from the
                        // adapter's text colour.
                        val isOutOfSync = IslandPrefs.isHighlightManaged() ||
                                (currentDotColor != null && currentDotColor != adapter.textColor)

                        if (isOutOfSync) {
                            adapter.refreshItemAt(0)
                        }
                    }
                } catch (e: Exception) {
                }
            }
            internal fun refreshPager(
                pager: RecyclerView,
                instant: Boolean,
                resetToFirst: Boolean,
                safe: List<out Any?>
            ) {
                try {
                    // Changing the current page during a layout pass is not allowed, so this call
                    // does nothing then instead of retrying.
                    if (pager.isComputingLayout) return
                    val adapter = pager.adapter
                    if (adapter != null && adapter.itemCount > 0) {
                        if (IslandPrefs.isTintOverride()) IslandPrefs.setTintOverride(false)

                        val targetPosition = NotchLayoutHolder.pagerView?.currentItem ?: 0
                        val viewHolder = pager.findViewHolderForAdapterPosition(
                            targetPosition
                        ) as? NotificationViewHolder

                        // A visible reply layout on the current page blocks the jump back to the
                        // first page, so an open reply is not pulled out from under the user.
                        val isLayoutVisible = viewHolder?.replyLayout?.visibility == View.VISIBLE

                        if (!isLayoutVisible) {
                            // Jumps to the first page and resets the indicator to the list size
                            // only on a swipe-driven or forced refresh.
                            if (instant || resetToFirst) {
                                NotchLayoutHolder.pagerView?.setCurrentItem(0, true)
                                NotchLayoutHolder.pagerIndicator?.p(
                                    safe.size,
                                    0
                                )
                            }
                        }
                    }
                } catch (_: Exception) {

                }
            }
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

    object ClearActions {
        suspend fun clearNotchList() {
            // The list is cleared first, so the empty branch below runs unless the service's list
            // is null or refilled in between.
            MyAccesibilityService.notifications?.clear()
            val currentNotifs =
                MyAccesibilityService.notifications

            if (currentNotifs.isNullOrEmpty()) {
                IslandAnimator.hideIsland(true)
                if (NotchLayoutHolder.quickVisibility == View.VISIBLE) {
                    CallSessionManager.showMultiNotif("clear")
                    NotchFlags.setClearing(false)
                }

                if (NotchLayoutHolder.digitalVisibility == View.VISIBLE) {
                    val bg = NotchLayoutHolder.callNotchBackground
                    if (bg != null && bg.visibility == View.VISIBLE) {
                        CallSessionManager.showNotifNotch("clear")
                    }
                }

                IslandPrefs.resetNotchState()

                SoundPlayer.playSound(MyAccesibilityService.context, true)
            }

            // Refresh and history clearing run on every call, even when the list is not empty
            // afterwards.
            IslandPrefs.refreshNotch()
            IslandPrefs.clearHistory()
        }
    }

}
