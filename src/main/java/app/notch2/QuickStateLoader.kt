/*
 * Collects the on/off state of ten quick toggles, paired with the ringer mode, which is null when
 * no AudioManager is available.
 */
package app.notch2

import android.content.Context

suspend fun loadQuickStates(context: Context): Pair<List<Boolean>, Int?> {
    // Callers read the list by position: hotspot, location, Wi-Fi, Bluetooth, airplane, dark mode,
    // mobile data, DND, auto-rotate, battery saver. Hotspot counts as on only when the helper
    // returns the string "13".
    return Pair(
        listOf(
            QuickToggleHelper.isHotspotOn(context) == "13", QuickToggleHelper.isLocationOn(context),
            QuickToggleHelper.isWifiEnabled2(context), QuickToggleHelper.isBluetoothEnabled(),
            QuickToggleHelper.isAirplaneModeOn(context), QuickToggleHelper.isDarkModeOn(context),
            QuickToggleHelper.isMobileDataOn(context), QuickToggleHelper.isDndOn(context),
            !QuickToggleHelper.isRotationLocked(context), QuickToggleHelper.isBatterySaverOn(context)
        ),
        CallOverlayController.getAudioManager()?.ringerMode
    )
}
