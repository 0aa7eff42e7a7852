/*
 * After suspending for one second, hides the accessibility service's overlay view if one exists.
 */
package app.notch2

import android.view.View
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import kotlinx.coroutines.delay

suspend fun hideOverlayDelayed() {
                delay(1000)
                MyAccesibilityService.overlayView()?.visibility = View.GONE
            }
