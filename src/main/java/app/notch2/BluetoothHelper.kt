/*
 * Classifies paired Bluetooth devices and supports the custom-image flow for each device type.
 * Device checks read the Bluetooth class, the lowercased name and the advertised service UUIDs,
 * trying them in a fixed order in which the first match decides. The watch and speaker checks run
 * on the Default dispatcher, so callers must be in a coroutine. For images, getCategoryImages
 * merges built-in icons with user files from the category's external folder. showUploadImageDialog
 * hands the upload request to an UploadCallback, and convertWebpToJpeg and getDisplayName turn a
 * picked content Uri into a cached JPEG and a display name.
 */
package app.notch2

import android.app.Dialog
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.ParcelUuid
import android.provider.OpenableColumns
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.recorder.StringResolver
import com.zentenix.notchscreenviex.Models.BluetoothCustomData
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import callbacks.UploadCallback
import bluetooth.BluetoothType
import bluetooth.ImageCategory
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Stateless singleton, so every method can be called from any thread without setup.
 */
@Suppress("DEPRECATION")
object BluetoothHelper {

    /**
     * Fixed service UUIDs that isHeadphoneDevice compares against a device's advertised UUIDs by
     * equality.
     */
    object ServiceUuids {
        val audioSinkUuid: ParcelUuid = ParcelUuid.fromString("0000110B-0000-1000-8000-00805F9B34FB")
        val handsFreeUuid: ParcelUuid = ParcelUuid.fromString("0000111E-0000-1000-8000-00805F9B34FB")
        val headsetUuid: ParcelUuid = ParcelUuid.fromString("00001108-0000-1000-8000-00805F9B34FB")
    }

    /**
     * Rejects directories, missing paths and zero-length files, so empty or partially written
     * uploads never appear as images.
     */
    @JvmStatic
    fun isNonEmptyFile(file: File): Boolean {
        return file.isFile && file.length() > 0L
    }

    /**
     * Built-in icons come first in category order, then custom files oldest first, so a new upload
     * is always appended at the end and earlier positions stay stable.
     */
    fun getCategoryImages(context: Context?, category: ImageCategory): ArrayList<BluetoothCustomData> {
        val list = ArrayList<BluetoothCustomData>()
        category.icons.forEach { icon ->
            list.add(BluetoothCustomData(null, icon.toInt()))
        }
        // With a null context the parent is null, so the folder name is resolved as a relative
        // path and normally fails the exists check.
        val directory = File(context?.getExternalFilesDir(null), category.folderName)
        if (directory.exists() && directory.isDirectory) {
            val filterNotNull = directory
                .listFiles { file -> BluetoothHelper.isNonEmptyFile(file) }
            // listFiles returns null when the directory cannot be read, which leaves only the
            // built-in icons.
            if (filterNotNull != null) {
                val sortedFiles = filterNotNull
                    .sortedArrayWith { firstFile, secondFile -> firstFile.lastModified().compareTo(secondFile.lastModified()) }
                sortedFiles.forEach { file ->
                    list.add(BluetoothCustomData(file, customText = "Custom"))
                }
            }
        }
        return list
    }

    /**
     * The battery level (0 to 100) the device reports over Bluetooth, or -1 when it reports none.
     * BluetoothDevice.getBatteryLevel is hidden from the SDK, so it is reached by reflection.
     */
    fun getBatteryLevel(device: BluetoothDevice?): Int {
        if (device == null) return -1
        return try {
            // A non-Int result and any reflection failure, such as the method being absent on a
            // platform version, both yield -1.
            device.javaClass.getMethod("getBatteryLevel").invoke(device) as? Int ?: -1
        } catch (_: Exception) {
            -1
        }
    }

