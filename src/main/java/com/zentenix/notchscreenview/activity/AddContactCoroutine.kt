/*
 * Adds the contact picked through a URI to the quick settings favourites unless one with the same
 * phone number or contact id is already listed. run looks the contact up, checks for a duplicate
 * and saves it. The companion helpers then show the toast, or refresh both contact adapters and
 * the count, on the main thread.
 */
package com.zentenix.notchscreenview.activity

import app.recorder.ContactRepository
import android.net.Uri
import android.widget.Toast
import com.zentenix.notchscreenviex.Models.ContactModel
import com.zentenix.notchscreenviex.activity.QuickSettingsActivity

class AddContactCoroutine(
    private val activity: QuickSettingsActivity,
    private val uri: Uri
) {
    suspend fun run() {
        // A URI that yields no contact ends the call with no message and no change.
        val contact = ContactRepository.lookupContact(activity, uri) ?: return
        val existing = QuickSettingsActivity.getContactAdapter(activity)?.getCustomContacts() ?: emptyList()
        val alreadyAdded = existing.any {
            it.phoneNumber == contact.phoneNumber || it.contactId == contact.contactId
        }

        if (alreadyAdded) {
            activity.runOnUiThread { showContactAlreadyAdded(activity) }
            return
        }

        QuickSettingsActivity.getPrefs(activity)?.let { ContactRepository.addFavoriteContact(it, contact) }

        // The new list is the old one with the contact appended at the end, so three saved
        // contacts give a count of four.
        val contacts = ArrayList(existing).apply { add(contact) }
        activity.runOnUiThread { addContactsToAdapters(activity, contacts) }
    }

    companion object {
        fun showContactAlreadyAdded(activity: QuickSettingsActivity) {
            Toast.makeText(activity, "Contact already added", 0).show()
        }

        fun addContactsToAdapters(activity: QuickSettingsActivity, contacts: ArrayList<ContactModel>) {
            QuickSettingsActivity.getContactAdapter(activity)?.replaceContacts(contacts)
            QuickSettingsActivity.getContactListAdapter(activity)?.updateContacts(contacts)
            activity.updateContactCount(contacts.size)
        }
    }
}
