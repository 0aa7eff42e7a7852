/*
 * Shows the microphone icon and notification tag, then writes the formatted result to both tag
 * TextViews, adding a leading space in the notch one.
 */
package app.notch2

import android.view.View
import com.zentenix.notchscreenviex.service.MyAccesibilityService

fun showViewsCoroutine(result: String) {
    NotchLayoutHolder.ivAiMicrophoneQuery?.visibility = View.VISIBLE
    NotchLayoutHolder.notifTagText?.visibility = View.VISIBLE
    MyAccesibilityService.notifTagText?.text = NotificationHelper.formatTimer(result)
    NotchLayoutHolder.notifTagText?.text = " " + NotificationHelper.formatTimer(result)
}