    /**
     * Returns -1 when the device is not in major class 1024, 0 or 1 for the listed minor classes
     * depending on the name, and 2 for minor class 1048.
     */
    fun classifyDevice(bluetoothDevice: BluetoothDevice?): Int {
        if (bluetoothDevice == null) {
            return -1
        }
        val bluetoothClass = bluetoothDevice.bluetoothClass ?: return -1
        val deviceClass = bluetoothClass.deviceClass
        if (bluetoothClass.majorDeviceClass != 1024) {
            return -1
        }
        // For example, minor class 1028 with the name "Neckband Pro" lowercases to "neckband pro",
        // which contains "neck", so the result is 1. The same class named "Pro X" gives 0.
        if (deviceClass == 1024 || deviceClass == 1028 || deviceClass == 1032 || deviceClass == 1052 || deviceClass == 1064) {
            // A missing name becomes an empty string, so an unnamed device in these classes
            // returns 0.
            val lowerName = bluetoothDevice.name?.lowercase(Locale.ROOT) ?: ""
            if (lowerName.contains("neck") || lowerName.contains("band") || lowerName.contains("flex") || lowerName.contains("wireless z")) {
                return 1
            }
            return 0
        }
        if (deviceClass != 1048) {
            return -1
        }
        return 2
    }

    /**
     * Checks run in order: the wearable or health class, then a specific service UUID, then audio
     * wearable classes with a watch-like name.
     */
    suspend fun isWatchDevice(bluetoothDevice: BluetoothDevice?): Boolean {
        if (bluetoothDevice == null) {
            return false
        }
        return withContext(Dispatchers.Default) {
            val bluetoothClass = bluetoothDevice.bluetoothClass
            val majorClass = bluetoothClass?.majorDeviceClass
            val minorClass = bluetoothClass?.deviceClass
            val name = bluetoothDevice.name
            val lowerName = name?.lowercase(Locale.ROOT)?.trim()?.toString() ?: ""
            val uuids = bluetoothDevice.uuids

            if (majorClass == BluetoothClass.Device.Major.WEARABLE || 
                minorClass == BluetoothClass.Device.WEARABLE_WRIST_WATCH || 
                majorClass == BluetoothClass.Device.Major.HEALTH) {
                return@withContext true
            }
            
            if (uuids != null) {
                for (parcelUuid in uuids) {
                    val uuidString: String = parcelUuid.toString()
                    // The comparison is on the string form and ignores case, so upper- and
                    // lowercase UUID strings both match.
                    if (uuidString.equals("0000fe24-0000-1000-8000-00805f9b34fb", ignoreCase = true)) {
                        return@withContext true
                    }
                }
            }
            
            val isAudioMajor = (majorClass == BluetoothClass.Device.Major.AUDIO_VIDEO)
            val isWearableMinor = (minorClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET || 
                                   minorClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE || 
                                   minorClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES)
                                   
            // Audio headsets and handsfree devices count as watches only when the name matches.
            // For example, a headphones-class device named "Mi Band 7" contains "band" and returns
            // true.
            if (isAudioMajor && isWearableMinor) {
                if (lowerName.contains("watch") || lowerName.contains("smartwatch") || 
                    lowerName.contains("band") || lowerName.contains("gear") || 
                    lowerName.contains("fit") || lowerName.contains("gtr") || 
                    lowerName.contains("gts")) {
                    return@withContext true
                }
            }
            
            false
        }
    }

