/*
 * Keeps the notch overlay's quick-setting tiles in step with the device and reacts when a tile is
 * tapped. refreshSettings reads system state (Wi-Fi, Bluetooth, airplane mode, Do Not Disturb,
 * rotation, battery saver, GPS, hotspot, ringer) on the IO dispatcher and writes it into the
 * shared quickSettings list. It then pushes the whole list to the accessibility service's
 * quickSettingsAdapter and updates the volume bar and notification badge, and decides whether the
 * main island view is shown. handleSettingClick toggles some settings in place and opens a system
 * settings screen for the rest; ringer and Bluetooth changes go back through updateSettingState so
 * the adapter row changes at once. preferences must be set before the loaders run, and
 * quickSettings must hold entries before any state update takes effect, because updates for a type
 * that has no entry do nothing.
 */
package app.notch2

import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraManager
import android.location.LocationManager
import android.media.AudioManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock
import android.provider.Settings
import android.content.ComponentName
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.adapters.ContactAdapter
import com.bumptech.glide.Glide
import com.zentenix.notchscreenviex.Models.AppItem
import com.zentenix.notchscreenviex.Models.ContactModel
import com.zentenix.notchscreenviex.Models.NotificationData
import com.zentenix.notchscreenviex.Models.QuickSetting
import com.zentenix.notchscreenviex.Models.QuickSettingType
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object QuickSettingsManager{

    /**
     * Starts the notch timer and hides the panels before launching Bluetooth settings.
     * FLAG_ACTIVITY_NEW_TASK is required because the context may be a service rather than an
     * Activity. It is also the permission fallback that the BLUETOOTH tap passes to
     * toggleBluetooth.
     */
    fun openBluetoothSettings(context: Context) {
        CallSessionManager.startNotchTimer()
        PanelVisibilityController.hidePanels()
        val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Shared tile list, in display order; the index of an entry here is the row index used with
     * quickSettingsAdapter. Entries may be null, so every write goes through ?. and is skipped for
     * a null slot.
     */
    var quickSettings: MutableList<QuickSetting?> = mutableListOf()
    /**
     * Used for the Do Not Disturb read in refreshSettings; while null, the system
     * NotificationManager is fetched on each refresh instead.
     */
    var notificationManager: NotificationManager? = null
    /**
     * Backing store for the saved tile list and selected apps; while null, both loaders return
     * empty lists.
     */
    var preferences: SharedPreferences? = null
    /**
     * Selected apps shown in the app strip; refreshSettings hands them to appAdapter only when the
     * list is non-empty, and hides txtCricDismissScoreboard when it is empty.
     */
    var contacts: MutableList<AppItem> = mutableListOf()
    /**
     * SystemClock.elapsedRealtime() of the latest volume change made through this object, stays 0
     * until the first one; elapsedRealtime is not affected by wall-clock changes.
     */
    var lastChangeTime = 0L

    /**
     * Created once, on the first refreshSettings, and reused afterwards so later refreshes only
     * replace its data.
     */
    var contactAdapter: ContactAdapter? = null

    /**
     * Parses the JSON saved under "quick_setting_list" into a tile list, and returns a fresh empty
     * list if the key is absent or parsing throws. The result is only returned; it is not stored
     * in quickSettings.
     */
    fun loadQuickSettings(): MutableList<QuickSetting?> {
        val defaultQuickSettings = mutableListOf<QuickSetting?>()
        try {
            val json = preferences?.getString("quick_setting_list", null)
            if (json != null) {
                // The anonymous TypeToken subclass keeps the generic element type, which Gson
                // needs to build QuickSetting objects rather than maps.
                val type = object : TypeToken<MutableList<QuickSetting?>>() {}.type
                return Gson().fromJson(json, type)
            }
            return defaultQuickSettings
        } catch (_: Exception) {
            return defaultQuickSettings
        }
    }

    // Finds the quick setting whose type name matches
    fun findQuickSetting(type: String): QuickSetting? {
        // Matches on the enum constant's name, so "TORCH" finds the TORCH tile; returns null when
        // no entry matches or the list is empty.
        return  quickSettings.firstOrNull { it?.type?.name == type }
    }

    /**
     * Updates the model entry and also tells the adapter to redraw that one row; use it for single
     * changes outside a full refresh.
     */
    fun updateSettingState(isEnabled: Boolean, type: QuickSettingType) {
        if (quickSettings.isNotEmpty()) {
            val targetSetting = findQuickSetting(type.name)
            val safeIndex = quickSettings.indexOf(targetSetting)

            // indexOf gives -1 when the type has no entry, so the range check turns that case into
            // a no-op instead of an out-of-bounds write.
            if (safeIndex in 0 until quickSettings.size) {
                quickSettings[safeIndex]?.isEnabled = isEnabled

                MyAccesibilityService.holder.quickSettingsAdapter?.setEnabledAt(safeIndex, isEnabled)
            }
        }
    }

    /**
     * Changes only the model, without touching the adapter; refreshSettings uses it for every tile
     * and then pushes the whole list in a single setSettings call.
     */
    fun setSettingEnabled(type: QuickSettingType, enabled: Boolean) {
        val setting = findQuickSetting(type.name)
        if (setting != null) {
            val index = quickSettings.indexOf(setting)
            if (index >= 0) {
                quickSettings[index]?.isEnabled = enabled
            }
        }
    }

    /**
     * Callback target for toggleBluetooth, so the BLUETOOTH row updates as soon as the toggle
     * reports the new state.
     */
    fun setBluetoothEnabled(enabled: Boolean) {
        updateSettingState(enabled, QuickSettingType.BLUETOOTH)
    }

    /**
     * The argument is looked up as a package name. Any failure returns null: the package is
     * missing, the label lookup throws, or AppItem construction throws. A failed icon load alone
     * still yields an item, with a null icon.
     */
    fun getAppItem(appName: String, context: Context): AppItem? {
        try {
            val appInfo = context.packageManager?.getApplicationInfo(appName, 0) ?: return null
            val appLabel = context.packageManager?.getApplicationLabel(appInfo).toString()
            val packageName: String? = appInfo.packageName
            var icon: Drawable? = null
            try {
                icon = packageName?.let { context.packageManager.getApplicationIcon(it) }
            } catch (_: Exception) {
                // Icon loading failed, continue with null icon
            }
            return try {
                AppItem(appLabel, packageName!!, appIcon = icon)
            } catch (_: Exception) {
                null
            }
        } catch (_: Exception) {
            return null
        }
    }

    /**
     * Reads a comma-separated list of package names from "selected_apps" and resolves each one
     * through getAppItem. For example, "a.b,c.d," splits to ["a.b","c.d"], because dropLastWhile
     * removes the trailing empty piece. Packages that no longer resolve are left out, so the
     * result can be shorter than the saved list.
     */
    fun loadSelectedApps(context: Context): MutableList<AppItem> {
        val prefs = preferences
        val savedApps = prefs?.getString("selected_apps", "") ?: ""
        val loadedApps = mutableListOf<AppItem>()
        try {
            if (savedApps.isNotEmpty()) {
                val savedAppsArray = savedApps.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val selectedAppsList = ArrayList<AppItem>()
                for (appName in savedAppsArray) {
                    try {
                        val appItem = getAppItem(appName, context)
                        if (appItem != null) {
                            selectedAppsList.add(appItem)
                        }
                    } catch (_: Exception) {
                        // Skip this app if there's an error
                    }
                }
                loadedApps.addAll(selectedAppsList)
            }
        } catch (_: Exception) {
            // Return empty list on error
        }
        return loadedApps
    }

    /**
     * Full refresh of the expanded notch. It binds the views, reads device state off the main
     * thread, updates the tiles, contacts, volume bar and notification badge, and ends by choosing
     * the island's visibility. It returns early when the notch is not visible, when there are no
     * notifications, and at the screen-off and media checks.
     */
    suspend fun refreshSettings(
        coroutineScope: CoroutineScope,
        context: Context
    ) {
        NotchLayoutHolder.bindExpandedNotch(context)

        // Binding happens first so the holder's views exist; if the notch is hidden, nothing past
        // this point runs, including the tile state reads.
        if (!NotchLayout.isNotchVisible()) return

        withContext(Dispatchers.IO) {
            // Check Wi-Fi state
            val wifiManager =
                context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            QuickToggleHelper.isWifiOn = wifiManager?.isWifiEnabled ?: false
        }

        // Bluetooth state
        val isBtEnabled = withContext(Dispatchers.IO) {
            BluetoothAdapter.getDefaultAdapter()?.isEnabled ?: false
        }

        // Airplane mode
        val isAirplane = withContext(Dispatchers.IO) {
            Settings.Global.getInt(
                context.contentResolver,
                Settings.Global.AIRPLANE_MODE_ON,
                0
            ) == 1
        }

        // The recording flag is only worked out when Bluetooth and airplane mode are both on; in
        // every other case the feature highlights view is just hidden.
        if (isBtEnabled && isAirplane) {
            withContext(Dispatchers.IO) {
                val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                val isConnectedDevice = bluetoothAdapter?.bondedDevices?.any {
                    bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) ==
                            BluetoothProfile.STATE_CONNECTED
                } ?: false

                val hasShizuku = ShizukuHelper.isShizukuAvailable
                val hasRecordAudio = PermissionUtils.isRecordAudioPermissionGranted()
                val enableAutoRecording = IslandPrefs.sp().getBoolean(AutoRecordingService.ENABLE_AUTO_RECORDING, false)

                // Auto recording needs all four conditions: a connected headset, Shizuku, the
                // record-audio permission and the user setting. The AI transcription check below
                // can still force the flag on after that.
                val shouldEnableRecording = isConnectedDevice && hasShizuku
                        && hasRecordAudio && enableAutoRecording
                IslandPrefs.setEnableRecording(shouldEnableRecording)

                if (AITranscriptionManager.showAITranscriptionIcon(IslandPrefs.sp())) {
                    IslandPrefs.setEnableRecording(true)
                }
            }
        } else {
            NotchLayoutHolder.featureHighlightsLayout?.visibility = View.GONE
        }

        NotchLayoutHolder.txtCricDismissScoreboard?.visibility =
            if (contacts.isEmpty()) View.GONE else View.VISIBLE

        // Check if app is in foreground
        val isAppForeground = withContext(Dispatchers.IO) {
            IslandPrefs.isAppForeground()
        }

        val isCallOrMissedCall = withContext(Dispatchers.IO) {
            IslandPrefs.setIsCallOrMissedCall()
        }

        // The favourite-contacts strip gets its adapter once, with the island's contact listener.
        if (contactAdapter == null) contactAdapter = ContactAdapter(context, ContactClickCallback(context))
        (NotchLayoutHolder.txtFinalMatchOutput as? RecyclerView)?.let { if (it.adapter !== contactAdapter) it.adapter = contactAdapter }

        // Contacts reload
        val contactList = withContext(Dispatchers.IO) {
            IslandPrefs.getContacts()
        }
        if (contactList != null) {
            contactAdapter?.replaceContacts(contactList)
            val customContacts = contactAdapter?.getCustomContacts()
            contactAdapter?.reloadTheme()
            val customSize = customContacts?.size ?: 0
            // Pads the strip to five entries with empty ContactModel placeholders. For example, 3
            // custom contacts give 5 - 3 = 2 placeholders, and 5 or more give none. Padding only
            // happens when the contact list could be read.
            if (customSize <= 5) {
                val numberOfPlaceHolder = 5 - customSize
                for (i in 0 until numberOfPlaceHolder) {
                    contactAdapter?.addContact(
                        ContactModel()
                    )
                }
            }
        }

        NotchLayoutHolder.constraintLayout?.visibility =
            if (isAppForeground) View.VISIBLE else View.GONE
        NotchLayoutHolder.loadingProgress?.progress =
            QuickToggleHelper.getScreenBrightness(context)
        // The contact strip is shown only during a call or missed call, and only if at least one
        // contact was loaded.
        NotchLayoutHolder.txtFinalMatchOutput?.visibility =
            if (isCallOrMissedCall && !contactList.isNullOrEmpty()) View.VISIBLE else View.GONE

        if (contacts.isNotEmpty()) {
            MyAccesibilityService.holder.appAdapter?.setApps(contacts)
            MyAccesibilityService.holder.appAdapter?.refreshAll()
            NotchLayoutHolder.txtCricDismissScoreboard?.adapter =
                MyAccesibilityService.holder.appAdapter
        }

        // Initialize AudioManager if needed
        if (CallOverlayController.audioManager == null) {
            CallOverlayController.audioManager =
                context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        }

        // Run the blocking state checks on the IO dispatcher
        val quickSettingsResult = coroutineScope.async(Dispatchers.IO) {
            val appContext = context
            val wm = appContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            val ba = BluetoothAdapter.getDefaultAdapter()
            val isWifi = wm?.isWifiEnabled == true
            val isBt = ba?.isEnabled == true
            val isAirplane =
                Settings.Global.getInt(
                    appContext.contentResolver,
                    Settings.Global.AIRPLANE_MODE_ON,
                    0
                ) != 0

            // DND counts as on for any interruption filter other than ALL, for example
            // priority-only or alarms-only. If the read fails, or the API level is below M, it is
            // treated as off.
            val isDnd = run {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        val nm = notificationManager
                            ?: (appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                        nm.currentInterruptionFilter != NotificationManager.INTERRUPTION_FILTER_ALL
                    } catch (e: SecurityException) {
                        false
                    } catch (_: Exception) {
                        false
                    }
                } else {
                    false
                }
            }

            // This is true when auto-rotate is off (ACCELEROMETER_ROTATION == 0). The list below
            // stores its negation, so the ORIENTATION tile is lit while auto-rotate is on.
            val orientation = Settings.System.getInt(
                appContext.contentResolver,
                Settings.System.ACCELEROMETER_ROTATION, 0
            ) == 0
            val batterySaver = (appContext.getSystemService(Context.POWER_SERVICE) as PowerManager).isPowerSaveMode
            val location = (appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
                .isProviderEnabled(LocationManager.GPS_PROVIDER)
            // Hotspot state is only exposed through a hidden WifiManager method
            val hotspot = try {
                wm?.javaClass?.getMethod("isWifiApEnabled")?.invoke(wm) as? Boolean ?: false
            } catch (_: Exception) {
                false
            }

            // The order here fixes the indices read below: 0 hotspot, 1 location, 2 Wi-Fi, 3
            // Bluetooth, 4 airplane, 5 dark mode, 6 mobile data, 7 DND, 8 auto-rotate, 9 battery
            // saver. Reordering one side without the other puts states on the wrong tiles.
            Pair(
                listOf(
                    hotspot, location, isWifi, isBt, isAirplane,
                    QuickToggleHelper.isDarkModeOn(appContext),
                    QuickToggleHelper.isMobileDataOn(appContext),
                    isDnd, !orientation, batterySaver
                ),
                QuickToggleHelper.getRingerMode(appContext.applicationContext)
            )
        }.await()

        val quickSettingsStates = quickSettingsResult.first
        val ringerMode = quickSettingsResult.second

        try {
            setSettingEnabled(QuickSettingType.HOTSPOT, quickSettingsStates[0])
            setSettingEnabled(QuickSettingType.LOCATION, quickSettingsStates[1])
            setSettingEnabled(QuickSettingType.WIFI, quickSettingsStates[2])
            setSettingEnabled(QuickSettingType.BLUETOOTH, quickSettingsStates[3])
            setSettingEnabled(QuickSettingType.AIRPLANE_MODE, quickSettingsStates[4])
            setSettingEnabled(QuickSettingType.DARK_MODE, quickSettingsStates[5])
            setSettingEnabled(QuickSettingType.MOBILE_DATA, quickSettingsStates[6])
            // The torch state comes from the stored flashlight flag, not from the camera, because
            // Camera2 has no direct query for the torch.
            setSettingEnabled(QuickSettingType.TORCH, IslandPrefs.isFlashlightOn())
            setSettingEnabled(QuickSettingType.DND, quickSettingsStates[7])
            setSettingEnabled(QuickSettingType.ORIENTATION, quickSettingsStates[8])
            setSettingEnabled(QuickSettingType.BATTERYSAVER, quickSettingsStates[9])
            // MUTE is lit for any ringer mode other than normal, so in vibrate mode both MUTE and
            // VIBRATE show as on. This matches what the VIBRATE tap sets.
            setSettingEnabled(QuickSettingType.MUTE, ringerMode != AudioManager.RINGER_MODE_NORMAL)
            setSettingEnabled(QuickSettingType.VIBRATE, ringerMode == AudioManager.RINGER_MODE_VIBRATE)
        } catch (_: Exception) {}

        try {
            if (quickSettings.isEmpty()) {
                NotchLayoutHolder.notchRecycler?.visibility = View.GONE
            } else {
                NotchLayoutHolder.notchRecycler?.visibility = View.VISIBLE
                // One setSettings call pushes every change made above by setSettingEnabled, which
                // does not notify the adapter itself.
                MyAccesibilityService.holder.quickSettingsAdapter?.setSettings(quickSettings)
                NotchLayoutHolder.notchRecycler?.smoothScrollToPosition(0)
            }
        } catch (_: Exception) {}

        NotchLayoutHolder.flashLayout?.visibility = View.GONE

        // Sync the volume bar with the music stream
        if (CallOverlayController.audioManager == null) {
            CallOverlayController.audioManager =
                context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        }
        try {
            // max is set before progress because a ProgressBar clamps progress to its current
            // range; in the reverse order, a volume above the old max would be cut down.
            NotchLayoutHolder.notifLoadingBar?.max =
                CallOverlayController.audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                NotchLayoutHolder.notifLoadingBar?.min =
                    CallOverlayController.audioManager?.getStreamMinVolume(AudioManager.STREAM_MUSIC) ?: 0
            }
            NotchLayoutHolder.notifLoadingBar?.progress =
                CallOverlayController.audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
        } catch (_: Exception) {}

        AnimationController.runAnimation()

        val isTimeShown = withContext(Dispatchers.IO) {
            IslandPrefs.isTimerShow()
        }
        NotchLayoutHolder.notchImage?.visibility = if (isTimeShown) View.VISIBLE else View.GONE

        // Notifications
        val notifications: List<NotificationData>? = MyAccesibilityService.holder.notifications
        // With no notifications the rest of the refresh is skipped. The island is hidden only if
        // the silent view was showing, and the media, screen and weather checks never run.
        if (notifications.isNullOrEmpty()) {
            if (NotchLayoutHolder.silentVisibility == View.VISIBLE) {
                NotchLayoutHolder.closeRelativeLayout?.visibility = View.GONE
                NotchLayoutHolder.setMainVisibility(View.GONE)
            }
            return
        }

        NotchLayoutHolder.notifCount?.text = "${MyAccesibilityService.holder.notifications?.size}"
        // Uses the icon of the first entry in the holder's notification list, scaled to 100×100 by
        // Glide.
        val lastIcon: Drawable? = MyAccesibilityService.holder.notifications?.firstOrNull()?.icon
        if (lastIcon != null) {
            NotchLayoutHolder.callAppLogo?.context?.let { ctx ->
                NotchLayoutHolder.callAppLogo?.let { appLogoView ->
                    Glide.with(ctx)
                        .load(lastIcon)
                        .override(100, 100)
                        .into(appLogoView)
                }
            }
        }

        // Media info + screen off check
        val mediaResult = coroutineScope.async(Dispatchers.IO) {
            val appCtx = context
            val mediaHasData = IslandPrefs.mediaInfoHasData(appCtx)

            val accTh = NightPrefs.sp(appCtx).getInt(
                NightPrefs.KEY_ACCELERATION_THRESHOLD,
                NightPrefs.DEFAULT_ACCELERATION_THRESHOLD
            ).toFloat()
            if (accTh > 0f) {
                val pm = NightPrefs.getPowerManager(appCtx)
                val isScr = (pm as PowerManager).isInteractive
                !isScr || mediaHasData
            } else {
                mediaHasData
            }
        }
        val hasMediaInfo = mediaResult.await()

        val isThresholdSet = withContext(Dispatchers.IO) {
            NightPrefs.sp(context).getInt(
                NightPrefs.KEY_ACCELERATION_THRESHOLD,
                NightPrefs.DEFAULT_ACCELERATION_THRESHOLD
            ) > 0
        }

        // When the threshold is set and IslandAnimator refuses to show the island, the island is
        // hidden and the weather check is skipped.
        if (isThresholdSet && !IslandAnimator.canShowIsland(true)) {
            NotchLayoutHolder.closeRelativeLayout?.visibility = View.GONE
            NotchLayoutHolder.setMainVisibility(View.GONE)
            return
        }

        // Without media info or a screen-off state, the island is shown as is and the
        // weather/missed-call check does not run.
        if (!hasMediaInfo) {
            NotchLayoutHolder.closeRelativeLayout?.visibility = View.VISIBLE
            NotchLayoutHolder.setMainVisibility(View.VISIBLE)
            return
        }

        // Weather and missed calls check — run on IO
        val weatherResult = withContext(Dispatchers.IO) {
            QuickToggleHelper.shouldShowWeather(context)
        }
        val missedCallsResult = withContext(Dispatchers.IO) {
            IslandPrefs.missedCallEnabled(context)
        }

        // From here the island is shown only when both the weather and the missed-call settings
        // are enabled; if either is off, it is hidden.
        if (weatherResult && missedCallsResult) {
            NotchLayoutHolder.closeRelativeLayout?.visibility = View.VISIBLE
            NotchLayoutHolder.setMainVisibility(View.VISIBLE)
        } else {
            NotchLayoutHolder.closeRelativeLayout?.visibility = View.GONE
            NotchLayoutHolder.setMainVisibility(View.GONE)
        }
    }

    /**
     * Only the types listed here start the notch timer and apply PanelVisibilityController before opening their
     * screen; WIFI on Q and later and ORIENTATION without write permission do the same in their
     * own branches.
     */
    fun handleSettingClick(setting: QuickSettingType?, context: Context) {
        if (setting == QuickSettingType.MOBILE_DATA || setting == QuickSettingType.DARK_MODE || setting == QuickSettingType.AIRPLANE_MODE || setting == QuickSettingType.HOTSPOT || setting == QuickSettingType.LOCATION || setting == QuickSettingType.BATTERYSAVER) {
            CallSessionManager.startNotchTimer()
            PanelVisibilityController.hidePanels()
        }

        when (setting) {
            QuickSettingType.DARK_MODE -> {
                // Dark mode has no direct toggle here; the display settings screen opens, and a
                // failure to start it is ignored.
                try {
                    val intent = Intent(Settings.ACTION_DISPLAY_SETTINGS)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                } catch (_: Exception) {

                }
            }
            QuickSettingType.TORCH -> {
                try {
                    // The stored CameraManager is preferred, with the system service as fallback;
                    // the torch of the first listed camera is used.
                    val cameraManager = IslandPrefs.getCameraManager() ?: context.getSystemService(Context.CAMERA_SERVICE) as CameraManager?
                    val cameraId: String? = cameraManager?.getCameraIdList()?.getOrNull(0)
                    val index = quickSettings.indexOf(findQuickSetting("TORCH"))
                    if (cameraId != null) {
                        // The toggle direction comes from the stored flashlight flag, not from the
                        // hardware. With no camera id, the flag is cleared and the tile is shown
                        // off.
                        if (!IslandPrefs.isFlashlightOn()) {
                            cameraManager?.setTorchMode(cameraId, true)
                            quickSettings[index]?.isEnabled = true
                        } else {
                            cameraManager?.setTorchMode(cameraId, false)
                            quickSettings[index]?.isEnabled = false
                        }
                    } else {
                        IslandPrefs.setFlashlightOn(false)
                        quickSettings[index]?.isEnabled = false
                    }
                    // The whole list is pushed again, not just the torch row, so the adapter
                    // redraws every tile.
                    MyAccesibilityService.holder.quickSettingsAdapter?.setSettings(quickSettings)
                } catch (_: CameraAccessException) {

                } catch (_: Exception) {

                }
            }
            QuickSettingType.BLUETOOTH -> {
                try {
                    // The tile updates through the toggled callback when toggleBluetooth reports a
                    // state; when a permission is missing, the Bluetooth settings screen opens
                    // instead.
                    QuickToggleHelper.toggleBluetooth(
                        context,
                        toggled = { enabled: Boolean -> setBluetoothEnabled(enabled) },
                        onPermissionNeeded = { openBluetoothSettings(context) })
                } catch (_: Exception) {

                }
            }
            QuickSettingType.MOBILE_DATA -> {
                try {
                    // The internet connectivity panel is tried first; if it cannot start, the
                    // wireless settings screen is the fallback, and if both fail nothing happens.
                    val intent = Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                } catch (_: Exception) {
                    try {
                        val intent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    } catch (_: Exception) {

                    }
                }
            }
            QuickSettingType.AIRPLANE_MODE -> {
                try {
                    val intent = Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                } catch (_: Exception) {

                }
            }
            QuickSettingType.ORIENTATION -> {
                // Toggling rotation needs WRITE_SETTINGS. Without it, the grant screen for this
                // package opens through the service's context, and the timer/panel hiding happens
                // only after that start succeeds.
                if (!Settings.System.canWrite(MyAccesibilityService.holder.appContext)) {
                    try {
                        val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                        intent.setData(
                            Uri.parse(
                                "package:" + MyAccesibilityService.holder.appContext?.getPackageName()
                            )
                        )
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        MyAccesibilityService.holder.appContext?.startActivity(intent)
                        CallSessionManager.startNotchTimer()
                        PanelVisibilityController.hidePanels()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // With the permission granted, toggleRotation runs in a new main-thread scope
                    // that is not tied to any lifecycle.
                    CoroutineScope(Dispatchers.Main).launch {
                        toggleRotation()
                    }
                }
            }
            QuickSettingType.BATTERYSAVER -> {
                // Unlike the other branches, this start is not wrapped in try, so an exception
                // from startActivity reaches the caller.
                val intent = Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
            QuickSettingType.HOTSPOT -> {
                try {
                    // Opens the tethering screen by explicit component name in the system Settings
                    // package, since no public action is used for it here.
                    val intent = Intent(Intent.ACTION_MAIN, null)
                    intent.addCategory(Intent.CATEGORY_LAUNCHER)
                    val componentName = ComponentName(
                        "com.android.settings", "com.android.settings.TetherSettings"
                    )
                    intent.setComponent(componentName)
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                } catch (_: Exception) {

                }
            }
            QuickSettingType.LOCATION -> {
                try {
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                } catch (_: Exception) {

                }
            }
            QuickSettingType.MUTE -> {
                // The ringer taps need the shared AudioManager and do nothing until
                // refreshSettings or a volume call has set it.
                if (CallOverlayController.audioManager != null) {
                    try {
                        // From normal the ringer goes to silent and MUTE lights up. From silent or
                        // vibrate it returns to normal and clears both MUTE and VIBRATE, so no
                        // tile stays lit in normal mode.
                        if ((CallOverlayController.audioManager?.ringerMode ?: AudioManager.RINGER_MODE_NORMAL) == AudioManager.RINGER_MODE_NORMAL) {
                            CallOverlayController.audioManager?.ringerMode = AudioManager.RINGER_MODE_SILENT
                            updateSettingState(true, QuickSettingType.MUTE)
                        } else {
                            CallOverlayController.audioManager?.ringerMode = AudioManager.RINGER_MODE_NORMAL
                            updateSettingState(false, QuickSettingType.MUTE)
                            updateSettingState(false, QuickSettingType.VIBRATE)
                        }
                    } catch (_: Exception) {

                    }
                }
            }
            QuickSettingType.VIBRATE -> {
                if (CallOverlayController.audioManager != null) {
                    try {
                        // From vibrate the ringer goes to normal and both tiles clear. From any
                        // other mode it goes to vibrate and both tiles light, matching the refresh
                        // rule that any non-normal mode counts as muted.
                        if ((CallOverlayController.audioManager?.ringerMode ?: AudioManager.RINGER_MODE_NORMAL) == AudioManager.RINGER_MODE_VIBRATE) {
                            CallOverlayController.audioManager?.ringerMode = AudioManager.RINGER_MODE_NORMAL
                            updateSettingState(false, QuickSettingType.VIBRATE)
                            updateSettingState(false, QuickSettingType.MUTE)
                        } else {
                            CallOverlayController.audioManager?.ringerMode = AudioManager.RINGER_MODE_VIBRATE
                            updateSettingState(true, QuickSettingType.VIBRATE)
                            updateSettingState(true, QuickSettingType.MUTE)
                        }
                    } catch (_: Exception) {

                    }
                }
            }
            QuickSettingType.WIFI -> {
                // From Q on, the Wi-Fi panel (or the Wi-Fi settings screen as fallback) opens, and
                // the finally block starts the timer and hides the panels whether or not either
                // start worked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        val panelIntent = Intent(Settings.Panel.ACTION_WIFI)
                        panelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        panelIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        context.startActivity(panelIntent)
                    } catch (e: Exception) {
                        try {
                            val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            context.startActivity(intent)
                        } catch (_: Exception) {

                        }
                    } finally {
                        CallSessionManager.startNotchTimer()
                        PanelVisibilityController.hidePanels()
                    }
                } else {
                    // Android 9 (Pie) and below
                    try {
                        val wifiManager = context.applicationContext
                            .getSystemService(Context.WIFI_SERVICE) as WifiManager

                        // Below Q the radio is toggled directly by inverting the current state.
                        val newWifiState = !wifiManager.isWifiEnabled
                        wifiManager.isWifiEnabled = newWifiState

                        // Update quick setting state
                        val nextState = !QuickToggleHelper.isWifiEnabled2(context)
                        updateSettingState(nextState, QuickSettingType.WIFI)

                    } catch (_: Exception) {
                    }
                }
            }
            QuickSettingType.DND -> {
                // toggleDnd runs in a new main-thread scope that is not tied to any lifecycle.
                CoroutineScope(Dispatchers.Main).launch {
                    toggleDnd(context)
                }
            }
            else -> {}
        }
    }

    /**
     * Raises the music stream by one step with flags 0, so no system volume UI appears. The
     * AudioManager is created on first use from the service's context. The bar then shows the
     * volume read back afterwards, so at the maximum the raise changes nothing and the bar stays
     * where it is.
     */
    fun increaseVolume() {
        try {
            if (CallOverlayController.audioManager == null) CallOverlayController.audioManager = MyAccesibilityService.holder.appContext?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            val audioManager = CallOverlayController.audioManager
            if (audioManager != null) {
                lastChangeTime = SystemClock.elapsedRealtime()
                val adjustDirection = AudioManager.ADJUST_RAISE
                audioManager.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC, adjustDirection, 0
                )
                NotchLayoutHolder.notifLoadingBar?.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
            }
        } catch (_: Exception) {

        }
    }

    /**
     * Mirror of increaseVolume with ADJUST_LOWER; at the minimum the read-back volume is
     * unchanged, and so is the bar.
     */
    fun decreaseVolume() {
        try {
            if (CallOverlayController.audioManager == null) CallOverlayController.audioManager = MyAccesibilityService.holder.appContext?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            val audioManager = CallOverlayController.audioManager
            if (audioManager != null) {
                lastChangeTime = SystemClock.elapsedRealtime()
                val adjustDirection = AudioManager.ADJUST_LOWER
                audioManager.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC, adjustDirection, 0
                )
                NotchLayoutHolder.notifLoadingBar?.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
            }
        } catch (_: Exception) {

        }
    }

    /**
     * Shows the requested level at once, setting max before progress so it is not clamped, then
     * starts volumeRamp on the Default dispatcher. View failures are swallowed, and the ramp is
     * launched even if the bar update threw.
     */
    fun updateVolumeBar(audioStream: Int, upTo: Int, audioManager: AudioManager) {
        try {
            lastChangeTime = SystemClock.elapsedRealtime()
            NotchLayoutHolder.notifLoadingBar?.max = upTo
            NotchLayoutHolder.notifLoadingBar?.progress = audioStream
        } catch (_: Exception) {

        }
        CoroutineScope(Dispatchers.Default).launch {
            volumeRamp(audioManager, audioStream)
        }
    }

    /**
     * Same bar update as updateVolumeBar, but it runs volumeStep. The launch is inside the try, so
     * if the bar update throws, no step is started.
     */
    fun updateVolumeBarAndSync(audioStream: Int, upTo: Int, audioManager: AudioManager) {
        try {
            lastChangeTime = SystemClock.elapsedRealtime()
            NotchLayoutHolder.notifLoadingBar?.max = upTo
            NotchLayoutHolder.notifLoadingBar?.progress = audioStream
            CoroutineScope(Dispatchers.Default).launch {
                volumeStep(audioManager, audioStream)
            }
        } catch (_: Exception) {

        }
    }
}
