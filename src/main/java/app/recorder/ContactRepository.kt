/*
 * Stores a favorite contact list as one JSON string in SharedPreferences, reads a picked contact
 * from the contacts provider, checks runtime permissions and places phone calls routed to a chosen
 * SIM. Favorites are read in full, changed in memory and written back in full, so adding or
 * removing one rewrites the whole stored list. lookupContact queries on the IO dispatcher and
 * yields null when permission, row, id or number is missing, or on an error. placeCall resolves a
 * subscription id, maps it to a telecom phone account, then tries TelecomManager before falling
 * back to an ACTION_CALL intent.
 */
package app.recorder

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.telecom.PhoneAccount
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager

import androidx.core.content.ContextCompat
import androidx.core.content.edit

import com.zentenix.notchscreenviex.Models.ContactModel
import com.google.gson.Gson

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handles all contact-related business logic: permissions, lookup, favorites, and calling.
 */
object ContactRepository {

    private val gson = Gson()

    /**
     * The same array is handed out by getRequiredPermissions for a permission request and checked
     * by hasAllPermissions, so adding a permission here changes both.
     */
    private val requiredPermissions = arrayOf(
        Manifest.permission.READ_CONTACTS,
        Manifest.permission.CALL_PHONE,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_PHONE_NUMBERS
    )
    
    /**
     * Loads favorite contacts from SharedPreferences
     */
    fun loadFavorites(sharedPreferences: SharedPreferences): List<ContactModel> {
        // The key matches the one written by saveFavorites and removed by clearFavorites; a
        // missing key gives null and an empty list.
        val json = sharedPreferences.getString("favorite_contact_model", null)
        if (json.isNullOrEmpty()) return emptyList()
        // An anonymous TypeToken subclass keeps the generic List<ContactModel> type at runtime,
        // which Gson needs to build ContactModel elements rather than plain maps.
        val type = object : com.google.gson.reflect.TypeToken<List<ContactModel>>() {}.getType()
        return gson.fromJson<List<ContactModel>>(json, type)!!
    }
    
    /**
     * Saves the favorite contact list to SharedPreferences
     */
    fun saveFavorites(
        sharedPreferences: SharedPreferences,
        favorites: List<ContactModel>
    ) {
        val json = gson.toJson(favorites)
        // The core-ktx edit block applies the change asynchronously by default, so the write is
        // not awaited.
        sharedPreferences.edit() { putString("favorite_contact_model", json) }
    }
    
    /**
     * Adds a contact to favorites
     */
    fun addFavoriteContact(sharedPreferences: SharedPreferences, contact: ContactModel) {
        val current = loadFavorites(sharedPreferences).toMutableList()
        // There is no duplicate check, so adding the same contact twice stores it twice;
        // removeFavoriteContact then drops both, because it matches on phone number.
        current.add(contact)
        saveFavorites(sharedPreferences, current)
    }
    
    /**
     * Removes a contact from favorites
     */
    fun removeFavoriteContact(sharedPreferences: SharedPreferences, contactNumber: String?): List<ContactModel> {
        val current = loadFavorites(sharedPreferences).toMutableList()
        // Matching is on the exact phoneNumber string, so "555 123" and "555123" differ; a null
        // contactNumber removes only entries whose phoneNumber is null.
        current.removeAll { it.phoneNumber == contactNumber }
        saveFavorites(sharedPreferences, current)
        // The updated list is returned so the caller can refresh its display without reading
        // preferences again.
        return current
    }
    
    /**
     * Clears all favorites
     */
    fun clearFavorites(sharedPreferences: SharedPreferences) {
        sharedPreferences.edit { remove("favorite_contact_model") }
    }
    
