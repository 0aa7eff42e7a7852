/*
 * Forwards each swipe move to the accessibility service with the x position and the notch layout
 * height, doing nothing while either is absent.
 */
package app.notch2

import com.zentenix.notchscreenviex.service.MyAccesibilityService
import app.gesture.SwipeGestures

internal class CallGestureListener : SwipeGestures.SwipeListener {

    override fun onMove(x: Float, y: Float, dx: Float, dy: Float) {
        val notchLayout = NotchLayoutHolder.flexWrapper
        if (notchLayout != null) {
            val h = notchLayout.height
            val service = MyAccesibilityService.getInstance()
            service?.handleSwipe(x, h)
        }
    }
}
