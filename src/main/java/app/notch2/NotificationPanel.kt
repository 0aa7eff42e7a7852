/*
 * Keeps the panel's shared state (open and expanded flags, the sticky flag, clear timestamps and a
 * pending clear runnable) in a companion, with helpers to find and copy one-time codes and to send
 * an inline reply through a notification action's remote input. NotificationAdapter feeds a paged
 * list of notification pages from MyAccesibilityService.notifications. It colours them either per
 * app (bindNotification) or from the stored theme (runPagerRefresh), and every bind reads those
 * colour and size fields. So they must be set before submitList or notifyDataSetChanged. After a
 * refresh it waits for the pager's RecyclerView to settle, then posts refreshPager and, for
 * non-animated refreshes, a delayed syncDotColor. ClearActions empties the service's list and
 * resets the notch views.
 */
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
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenviex.Models.NotificationData
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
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
        /**
         * Both flags live in the companion, so every user of NotificationPanel sees one shared
         * value; they are read and changed through the getter and setter pair below each.
         */
        private var expanded = false

        // Set by the notification processor while the reply row that Reply opens shows,
        // so a new post does not move the pager away from it.
        var isSticky = false

        /** Whether the reply row that Reply opens (notifReplyLayout) shows. */
        fun isReplyRowShown(): Boolean = NotchLayoutHolder.leftRelativeLayout?.isShown == true

        // Time of the last filter refresh and of the last clear, and a clear still pending on its
        // handler; an overlay reset cancels and zeroes them.
        var lastFilterUpdate = 0L
        /**
         * Both timestamps start at 0L, the same value a reset leaves, so a reader cannot tell a
         * reset apart from no event yet.
         */
        var lastClearedTime = 0L
        var clearanceHandler: android.os.Handler? = null
        var pendingClearance: Runnable? = null

        fun isPanelOpen(): Boolean = panelOpen

        fun setPanelOpen(open: Boolean) {
            panelOpen = open
        }

        fun isExpanded(): Boolean = expanded

        fun setExpanded(value: Boolean) {
            expanded = value
        }

        /**
         * Returns the first run of 4 to 8 digits in the text, e.g. "Your code is 482913" gives
         * "482913"; null when there is none.
         */
        fun extractOtp(text: String): String? {
            // The word boundaries must surround the digits, so "A1234" and a 10-digit number such
            // as "1234567890" give null, while "code 12, pin 4829" skips "12" and returns "4829".
            return Regex("\\b\\d{4,8}\\b").find(text)?.value
        }

        /** Puts the code on the clipboard; nothing happens without a service context. */
        fun copyOtp(otp: String) {
            val ctx = MyAccesibilityService.context ?: return
            // A missing system service or one that is not a ClipboardManager also drops the code
            // silently instead of throwing.
            val clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
            // The clip holds the code as plain text under the label "otp" and replaces whatever
            // clip was primary.
            clipboard.setPrimaryClip(ClipData.newPlainText("otp", otp))
        }

        /**
         * Sends the typed text through the action's first remote input. Returns true only when
         * the action intent was sent.
         */
        fun sendReply(action: Notification.Action, reply: String, panel: View): Boolean {
            // Only the first remote input is filled; an action whose remoteInputs is null or empty
            // returns false before any intent is built.
            val remoteInput = action.remoteInputs?.firstOrNull() ?: return false
            val intent = Intent()
            // The result is keyed by the input's resultKey; addResultsToIntent packs this Bundle
            // into the blank fill-in Intent, which the PendingIntent merges with its own when
            // sent.
            val results = Bundle().apply { putCharSequence(remoteInput.resultKey, reply) }
            RemoteInput.addResultsToIntent(arrayOf(remoteInput), intent, results)
            return try {
                // The panel view only supplies a Context, with request code 0; when actionIntent
                // is null the safe call skips sending and the next line yields false.
                action.actionIntent?.send(panel.context, 0, intent)
                action.actionIntent != null
            } catch (e: Exception) {
                // A PendingIntent.CanceledException or any other failure in send comes back as
                // false, so the click handler keeps the typed text.
                false
            }
        }
    }

    /**
     * Pages are bound from plain fields rather than per-item data, so a colour change shows only
     * after the affected pages are rebound.
     */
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
        /**
         * A size of 0 or less leaves the layout's own text size in place; positive sizes are
         * applied in pixels, not sp.
         */
        var titleTextSize: Int = 0
        var bodyTextSize: Int = 0
        var smallTextSize: Int = 0
        var fontStyle: String = "System"

        // The pages on show, one notification each.
        private var items: List<NotificationData> = emptyList()

        /**
         * Each view is looked up as nullable and used through safe calls, so a page layout lacking
         * one of these ids still binds.
         */
        class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val appName: TextView? = itemView.findViewById(R.id.tv_notif_app_name)
            val appIcon: ImageView? = itemView.findViewById(R.id.iv_notif_app_icon)
            val title: TextView? = itemView.findViewById(R.id.tv_notif_title)
            val text: TextView? = itemView.findViewById(R.id.tv_notif_text)
            val replyLayout: View? = itemView.findViewById(R.id.ll_notif_reply)
            val replyInput: EditText? = itemView.findViewById(R.id.et_notif_reply)
            val sendReplyButton: ImageView? = itemView.findViewById(R.id.iv_notif_send_reply)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_notification_page, parent, false)
            val holder = NotificationViewHolder(view)
            // The watcher is attached once when the holder is created, not on each bind, so a
            // recycled holder never gathers extra listeners.
            holder.replyInput?.addTextChangedListener(SearchTextWatcher(holder))
            return holder
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
            // An out-of-range position leaves the holder showing whatever it held before.
            val data = items.getOrNull(position) ?: return
            holder.appName?.text = data.appName
            holder.appName?.setTextColor(textColor)
            holder.appIcon?.setImageDrawable(data.icon)
            holder.title?.text = data.title
            holder.title?.setTextColor(textColor)
            holder.text?.text = data.text
            holder.text?.setTextColor(dimTextColor)
            // Example: titleTextSize 42 sets the title to 42 px, while 0 keeps the inflated size.
            if (titleTextSize > 0) holder.title?.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize.toFloat())
            if (bodyTextSize > 0) holder.text?.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyTextSize.toFloat())
            if (smallTextSize > 0) holder.appName?.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize.toFloat())
            // A tap on the page opens the notification (its content intent).
            holder.itemView.setOnClickListener { CoroutineScope(Dispatchers.Main).launch { notificationPressCoroutine(it.context, data) } }

            // Reply: shown only for a notification whose actions take a remote input.
            val replyAction = data.statusBarNotification?.notification?.actions
                ?.firstOrNull { !it.remoteInputs.isNullOrEmpty() }
            // Holders are recycled, so the reply row is hidden and emptied on each bind; otherwise
            // a half-typed reply could show on another notification's page.
            holder.replyLayout?.visibility = View.GONE
            holder.replyInput?.setText("")
            holder.sendReplyButton?.setOnClickListener { button ->
                val reply = holder.replyInput?.text?.toString()?.trim().orEmpty()
                // Sending needs an action with a remote input, non-blank trimmed text and a sent
                // intent; if any is missing the text and row stay as they are.
                if (replyAction != null && reply.isNotEmpty() && sendReply(replyAction, reply, button)) {
                    holder.replyInput?.setText("")
                    holder.replyLayout?.visibility = View.GONE
                }
            }
        }

        /** Replaces the pages with [list]. */
        fun submitList(list: List<NotificationData>) {
            // runPagerRefresh passes a toList() copy, so later changes to the service's list reach
            // items only on the next submit; every page is redrawn without diffing.
            items = list
            notifyDataSetChanged()
        }

        /** Redraws one page. */
        fun refreshItemAt(position: Int) {
            // Positions outside items are ignored; for example, refreshItemAt(0) on an empty list
            // does nothing.
            if (position in items.indices) notifyItemChanged(position)
        }

        /** Moves the pager to [position]. */
        fun scrollToPage(position: Int, smooth: Boolean = true) {
            // This moves the pager in NotchLayoutHolder, not necessarily the one this adapter is
            // attached to; with no pager it does nothing.
            NotchLayoutHolder.pagerView?.setCurrentItem(position, smooth)
        }

        /** The action buttons under the pager show those of the notification at [position]. */
        suspend fun bindActions(position: Int) {
            // It needs both a page at position and a service context; the remaining arguments are
            // passed as fixed values.
            val data = items.getOrNull(position) ?: return
            val ctx = MyAccesibilityService.context ?: return
            buildActionsCoroutine(data, ctx, true, position, false)
        }

        /** Reloads the pages after the pager has had time to settle; the pager shows the newest. */
        suspend fun waitAndSubmitList() {
            // With animate false and forceReset true the refresh waits 400 ms, then refreshPager
            // jumps to page 0 unless a reply row is open.
            runPagerRefresh(animate = false, fromSwipe = false, forceReset = true)
        }

        /** Reloads the pages from the main thread. */
        suspend fun applyUpdateOnMain(animate: Boolean) {
            // The refresh touches views, so all of it, its delays included, runs on Main; the
            // caller stays suspended until it ends.
            withContext(Dispatchers.Main) {
                runPagerRefresh(animate, fromSwipe = false, forceReset = false)
            }
        }

        // =====================================================================
        // BIND — colors and background for the notification at a position
        // =====================================================================

        suspend fun bindNotification(position: Int, scroll: Boolean = false) {
            // The package comes from notificationList at position, which can differ from this
            // adapter's items; a missing or empty package skips all recolouring but scroll is
            // still honoured.
            try {
                val packageName = MyAccesibilityService.notificationList
                    ?.getOrNull(position)
                    ?.pkgname
                    ?.takeIf { it.isNotEmpty() }
                if (!packageName.isNullOrEmpty()) {
                    // 1) colors of the notification's app
                    val (panelMain, panelText) = withContext(Dispatchers.IO) {
                        // loadNotchColors gives the main and text colour for the package as a
                        // pair; the call is moved off the main thread.
                        IslandPrefs.loadNotchColors(true, packageName)
                    }

                    backgroundColor = panelMain
                    textColor = panelText
                    dimTextColor = withContext(Dispatchers.IO) {
                        // A blend factor of 0.55 toward grey gives the dimmer colour used for page
                        // body text.
                        QuickToggleHelper.blendWithGray(panelText, 0.55f)
                    }

                    // highlight: white text on black gets a blue accent
                    highlightColor = if (backgroundColor == Color.BLACK && textColor == Color.WHITE)
                        // Equality is exact: 0xFF000000 with 0xFFFFFFFF gives #79A8FF, but
                        // near-black such as 0xFF111111 with white falls back to the text colour.
                        Color.parseColor("#79A8FF")
                    else
                        textColor

                    // alpha 38 ≈ 15 % opacity
                    highlightTint = ColorUtils.setAlphaComponent(highlightColor, 38)

                    // The text tint uses the same alpha of 38 out of 255 as the highlight tint,
                    // matching runPagerRefresh.
                    textTint = ColorUtils.setAlphaComponent(textColor, 38)

                    // dots (alpha 76 ≈ 30 % opacity)
                    try {
                        val dotColor = ColorUtils.setAlphaComponent(textColor, 76)

                        // The indicator sits in its own try, so a failure there still lets the
                        // container colour and background be applied.
                        NotchLayoutHolder.pagerIndicator?.dotsColor = dotColor
                        NotchLayoutHolder.pagerIndicator?.selectedDotColor = textColor
                    } catch (_: Exception) {}

                    // 2) apply to container
                    NotchLayoutHolder.notchView?.backgroundTintList =
                        ColorStateList.valueOf(panelMain)

                    // 3) background drawable
                    val ctx = MyAccesibilityService.context
                    // The tint set above is only a fallback; with a context it is replaced by a
                    // built drawable and the tint is cleared, so the drawable's colours show.
                    if (ctx != null) {
                        val style = withContext(Dispatchers.IO) {
                            // Style 1, no border and the given colour string are the fallbacks
                            // when the keys are unset.
                            AppPreferences.getInt(MyAccesibilityService.context, "keyNotchStyle", 1)
                        }
                        val isBorderEnabled = withContext(Dispatchers.IO) {
                            AppPreferences.getBoolean(MyAccesibilityService.context, "isBigNotchBorderEnabled", false)
                        }
                        val borderColor = withContext(Dispatchers.IO) {
                            AppPreferences.getString(MyAccesibilityService.context, "notchExpandedBorderColorKey", "#FFFF00FF")
                        }

                        // panelMain goes into the drawable itself, so the app colour survives
                        // clearing the tint list.
                        val bg = buildNotchBackground(
                            ctx,
                            R.drawable.bg_black_notch_notification,
                            style,
                            panelMain,
                            isBorderEnabled,
                            borderColor
                        )
                        NotchLayoutHolder.notchView?.background = bg
                        NotchLayoutHolder.notchView?.backgroundTintList = null
                    }
                }
            } catch (_: Exception) {
            }

            // Any exception above is swallowed and may leave a partial recolour; scroll only
            // decides whether the page at position is redrawn.
            if (scroll)
                notifyItemChanged(position)
        }

        /**
         * Recolours the pages for the notification of [pkgName] (the stored colours when null)
         * and redraws them.
         */
        suspend fun loadAppearance(pkgName: String?) {
            // Unlike bindNotification, the loads run on the caller's dispatcher, and dimTextColor
            // and the highlight tints keep their earlier values.
            val colors = if (pkgName.isNullOrEmpty()) IslandPrefs.loadColors(false)
            else IslandPrefs.loadNotchColors(true, pkgName)
            backgroundColor = colors.first
            textColor = colors.second
            // notifyDataSetChanged must run on the main thread, hence the switch.
            withContext(Dispatchers.Main) { notifyDataSetChanged() }
        }

        /**
         * This behaves the same as waitAndSubmitList: a forced, non-animated refresh.
         */
        suspend fun reloadAdapter() {
            waitAndSubmitList()
        }

        suspend fun refreshPanel() {
            // This calls the adapter held by the service, which may be another instance; it does
            // nothing when the service has none.
            MyAccesibilityService.notificationAdapter?.applyUpdateOnMain(true)
        }

        suspend fun postNotification(notificationData: NotificationData) {
            // Saving needs a StatusBarNotification; data without one is not stored but can still
            // show the notch.
            notificationData.statusBarNotification?.let { sbn ->
                FlagStore.saveNotification(notificationData, sbn)
            }
            // Only notchState 0 shows the notification notch and clears the running flag; in other
            // states the entry is just saved.
            if (NotchLayoutHolder.notchState == 0) {
                CallSessionManager.showNotificationNotch()
                FlagStore.setRunning(false)
            }
        }

        suspend fun clearAll() {
            // The checks are independent, so both clears can run, and the island is hidden in
            // every case.
            if (NotchLayoutHolder.notchState == 0) {
                CallSessionManager.showNotifClear("clear")
                FlagStore.setRunning(false)
            }
            if (NotchLayoutHolder.viewType == 0)
                CallSessionManager.showDigitalClear()
            IslandAnimator.hideView(true)
        }

        private suspend fun runPagerRefresh(
            animate: Boolean,
            fromSwipe: Boolean,
            forceReset: Boolean
        ) {
            // The pause lets the pager settle first: 100 ms for an animated refresh, 400 ms
            // otherwise.
            delay(if (animate) 100L else 400L)
            val pager = NotchLayoutHolder.pagerView ?: return
            try {
                // The pager's first child is its inner RecyclerView; if it is not there yet, the
                // refresh stops quietly.
                val myView = pager.getChildAt(0) as? RecyclerView ?: return
                // With item animations off, swapped pages redraw at once and the busy loop below
                // is not held by change animations.
                myView.itemAnimator = null
                // The stored theme colours are used here, not the per-app ones, so a refresh puts
                // pages back on the shared theme.
                val currentColors = IslandPrefs.loadColors(true)
                backgroundColor = currentColors.first
                textColor = currentColors.second
                dimTextColor = withContext(Dispatchers.IO) {
                    QuickToggleHelper.blendWithGray(currentColors.second, 0.55f)
                }

                silentMode = withContext(Dispatchers.IO) { NotchPreferences.isSilentNotification(MyAccesibilityService.context) }
                // The three readers load the title, sub-text and button-text sizes, in that order,
                // into the title, body and small sizes.
                titleTextSize = withContext(Dispatchers.IO) { readTintSetting() }
                bodyTextSize = withContext(Dispatchers.IO) { readAltTintSetting() }
                smallTextSize = withContext(Dispatchers.IO) { readDotSetting() }
                fontStyle = withContext(Dispatchers.IO) { readFontStyle() }

                val isNotchDefaultTheme =
                    backgroundColor == Color.BLACK && textColor == Color.WHITE
                highlightColor =
                    if (isNotchDefaultTheme) Color.parseColor("#79A8FF") else textColor

                highlightTint = ColorUtils.setAlphaComponent(highlightColor, 38)
                textTint = ColorUtils.setAlphaComponent(textColor, 38)

                NotchLayoutHolder.pagerIndicator?.let { i ->
                    i.dotsColor = ColorUtils.setAlphaComponent(textColor, 76)
                    i.selectedDotColor = textColor
                }

                val currentNotifications =
                    MyAccesibilityService.notifications
                val safeNotifications = currentNotifications?.toList()
                    ?: emptyList()

                // The page the user replies to stays in view as new pages come in before it.
                val replyPage = items.getOrNull(pager.currentItem).takeIf { isReplyRowShown() }
                submitList(safeNotifications)
                // The jump is instant so the reply page does not visibly slide; finding it relies
                // on NotificationData equality in the new list.
                replyPage?.let { pager.setCurrentItem(safeNotifications.indexOf(it), false) }

                // An empty list is still submitted above, so the pager empties, but binding
                // actions, settling and the pager reset are skipped.
                if (safeNotifications.isEmpty()) return
                bindActions(pager.currentItem)

                // Gives the new pages a first layout pass before polling starts.
                delay(150L)

                // Wait up to 800 ms for running animations and layout passes to settle.
                val maxWaitMs = 800L
                var totalWaitedMs = 0L
                val step = 20L

                // It polls every 20 ms for at most 800 ms; if layout ends at 65 ms, checks at 0,
                // 20, 40 and 60 see it busy and the fifth at 80 ms breaks.
                while (totalWaitedMs < maxWaitMs) {
                    val isBusy = myView.isAnimating ||
                            myView.itemAnimator?.isRunning == true ||
                            myView.isComputingLayout

                    if (!isBusy) break

                    delay(step)
                    totalWaitedMs += step
                }
                // Posting runs the reset after layout already queued on the view; fromSwipe goes
                // in as instant and forceReset as resetToFirst.
                myView.post {
                    refreshPager(myView, fromSwipe, forceReset, safeNotifications)
                }
                // Only non-animated refreshes get the extra check 150 ms later, which redraws page
                // 0 if it was drawn with stale colours.
                if (!animate) {
                    myView.postDelayed({
                        syncDotColor(myView, this)
                    }, 150L)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The stored title size is scaled with scaleSmall, then passed through the fold scaling.
         */
        private suspend fun readTintSetting(): Int {
            return NotchManager.scaleIntForFold(
                NotchSizes.scaleSmall(NotchPreferences.getNotificationTitleSize(MyAccesibilityService.context))
            )
        }

        /**
         * The stored sub-text size is scaled with scaleMedium, then through the fold scaling.
         */
        private suspend fun readAltTintSetting(): Int {
            return NotchManager.scaleIntForFold(
                NotchSizes.scaleMedium(NotchPreferences.getNotificationSubTextSize(MyAccesibilityService.context))
            )
        }

        /**
         * The stored button-text size is scaled with scaleLarge, then through the fold scaling.
         */
        private suspend fun readDotSetting(): Int {
            return NotchManager.scaleIntForFold(
                NotchSizes.scaleLarge(NotchPreferences.getNotificationTextButtonTextSize(MyAccesibilityService.context))
            )
        }

        private suspend fun readFontStyle(): String {
            // The fallback "System" matches the field's default.
            return AppPreferences.instance.getString(
                MyAccesibilityService.context, "key_font_style", "System"
            )
        }

        companion object {
            /**
             * Page 0 is redrawn when its app name colour differs from the adapter's textColor, or
             * whenever isHighlightManaged is true; nothing happens if page 0 has no laid-out
             * holder.
             */
            internal fun syncDotColor(pager: RecyclerView, adapter: NotificationAdapter) {
                try {
                    val firstHolder = pager.findViewHolderForAdapterPosition(0) as? NotificationViewHolder

                    if (firstHolder != null) {
                        val currentDotColor = firstHolder.appName?.currentTextColor

                        val isOutOfSync = IslandPrefs.isHighlightManaged() ||
                                (currentDotColor != null && currentDotColor != adapter.textColor)

                        if (isOutOfSync) {
                            adapter.refreshItemAt(0)
                        }
                    }
                } catch (e: Exception) {
                }
            }
            /**
             * Nothing happens during a layout pass or with an empty adapter; instant and
             * resetToFirst act alike, and either one leads to a smooth jump to page 0.
             */
            internal fun refreshPager(
                pager: RecyclerView,
                instant: Boolean,
                resetToFirst: Boolean,
                safe: List<out Any?>
            ) {
                try {
                    if (pager.isComputingLayout) return
                    val adapter = pager.adapter
                    if (adapter != null && adapter.itemCount > 0) {
                        // A set tint override is switched off on every refresh with pages, whether
                        // or not the pager moves.
                        if (IslandPrefs.isTintOverride()) IslandPrefs.setTintOverride(false)

                        // An open reply row (notifReplyLayout) blocks the jump back to the
                        // first page, so an open reply is not pulled out from under the user.
                        val isLayoutVisible = isReplyRowShown()

                        if (!isLayoutVisible) {
                            if (instant || resetToFirst) {
                                NotchLayoutHolder.pagerView?.setCurrentItem(0, true)
                                NotchLayoutHolder.pagerIndicator?.refreshDots()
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

            /**
             * Only the send button's tint changes; text of spaces alone counts as empty, matching
             * the trimmed check in the send handler.
             */
            override fun afterTextChanged(editable: Editable?) {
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
                    // With no service context the button keeps its current tint.
                    holder.sendReplyButton?.setColorFilter(ContextCompat.getColor(ctx, R.color.text_lite))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
    }

    object ClearActions {
        /**
         * The list is cleared first, so the read-back below is normally empty or null and the
         * hide, resets and sound follow.
         */
        suspend fun clearNotchList() {
            MyAccesibilityService.notifications?.clear()
            val currentNotifs =
                MyAccesibilityService.notifications

            if (currentNotifs.isNullOrEmpty()) {
                IslandAnimator.hideIsland(true)
                // The quick and digital branches are checked separately, so both can run in one
                // clear; the digital one also needs the call background to be visible.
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

                // The notch state is reset after the clear views are shown, then the sound plays
                // with the true flag.
                IslandPrefs.resetNotchState()

                SoundPlayer.INSTANCE.playSound(MyAccesibilityService.context, true)
            }

            // These two steps run even when the read-back list still has entries.
            IslandPrefs.refreshNotch()
            IslandPrefs.clearHistory()
        }
    }

}