    /**
     * Despite the name, a true result means the device looks like a speaker, not a headphone.
     */
    suspend fun isHeadphoneDevice(bluetoothDevice: BluetoothDevice?): Boolean {
        if (bluetoothDevice == null) {
            return false
        }

        return withContext(Dispatchers.Default) {
            val bluetoothClass = bluetoothDevice.bluetoothClass ?: return@withContext false

            val minorDeviceClass = bluetoothClass.deviceClass
            val majorDeviceClass = bluetoothClass.majorDeviceClass

            val deviceNameLower = bluetoothDevice.name?.lowercase(Locale.ROOT)?.trim()?.toString() ?: ""

            val uuids = bluetoothDevice.uuids

            // Exclusions run before any positive test. A car-audio class, or a name such as "jbl
            // buds speaker", returns false even though the name would pass isSpeakerName.
            if (minorDeviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO) return@withContext false
            if (deviceNameLower.contains("buds")) return@withContext false
            if (deviceNameLower.contains("pods")) return@withContext false
            if (deviceNameLower.contains("headphone")) return@withContext false

            if (minorDeviceClass == BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER) return@withContext true
            if (minorDeviceClass == BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO) return@withContext true
            if (minorDeviceClass == BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO) return@withContext true

            // The device name is checked here before UUIDs, so a speaker-like name is enough even
            // when no service UUIDs are cached.
            if (isSpeakerName(deviceNameLower)) return@withContext true

            if (uuids != null && uuids.isNotEmpty()) {
                var hasA2dp = false
                var hasHandsFreeOrHeadset = false

                for (parcelUuid in uuids) {
                    if (parcelUuid == ServiceUuids.audioSinkUuid) hasA2dp = true
                    if (parcelUuid == ServiceUuids.handsFreeUuid || parcelUuid == ServiceUuids.headsetUuid) {
                        hasHandsFreeOrHeadset = true
                    }
                }

                // Only a device that offers the audio sink service, offers neither hands-free nor
                // headset, and is in the audio/video major class is treated as a speaker. A device
                // with both sink and headset UUIDs returns false.
                if (hasA2dp && !hasHandsFreeOrHeadset && majorDeviceClass == BluetoothClass.Device.Major.AUDIO_VIDEO) {
                    return@withContext true
                }
            }

            false
        }
    }

    /**
     * A null or empty name returns false. Otherwise the first matching substring returns true.
     */
    fun isSpeakerName(name: String?): Boolean {
        if (name.isNullOrEmpty()) return false

        val lowerName = name.lowercase(Locale.ROOT)

        if (lowerName.contains("speaker")) return true
        if (lowerName.contains("soundbar")) return true
        if (lowerName.contains("boombox")) return true
        if (lowerName.contains("subwoofer")) return true
        if (lowerName.contains("jbl flip")) return true
        if (lowerName.contains("jbl charge")) return true
        if (lowerName.contains("jbl clip")) return true
        if (lowerName.contains("ue boom")) return true
        if (lowerName.contains("bose soundlink")) return true
        if (lowerName.contains("sonos")) return true
        if (lowerName.contains("homepod")) return true
        // "box" alone matches, for example "Soundbox Mini", but a name containing "xbox" does not.
        // "xbox speaker" still returns true through the earlier "speaker" check.
        if (lowerName.contains("box") && !lowerName.contains("xbox")) return true
        if (lowerName.contains("altavoz")) return true
        if (lowerName.contains("parlante")) return true
        if (lowerName.contains("caixa de som")) return true
        if (lowerName.contains("enceinte")) return true
        if (lowerName.contains("lautsprecher")) return true
        if (lowerName.contains("音箱")) return true
        if (lowerName.contains("スピーカー")) return true

        return false
    }

