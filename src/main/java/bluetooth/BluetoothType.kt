package bluetooth

/**
 * Kinds of Bluetooth device that get their own icon set; the icon chosen for each kind is kept in
 * preferences under prefKey (as its index in the kind's icon list).
 */
enum class BluetoothType(val prefKey: String) {
    EARBUDS("key_bluetooth_icon_earbuds"),
    NECKBANDS("key_bluetooth_icon_neckbands"),
    HEADPHONE("key_bluetooth_icon_headphone"),
    SMARTWATCH("key_bluetooth_icon_smartwatch"),
    SPEAKER("key_bluetooth_icon_speaker")
}
