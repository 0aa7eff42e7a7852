package app.notch2

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class NotificationPanel {
    class NotificationAdapter {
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

                highlightTint = d2.c_2.p(highlightColor, 38)
                textTint = d2.c_2.p(textColor, 38)

                NotchLayoutHolder.pagerIndicator?.let { i ->
                    i.setDotColor(d2.c_2.p(textColor, 76))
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
    }

    object ClearActions {
        suspend fun clearNotchList() {
            // The list is cleared first, so the empty branch below runs unless the service's list
            // is null or refilled in between.
            MyAccesibilityService.notifications?.clear()
            val currentNotifs =
                MyAccesibilityService.notifications

            if (currentNotifs.isNullOrEmpty()) {
                IslandAnimator.instance.hideIsland(true)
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
