package app.notch2

import android.hardware.camera2.CameraManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Torch state shared by the service: the callback registered at service startup follows the
 * torch of NotchStateStore.torchCameraId and shows or hides the island's torch alert with it, and
 * the tap times are cleared on an overlay reset.
 */
object TorchController {
    var lastTap = 0L
    var lastScreenTap = 0L

    val torchCallback = object : CameraManager.TorchCallback() {
        override fun onTorchModeChanged(cameraId: String, enabled: Boolean) {
            if (cameraId == NotchStateStore.torchCameraId) {
                IslandPrefs.setFlashlightOn(enabled)
                // The island's torch alert follows the torch.
                CoroutineScope(Dispatchers.Main).launch { CallSessionManager.showFlashLight() }
            }
        }
    }
}
