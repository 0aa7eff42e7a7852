/*
 * Prepares shared state for the accessibility service, then sets which events it receives. Camera
 * and Bluetooth handles are stored in NotchStateStore first, because the torch lookup reads
 * cameraManager back from there. Registering the torch callback and the final setServiceInfo call
 * both switch to the main dispatcher. Quick settings are loaded into QuickSettingsManager, and six
 * defaults are seeded when nothing was stored. The caller's AccessibilityServiceInfo is changed in
 * place before it is applied.
 */
package com.zentenix.notchscreenviex.service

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

/**
 * Sets up torch, quick settings and media session state, then applies the
 * accessibility service configuration on the main thread.
 */
suspend fun MyAccesibilityService.serviceStartupTask(info: AccessibilityServiceInfo) {
    // Initialize camera and bluetooth
    NotchStateStore.cameraManager =
        getSystemService(Context.CAMERA_SERVICE) as CameraManager
    // The adapter stays null when no BluetoothManager is returned, and the safe call keeps that
    // from throwing.
    NotchStateStore.bluetoothAdapter =
        getSystemService(BluetoothManager::class.java)?.adapter

    // Torch camera ID and callback
    try {
        val cm = NotchStateStore.cameraManager
        val cameraIds = cm?.cameraIdList
        if (cameraIds != null) {
            // The first camera whose characteristics report an available flash is chosen. A camera
            // that throws while being queried is skipped, so the search goes on with the next one.
            for (id in cameraIds) {
                try {
                    if (NotchStateStore.cameraManager?.getCameraCharacteristics(id)
                            ?.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
                    ) {
                        NotchStateStore.torchCameraId = id
                        break
                    }
                } catch (_: Throwable) { }
            }
        }
        // The callback is registered only when a torch camera is known. It is registered on the
        // main thread with a main-looper Handler, so callbacks arrive there, and runCatching
        // swallows any registration failure.
        if (NotchStateStore.torchCameraId != null) {
            withContext(Dispatchers.Main) {
                runCatching {
                    NotchStateStore.cameraManager?.registerTorchCallback(
                        TorchController.torchCallback,
                        Handler(Looper.getMainLooper())
                    )
                }
            }
        }
    } catch (_: Throwable) { }

    // Quick settings
    QuickSettingsManager.quickSettings =
        QuickSettingsManager.loadQuickSettings()
    val currentSettings = QuickSettingsManager.quickSettings
    // A null or empty load result is replaced by six defaults, each built with false as its third
    // argument.
    if (currentSettings.isNullOrEmpty()) {
        QuickSettingsManager.quickSettings = mutableListOf()
        QuickSettingsManager.quickSettings.add(
            QuickSetting("Mobile Data", QuickSettingType.MOBILE_DATA, false)
        )
        QuickSettingsManager.quickSettings.add(
            QuickSetting("Wi-Fi", QuickSettingType.WIFI, false)
        )
        QuickSettingsManager.quickSettings.add(
            QuickSetting(
                "Bluetooth",
                QuickSettingType.BLUETOOTH,
                false
            )
        )
        QuickSettingsManager.quickSettings.add(
            QuickSetting("Dark Mode", QuickSettingType.DARK_MODE, false)
        )
        QuickSettingsManager.quickSettings.add(
            QuickSetting("Torch", QuickSettingType.TORCH, false)
        )
        QuickSettingsManager.quickSettings.add(
            QuickSetting("Airplane Mode", QuickSettingType.AIRPLANE_MODE, false)
        )
        // The defaults are saved as JSON under quick_setting_list. If preferences is null, the
        // chain does nothing, and serialization errors are ignored.
        try {
            val json = Gson().toJson(QuickSettingsManager.quickSettings)
            QuickSettingsManager.preferences
                ?.edit()
                ?.putString("quick_setting_list", json)
                ?.apply()
        } catch (_: Exception) { }
    }

    // Media session
    MediaArtUpdater.musicSession =
        MediaSessionHelper(applicationContext)
    MediaArtUpdater.musicSession?.isMediaPlaying()

    // Apply accessibility info
    withContext(Dispatchers.Main) {
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN
        info.notificationTimeout = 100
        info.eventTypes = AccessibilityEvent.TYPE_VIEW_CLICKED or
            AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED or
            AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED or
            AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
        // A null package list means events from every app are delivered.
        info.packageNames = null
        info.flags = AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS or
            AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS
        // None of the field changes above take effect until the info is passed here.
        setServiceInfo(info)
    }
}
