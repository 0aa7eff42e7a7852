/*
 * Initializes shared state for the accessibility service and then configures the service. Camera
 * and Bluetooth handles go into NotchStateStore, and the first camera with a flash becomes the
 * torch camera and gets a torch callback. Quick settings are loaded, or seeded with defaults and
 * saved. A media session helper is created for MediaArtUpdater. The event filter and flags are
 * applied last, on the main thread, by assigning the edited info back to the service.
 */
package com.zentenix.notchscreenview.service

import android.accessibilityservice.AccessibilityServiceInfo
import android.bluetooth.BluetoothManager
import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.Looper
import android.view.accessibility.AccessibilityEvent
import app.notch2.MediaArtUpdater
import app.notch2.NotchStateStore
import app.notch2.QuickSettingsManager
import app.notch2.TorchController
import com.zentenix.notchscreenviex.Models.QuickSetting
import com.zentenix.notchscreenviex.Models.QuickSettingType
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.zentenix.notchscreenviex.service.MediaSessionHelper
import com.zentenix.notchscreenviex.service.MyAccesibilityService

suspend fun setupAccessibilityService(
    service: MyAccesibilityService,
    info: AccessibilityServiceInfo
) {
    // The camera manager is stored first because the flash lookup and the torch registration below
    // both read it back from NotchStateStore.
    NotchStateStore.cameraManager = service.getSystemService(Context.CAMERA_SERVICE) as CameraManager?
    val bm = service.getSystemService(BluetoothManager::class.java)
    NotchStateStore.bluetoothAdapter = bm.adapter
    try {
        val am = NotchStateStore.cameraManager
        // Remember the first camera that has a flash unit
        am?.cameraIdList?.let { ids ->
            for (id in ids) runCatching {
                // Each id is probed inside runCatching, so an id that throws is skipped, and
                // return@let ends the loop at the first match; with ids 0, 1 and 2, where 1 and 2
                // have a flash, id 1 is kept.
                val characteristics = NotchStateStore.cameraManager?.getCameraCharacteristics(id)
                if (characteristics?.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true) {
                    NotchStateStore.torchCameraId = id
                    return@let
                }
            }
        }

        // The callback is registered only when a flash camera was found, using a main-looper
        // Handler so its events arrive on the main thread; failures here and in the lookup are
        // swallowed so the rest of setup still runs.
        NotchStateStore.torchCameraId?.let {
            withContext(Dispatchers.Main) {
                runCatching {
                    NotchStateStore.cameraManager?.registerTorchCallback(TorchController.torchCallback, Handler(Looper.getMainLooper()))
                }
            }
        }
    } catch (_: Throwable) {
    }

    QuickSettingsManager.quickSettings = QuickSettingsManager.loadQuickSettings()
    // A null or empty loaded list is replaced by six defaults, each built with false, and written
    // to preferences as JSON under quick_setting_list; if preferences is null or serialization
    // throws, nothing is saved but the defaults stay in memory.
    if (QuickSettingsManager.quickSettings.isNullOrEmpty()) {
        QuickSettingsManager.quickSettings = ArrayList<QuickSetting?>()
        QuickSettingsManager.quickSettings.add(
            QuickSetting(
                "Mobile Data",
                QuickSettingType.MOBILE_DATA,
                false
            )
        )
        QuickSettingsManager.quickSettings.add(
            QuickSetting(
                "Wi-Fi",
                QuickSettingType.WIFI,
                false
            )
        )
        QuickSettingsManager.quickSettings.add(
            QuickSetting(
                "Bluetooth",
                QuickSettingType.BLUETOOTH,
                false
            )
        )
        QuickSettingsManager.quickSettings.add(
            QuickSetting(
                "Dark Mode",
                QuickSettingType.DARK_MODE,
                false
            )
        )
        QuickSettingsManager.quickSettings.add(
            QuickSetting(
                "Torch",
                QuickSettingType.TORCH,
                false
            )
        )
        QuickSettingsManager.quickSettings.add(
            QuickSetting(
                "Airplane Mode",
                QuickSettingType.AIRPLANE_MODE,
                false
            )
        )
        try {
            val json = Gson().toJson(QuickSettingsManager.quickSettings)
            QuickSettingsManager.preferences?.edit()?.putString("quick_setting_list", json)?.apply()
        } catch (e: Exception) {
        }
    }

    MediaArtUpdater.musicSession = MediaSessionHelper(service.applicationContext)
    MediaArtUpdater.musicSession?.isMediaPlaying()

    // A null packageNames asks for events from every app, and the 100 ms notificationTimeout is
    // the minimum gap between delivered events of one type.
    withContext(Dispatchers.Main) {
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN
        info.notificationTimeout = 100
        info.eventTypes =
            AccessibilityEvent.TYPE_VIEW_CLICKED or
                    AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED or
                    AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED or
                    AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
        info.packageNames = null
        info.flags = AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS or
                AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS
        service.serviceInfo = info
    }

}