    /**
     * Checks if READ_CONTACTS permission is granted
     */
    private fun checkReadContactsPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) ==
            PackageManager.PERMISSION_GRANTED
    }
    
    /**
     * Checks if all required permissions for contact features are granted
     */
    fun hasAllPermissions(activity: Activity): Boolean {
        // The result is true only when every permission in requiredPermissions is granted; one
        // denial makes it false.
        return requiredPermissions.all { permission ->
            ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
        }
    }
    
    /**
     * Returns the list of required permissions (for requesting them)
     */
    fun getRequiredPermissions(): Array<String> {
        return requiredPermissions
    }
    
    /**
     * Looks up contact details from a content URI
     */
    suspend fun lookupContact(context: Context, uri: Uri): ContactModel? = withContext(Dispatchers.IO) {
        // Checking first means no query runs without read access to contacts.
        if (!checkReadContactsPermission(context)) return@withContext null
        try {
            val projection = arrayOf(
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI
            )
            
            // Only the first row is read; a null cursor or an empty result falls through to the
            // null below.
            context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    try {
                        val idIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)
                        val nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
                        val numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                        val photoUriIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI)
                        
                        // getColumnIndex gives -1 for a column absent from the result, so each
                        // field gets a default value instead of a failing read.
                        val id = if (idIndex != -1) cursor.getLong(idIndex) else -1L
                        val name = if (nameIndex != -1) cursor.getString(nameIndex) else null
                        val number = if (numberIndex != -1) cursor.getString(numberIndex) else null
                        var photoUri = if (photoUriIndex != -1) cursor.getString(photoUriIndex) else null
                        
                        // With no photo URI in the row, one is built from the contact id: id 42
                        // gives the contacts content URI with 42 and then the photo directory
                        // appended. It is stored whether or not the contact has a photo.
                        if (photoUri == null && id != -1L) {
                            val contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)
                            photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY).toString()
                        }
                        
                        // A row without an id or a number yields null; a missing name alone is
                        // kept as "Unknown".
                        if (id != -1L && !number.isNullOrEmpty()) {
                            return@withContext ContactModel(
                                contactId = id,
                                name = name ?: "Unknown",
                                phoneNumber = number,
                                photoUri = photoUri
                            )
                        }
                    } catch (e: Exception) {
                    }
                }
            }
            null
        } catch (e: Exception) {
            null
        }
    }
    
    /**
     * Makes a phone call to the specified number
     */
    fun placeCall(context: Context, phoneNumber: String, availableSims: List<SubscriptionInfo>?, preferredSubId: Int? = null) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) return
        
        val telecomManager = context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
        // Only spaces are removed; dashes, parentheses and a leading plus stay in the tel URI.
        val cleanNumber = phoneNumber.replace(" ", "")
        val uri = Uri.parse("tel:$cleanNumber")
        // preferredSubId wins when given. With two SIMs and a default voice subscription of 3,
        // targetSubId is 3; if the default is invalid, the first SIM's id is used. With one SIM
        // its id is used, and with a null or empty list targetSubId is null and no call is placed.
        val targetSubId = preferredSubId ?: if (!availableSims.isNullOrEmpty() && availableSims.size > 1) {
            // If multiple SIMs are available and no specific one was requested,
            // use the system default call SIM, falling back to the first one.
            SubscriptionManager.getDefaultVoiceSubscriptionId()
                .takeIf { it != SubscriptionManager.INVALID_SUBSCRIPTION_ID }
                ?: availableSims.firstOrNull()?.subscriptionId
        } else {
            availableSims?.firstOrNull()?.subscriptionId
        }

        if (targetSubId != null) {
            val slotInfo = availableSims?.find { it.subscriptionId == targetSubId }
            // -1 when the target subscription is not among availableSims, which turns off slot
            // matching below.
            val targetSlot = slotInfo?.simSlotIndex ?: -1

            val availableHandles = telecomManager.callCapablePhoneAccounts
            var bestHandle: PhoneAccountHandle? = null
            
            for (handle in availableHandles) {
                val account = telecomManager.getPhoneAccount(handle)
                if (account != null && account.hasCapabilities(PhoneAccount.CAPABILITY_SIM_SUBSCRIPTION)) {
                    // Null extras give null here, which never equals targetSubId, so such an
                    // account can match on neither field.
                    val accSubId = account.extras?.getInt("android.telephony.extra.SUBSCRIPTION_ID", -1)
                    val accSlot = account.extras?.getInt("android.telephony.extra.SLOT_INDEX", -1)
                    // The first SIM account matching either the subscription id or a non-negative
                    // slot is taken.
                    if (accSubId == targetSubId || (accSlot == targetSlot && targetSlot >= 0)) {
                         bestHandle = handle
                         break
                    }
                }
            }
            
            if (bestHandle == null && availableHandles.isNotEmpty()) {
                // The fallback takes the handle at the slot's position: slot 1 with two handles
                // picks the second, while slot -1 or slot 2 with two handles picks the first.
                val safeIndex = if (targetSlot in availableHandles.indices) targetSlot else 0
                bestHandle = availableHandles[safeIndex]
            }

            // Reached only when there are no call-capable accounts; a handle is then built with
            // the subscription id as its id.
            val finalHandle = bestHandle ?: PhoneAccountHandle(
                ComponentName("com.android.phone", "com.android.services.telephony.TelephonyConnectionService"), 
                targetSubId.toString()
            )

            // The bundle carries the subscription id and slot alongside the handle.
            val extraBundle = Bundle().apply {
                putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, finalHandle)
                putInt("android.telephony.extra.SUBSCRIPTION_ID", targetSubId)
                if (targetSlot >= 0) {
                    putInt("android.telephony.extra.SLOT_INDEX", targetSlot)
                }
            }
            
            try {
                telecomManager.placeCall(uri, extraBundle)
            } catch (e: SecurityException) {
                // Fallback to Intent
                val intent = Intent(Intent.ACTION_CALL)
                intent.data = uri
                // A context that is not an Activity can only start an activity with
                // FLAG_ACTIVITY_NEW_TASK.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // The intent repeats the handle, subscription and slot extras so the SIM choice is
                // kept on the fallback path.
                intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, finalHandle)
                intent.putExtra("android.telephony.extra.SUBSCRIPTION_ID", targetSubId)
                if (targetSlot >= 0) {
                   intent.putExtra("android.telephony.extra.SLOT_INDEX", targetSlot)
                }
                // Failures here and in the outer catch are swallowed, so placeCall returns without
                // a signal whether a call started.
                try { context.startActivity(intent) } catch (ex: Exception) {}
            } catch (e: Exception) {
            }
        }
    }
}
