package app.notch2

import app.gesture.SwipeGestures
import com.zentenix.notchscreenviex.service.MyAccesibilityService

class SwipeGestureListener : SwipeGestures.SwipeListener {
    override fun onMove(x1: Float, y1: Float, x2: Float, y2: Float) {
        val height: Int =
            NotchLayoutHolder.getNotifContentLayout()?.height ?: return
        MyAccesibilityService.getServiceInstance()?.updateSwipeOffset(x1, height)
    }
}

/**
 * Hooks the island's touch controls up once its views are in place: the stand-by clock views of
 * both island windows, and the swipe-down gestures on the notification content and the call
 * layout.
 */
fun bindIslandControls(service: MyAccesibilityService) {
    for (root in listOf(MyAccesibilityService.overlayView, MyAccesibilityService.islandView)) {
        StandByClockController.bindStandByViews(root, service)
    }
    NotchLayoutHolder.notifContentLayout?.setOnTouchListener(SwipeGestures(SwipeGestureListener()))
    NotchLayoutHolder.flexWrapper?.setOnTouchListener(SwipeGestures(CallGestureListener()))
    // The volume bar takes the music screen's press-and-hold volume gesture.
    NotchLayoutHolder.notifLoadingBar?.setOnTouchListener(VolumeGestureListener(service))
}
