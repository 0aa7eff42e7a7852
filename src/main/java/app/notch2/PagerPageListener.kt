/*
 * Listens to the notification pager. Selecting a page records it and binds its actions. When
 * scrolling settles, the listener runs a light refresh or scroll, or a full reload that applies
 * the current notification's package to the adapter's appearance. Pager positions are used
 * directly as indices into MyAccesibilityService's notification list.
 */
package app.notch2

import androidx.viewpager2.widget.ViewPager2
import com.zentenix.notchscreenviex.Models.NotificationData
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

public class PagerPageListener : ViewPager2.OnPageChangeCallback() {
    /**
     * Stays -1 until a page is selected, and until then idle events are ignored.
     */
    private var currentPage = -1
    /**
     * Survives between settles, so the image branch also runs when the previously current page had
     * a big picture.
     */
    private var hasImage = false

    override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)
        // State 0 is SCROLL_STATE_IDLE, so this runs once scrolling settles on a page.
        if (state == 0 && currentPage != -1) {
            NotchStateStore.setPageSettling(pageSettling = true)
            val notifications = MyAccesibilityService.getNotificationList()
            val previous: NotificationData? = notifications?.getOrNull(index = currentPage - 1)
            val cur: NotificationData? = notifications?.getOrNull(index = currentPage)
            val next: NotificationData? = notifications?.getOrNull(index = currentPage + 1)
            if (cur?.bigPicture != null || previous?.bigPicture != null || next?.bigPicture != null) hasImage = true
            if (hasImage) {
                // The flag only stays set while the current page itself has a big picture.
                hasImage = (cur?.bigPicture != null)
                if (NotchStateStore.isHidePending()) FlagStore.setFlag(boolean = false)
            }
            // When not busy and not expanded, a light refresh or scroll is posted and the full
            // reload below is skipped.
            if (!FlagStore.isBusy() && !NotificationPanel.isExpanded()) {
                if (NotificationPanel.isPanelOpen()) {
                    NotchLayoutHolder.pagerView?.post { selectPage() }
                } else {
                    NotchLayoutHolder.pagerView?.post { scrollToPage() }
                }
                return
            }
            // Otherwise the full reload is posted and the flag cleared at once, before the posted
            // work runs.
            NotchLayoutHolder.pagerView?.post { loadCurrentNotificationOnMain() }
            FlagStore.setFlag(boolean = false)
        }
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        currentPage = position
        CoroutineScope(Dispatchers.Main).launch { MyAccesibilityService.getNotificationAdapter()?.bindActions(position) }
    }

    public companion object {
        public fun loadCurrentNotificationOnMain() {
            CoroutineScope(Dispatchers.Main).launch { loadCurrentNotification() }
        }

        public fun scrollToPage() {
            // Falls back to page 0 when no pager is held.
            val currentNotif = NotchLayoutHolder.pagerView?.getCurrentItem() ?: 0
            MyAccesibilityService.getNotificationAdapter()?.refreshItemAt(position = currentNotif)
        }

        public fun selectPage() {
            val scrollTo = NotchLayoutHolder.pagerView?.getCurrentItem() ?: 0
            MyAccesibilityService.getNotificationAdapter()?.scrollToPage(position = scrollTo)
        }

        public suspend fun loadCurrentNotification() {
            var pkgName: String? = null
            try {
                val pageIndex = NotchLayoutHolder.pagerView?.getCurrentItem()
                // A package is resolved only while the panel is open; otherwise loadAppearance
                // receives null.
                if (NotificationPanel.isPanelOpen() && pageIndex != null) {
                    // The index check keeps get from throwing when the list is shorter.
                    val notification: NotificationData? = MyAccesibilityService.getNotificationList()?.takeIf { notifications ->
                        notifications.isNotEmpty() && pageIndex in notifications.indices
                    }?.get(index = pageIndex)
                    val currentPkgName = notification?.pkgname
                    if (!currentPkgName.isNullOrEmpty()) pkgName = currentPkgName
                    MyAccesibilityService.getNotificationAdapter()?.scrollToPage(pageIndex, false)
                }
            } catch (e: Exception) {}
            MyAccesibilityService.getNotificationAdapter()?.loadAppearance(pkgName)
        }
    }
}
