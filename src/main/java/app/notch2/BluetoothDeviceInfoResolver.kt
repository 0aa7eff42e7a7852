/*
 * Picks a label and a picture for a connected Bluetooth device and puts them on the Bluetooth
 * island. loadDeviceInfo calls resolve, which runs its tests in a fixed order and returns on the
 * first match: the watch test, then the headphone test, then the three-way classification, then
 * the numeric device class, and last a search of the device name. Anything left over gets the
 * earbuds label. The icon in the result is either a Drawable or an item from a category image
 * list, picked by an index the user saved in preferences, and loadDeviceInfo handles both kinds.
 */
package app.notch2

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.core.content.ContextCompat
import com.zentenix.notchscreenviex.Models.BluetoothCustomData
import com.zentenix.notchscreenviex.Models.BluetoothDeviceInfo
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import bluetooth.BluetoothType
import bluetooth.ImageCategory

object BluetoothDeviceInfoResolver {

    /**
     * Shows on the Bluetooth island what kind of device [device] is: its label and its picture
     * (a built-in icon, a picture the user added, or a drawable).
     */
    suspend fun loadDeviceInfo(device: BluetoothDevice, context: Context) {
        // A device with no class reports 0 and one with no name reports an empty string. 0 is in
        // none of the class lists and the empty name contains none of the searched words, so such
        // a device (unless an earlier helper test matches it) ends as earbuds.
        val info = resolve(device, context, device.bluetoothClass?.deviceClass ?: 0, device.name ?: "")
        NotchLayoutHolder.bluetoothTypeText?.setText(info.subType)
        val icon = info.icon
        // Custom data that has a drawable resource uses that resource even when it also has a
        // file. An icon that matches no branch, such as a null drawable, leaves the previous
        // picture on the island.
        when {
            icon is BluetoothCustomData && icon.drawableRes != null ->
                NotchLayoutHolder.bluetoothIcon?.setImageResource(icon.drawableRes)
            icon is BluetoothCustomData && icon.file != null ->
                NotchLayoutHolder.bluetoothIcon?.setImageURI(Uri.fromFile(icon.file))
            icon is Drawable -> NotchLayoutHolder.bluetoothIcon?.setImageDrawable(icon)
        }
    }

