package bluetooth

import com.zentenix.notchscreenviex.R

/**
 * The icon sets a connected Bluetooth device can be drawn with, one per BluetoothType: the
 * built-in icons of the set, and the folder (under the app's external files) that holds the
 * pictures the user added to it.
 */
enum class ImageCategory(val icons: List<Int>, val folderName: String) {
    EARBUDS(listOf(R.drawable.ic_earbuds_bluetooth), "earbudsBluetoothImage"),
    NECKBANDS(listOf(R.drawable.ic_neckband_bluetooth), "neckbandsBluetoothImage"),
    HEADPHONE(listOf(R.drawable.ic_headphone_bluetooth), "headphoneBluetoothImage"),
    SMARTWATCH(listOf(R.drawable.ic_smartwatch_bluetooth), "smartwatchBluetoothImage"),
    SPEAKER(listOf(R.drawable.ic_speaker_bluetooth), "speakerBluetoothImage")
}