    /**
     * The dialog is not cancelable, so only the two buttons close it. Any exception while building
     * it is swallowed and no dialog appears.
     */
    fun showUploadImageDialog(
        context: Context,
        callback: UploadCallback?,
        folderName: String,
        bluetoothType: BluetoothType,
        position: Int,
        resId: Int
    ) {
        try {
            val dialog = Dialog(context)
            // The transparent background is set before setContentView, and the wrap-content size
            // is set after it, so the layout's own background and size are what show.
            if (dialog.window != null) {
                dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            }
            dialog.setContentView(R.layout.dialog_bluetooth_custom_image)
            if (dialog.window != null) {
                dialog.window!!.setLayout(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            dialog.setCancelable(false)

            val txtUploadLater: TextView = dialog.findViewById(R.id.txtUploadLater)
            val txtUploadImg: TextView = dialog.findViewById(R.id.txtUploadimg)
            val txtBluetoothType: TextView = dialog.findViewById(R.id.txtBluetoothType)
            val txtBluetoothDes: TextView = dialog.findViewById(R.id.txtBluetoothDes)

            // Both labels use the string for resId as the single argument of their format strings.
            txtBluetoothType.setText(formatResourceString(context, resId, R.string.custom_bluetooth_image_for))
            txtBluetoothDes.setText(formatResourceString(context, resId, R.string.bluetooth_des))

            MyAppIsland.logEvent(context, "BluetoothScreen", "CustomDialog_Shown")

            txtUploadImg.setOnClickListener { v ->
                onUploadImageClick(
                    context,
                    callback,
                    folderName,
                    bluetoothType,
                    position,
                    dialog,
                    v
                )
            }

            txtUploadLater.setOnClickListener { v ->
                onLaterClick(
                    context,
                    dialog,
                    v
                )
            }

            dialog.show()
        } catch (_: Exception) {
        }
    }

    /**
     * Looks up argResId and substitutes it as the only format argument of formatResId, both
     * through StringResolver.
     */
    fun formatResourceString(context: Context, argResId: Int, formatResId: Int): String =
        StringResolver.formatString(
            context, formatResId,
            arrayOf<Any>(StringResolver.getString(context, argResId))
        )

    private fun onUploadImageClick(
        context: Context,
        callback: UploadCallback?,
        folderName: String,
        bluetoothType: BluetoothType,
        position: Int,
        dialog: Dialog,
        view: View
    ) {
        MyAppIsland.logEvent(context, "BluetoothScreen", "CustomDialog_UploadImage")
        // With a null callback the click is still logged and the dialog still closes, but no
        // upload starts.
        callback?.onUploadImage(folderName, bluetoothType, position)
        dialog.dismiss()
    }

    private fun onLaterClick(context: Context, dialog: Dialog, view: View) {
        MyAppIsland.logEvent(context, "BluetoothScreen", "CustomDialog_Later")
        dialog.dismiss()
    }

    /**
     * Decodes whatever BitmapFactory can read from the Uri and writes it as a JPEG at quality 90
     * into the cache directory. It returns null if decoding, compression or any IO step fails.
     */
    fun convertWebpToJpeg(context: Context, webpUri: Uri, fileName: String?): File? {
        var inputStream: InputStream? = null
        var fos: FileOutputStream? = null
        try {
            inputStream = context.getContentResolver().openInputStream(webpUri)
            val bitmap = BitmapFactory.decodeStream(inputStream)
            if (bitmap == null) {
                return null
            }

            // Only the last path segment is kept. For example, "/a/photo.webp" gives "photo.jpg",
            // a name without a dot such as "photo" also gives "photo.jpg", and null or empty gives
            // "converted_<millis>.jpg". A file with the same name in the cache is overwritten.
            val baseName = fileName?.let { File(it).name }
            val jpegFileName = if (baseName == null || baseName.isEmpty())
                "converted_" + System.currentTimeMillis() + ".jpg"
            else
                baseName.substringBeforeLast(".") + ".jpg"

            val jpegFile = File(context.getCacheDir(), jpegFileName)
            fos = FileOutputStream(jpegFile)
            val success = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)
            // The bitmap is not used after compression, so its pixel memory is released at once
            // rather than waiting for garbage collection.
            bitmap.recycle()

            return if (success) jpegFile else null
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            try {
                inputStream?.close()
                fos?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The projection has one column, so index 0 is DISPLAY_NAME. use closes the cursor on every
     * path, including the early return.
     */
    fun getDisplayName(context: Context, uri: Uri): String? {
        context.getContentResolver().query(uri, arrayOf<String?>(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { cursor ->
                return if (cursor.moveToFirst()) cursor.getString(0) else null
            }
        // Reached when the resolver returns no cursor, because the return inside use already
        // covers the empty-row case.
        return null
    }
}
