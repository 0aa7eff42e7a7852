package app.recorder

import android.content.ComponentName
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.PowerManager
import android.provider.ContactsContract
import android.provider.Settings
import com.zentenix.notchscreenviex.service.MyAccesibilityService

/**
 * Contact lookups for the call screens and the checks of system settings the island depends on
 * (its accessibility service, battery optimisation).
 */
object SystemSettingsHelper {

    // Cleared when the battery-optimisation request cannot be opened on this device; the check
    // then no longer blocks.
    private var batteryCheckEnabled = true

    fun setBatteryCheckEnabled(enabled: Boolean) {
        batteryCheckEnabled = enabled
    }

    /** True when the app is exempt from battery optimisation, or when the check was turned off. */
    fun isIgnoringBatteryOptimizations2(context: Context): Boolean {
        if (!batteryCheckEnabled) return true
        return try {
            val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            pm.isIgnoringBatteryOptimizations(context.packageName)
        } catch (_: Exception) {
            false
        }
    }

    /** True when the island's accessibility service is listed in the enabled services. */
    fun isNotchAccessibilityEnabled(context: Context): Boolean {
        return try {
            val enabled = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
            ) ?: return false
            val service = ComponentName(context, MyAccesibilityService::class.java)
            // The setting is a ':'-separated list of flattened component names.
            enabled.split(':').any {
                ComponentName.unflattenFromString(it) == service
            }
        } catch (_: Exception) {
            false
        }
    }

    /** Photo of the contact whose number matches, or null (no match, no photo, no permission). */
    fun loadContactPhoto(context: Context, phoneNumber: String?): Bitmap? {
        if (phoneNumber.isNullOrEmpty()) return null
        try {
            val resolver: ContentResolver = context.contentResolver
            val lookupUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber)
            )
            resolver.query(lookupUri, arrayOf(ContactsContract.PhoneLookup._ID), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val contactId = cursor.getLong(0)
                    val photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)
                    // true asks for the high-resolution photo, falling back to the thumbnail.
                    ContactsContract.Contacts.openContactPhotoInputStream(resolver, photoUri, true)?.use { input ->
                        return BitmapFactory.decodeStream(input)
                    }
                }
            }
        } catch (_: Exception) {
        }
        return null
    }

    /** Display name of the first contact whose number matches, or null. */
    fun getContactNameByPhone(context: Context, phoneNumber: String?): String? {
        if (phoneNumber.isNullOrEmpty()) return null
        try {
            val lookupUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber)
            )
            context.contentResolver.query(
                lookupUri, arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME), null, null, null
            )?.use { cursor ->
                if (cursor.moveToFirst()) return cursor.getString(0)
            }
        } catch (_: Exception) {
        }
        return null
    }

    /** First phone number of the contact with exactly this display name, or null. */
    fun getContactPhoneByName(context: Context, name: String?): String? {
        if (name.isNullOrEmpty()) return null
        try {
            context.contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER),
                "${ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME} = ?",
                arrayOf(name),
                null
            )?.use { cursor ->
                if (cursor.moveToFirst()) return cursor.getString(0)
            }
        } catch (_: Exception) {
        }
        return null
    }
}
