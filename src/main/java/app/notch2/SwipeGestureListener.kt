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