    /**
     * Resolves the Bluetooth device type, returning (nameResId, iconDrawable).
     */
    suspend fun resolve(
        device: BluetoothDevice,
        context: Context,
        deviceClass: Int,
        deviceName: String,
    ): BluetoothDeviceInfo {

        // This test runs before all others, so a device that passes both the watch and headphone
        // tests shows as a smartwatch. The saved int for the category is used as the index into
        // that category's image list. The list is loaded with the service context, while the
        // preference is read with the given context.
        if (BluetoothHelper.isWatchDevice(device)) {
            return BluetoothDeviceInfo(
                R.string.bluetooth_device_smartwatch,
                BluetoothHelper.getCategoryImages(MyAccesibilityService.getServiceContext(), ImageCategory.SMARTWATCH)
                    .get(NotchPreferences.getIntPref(context, BluetoothType.SMARTWATCH.prefKey))
            )
        }

        // A device that passes this test gets the speaker label and the speaker image the user
        // chose.
        if (BluetoothHelper.isHeadphoneDevice(device)) {
            return BluetoothDeviceInfo(
                R.string.bluetooth_device_speaker,
                BluetoothHelper.getCategoryImages(MyAccesibilityService.getServiceContext(), ImageCategory.SPEAKER)
                    .get(NotchPreferences.getIntPref(context, BluetoothType.SPEAKER.prefKey))
            )
        }

        // The classification is computed twice, once for this test and once for the branch below.
        // -1 means no classification, and the device drops through to the class codes.
        if (BluetoothHelper.classifyDevice(device) != -1) {
            val classification = BluetoothHelper.classifyDevice(device)
            return when (classification) {
                // 1 gives neckband and 2 gives headphone. Every other value except -1, for example
                // 0 or 3, gives earbuds.
                1 -> BluetoothDeviceInfo(
                    R.string.bluetooth_device_neckband,
                    BluetoothHelper.getCategoryImages(MyAccesibilityService.getServiceContext(), ImageCategory.NECKBANDS)
                        .get(NotchPreferences.getIntPref(context, BluetoothType.NECKBANDS.prefKey))
                )
                2 -> BluetoothDeviceInfo(
                    R.string.bluetooth_device_headphone,
                    BluetoothHelper.getCategoryImages(MyAccesibilityService.getServiceContext(), ImageCategory.HEADPHONE)
                        .get(NotchPreferences.getIntPref(context, BluetoothType.HEADPHONE.prefKey))
                )
                else -> BluetoothDeviceInfo(
                    R.string.bluetooth_device_earbuds,
                    BluetoothHelper.getCategoryImages(MyAccesibilityService.getServiceContext(), ImageCategory.EARBUDS)
                        .get(NotchPreferences.getIntPref(context, BluetoothType.EARBUDS.prefKey))
                )
            }
        }

        // Bluetooth device class codes
        return when (deviceClass) {
            // Listed class codes map to fixed built-in drawables, not to user-picked images. For
            // example, 1056 shows the car icon and label.
            1056 -> BluetoothDeviceInfo(
                R.string.bluetooth_device_car_audio_,
                ContextCompat.getDrawable(context, R.drawable.ic_car_bluetooth)
            )
            1096, 2068 -> BluetoothDeviceInfo(
                R.string.bluetooth_device_gamepad,
                ContextCompat.getDrawable(context, R.drawable.ic_gamepad)
            )
            1280, 1344, 1472 -> BluetoothDeviceInfo(
                R.string.bluetooth_device_keyboard,
                ContextCompat.getDrawable(context, R.drawable.ic_keybord)
            )
            1536 -> BluetoothDeviceInfo(
                R.string.bluetooth_device_printer,
                ContextCompat.getDrawable(context, R.drawable.ic_printer)
            )
            256, 260, 264, 268, 272, 276, 280 -> BluetoothDeviceInfo(
                R.string.bluetooth_device_computer,
                ContextCompat.getDrawable(context, R.drawable.ic_computer)
            )
            512, 516, 520, 524, 528, 532 -> BluetoothDeviceInfo(
                R.string.bluetooth_device_smartphone,
                ContextCompat.getDrawable(context, R.drawable.ic_smartphone)
            )
            else -> {
                // Fall back to name-based detection
                when {
                    // The checks ignore case, so "Car Kit" matches, and so does "scar".
                    deviceName.contains("car", ignoreCase = true) || deviceName.contains("auto", ignoreCase = true) ->
                        BluetoothDeviceInfo(
                            R.string.bluetooth_device_car_audio_,
                            ContextCompat.getDrawable(context, R.drawable.ic_car_bluetooth)
                        )
                    // The name tests run top to bottom and the first hit wins, so "Car Keyboard"
                    // is shown as car audio, not as a keyboard.
                    deviceName.contains("keyboard", ignoreCase = true) ->
                        BluetoothDeviceInfo(
                            R.string.bluetooth_device_keyboard,
                            ContextCompat.getDrawable(context, R.drawable.ic_keybord)
                        )
                    deviceName.contains("printer", ignoreCase = true) ->
                        BluetoothDeviceInfo(
                            R.string.bluetooth_device_printer,
                            ContextCompat.getDrawable(context, R.drawable.ic_printer)
                        )
                    deviceName.contains("controller", ignoreCase = true) || deviceName.contains("gamepad", ignoreCase = true) ->
                        BluetoothDeviceInfo(
                            R.string.bluetooth_device_gamepad,
                            ContextCompat.getDrawable(context, R.drawable.ic_gamepad)
                        )
                    else ->
                        BluetoothDeviceInfo(
                            R.string.bluetooth_device_earbuds,
                            BluetoothHelper.getCategoryImages(MyAccesibilityService.getServiceContext(), ImageCategory.EARBUDS)
                                .get(NotchPreferences.getIntPref(context, BluetoothType.EARBUDS.prefKey))
                        )
                }
            }
        }
    }
}
