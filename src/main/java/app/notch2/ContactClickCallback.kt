package app.notch2

import android.content.Context
import android.content.Intent
import androidx.core.app.TaskStackBuilder
import app.adapters.ContactAdapter
import com.zentenix.notchscreenviex.Models.ContactModel
import com.zentenix.notchscreenviex.activity.OuterDialogTransparentActivity
import com.zentenix.notchscreenviex.activity.QuickSettingsActivity

/**
 * The island's side of the quick panel's favourite-contacts strip: a contact is called through the
 * transparent call screen, and an empty slot or the add button opens the quick settings screen at
 * its favourite contacts. The panel then collapses, as after an app shortcut.
 */
class ContactClickCallback(private val context: Context) : ContactAdapter.ContactListener {

    override fun onContactClick(contact: ContactModel) {
        val number = contact.phoneNumber
        if (number.isNullOrEmpty()) return onAddClick()
        try {
            // The transparent screen asks for the call permission and the SIM where needed, then calls.
            val intent = Intent(context, OuterDialogTransparentActivity::class.java)
                .putExtra("action_type", OuterDialogTransparentActivity.getChooseSimAction())
                .putExtra("phone_number", number)
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (_: Exception) {
        }
        CallSessionManager.startNotchTimer()
        PanelVisibilityController.hidePanels()
    }

    override fun onAddClick() {
        try {
            val intent = Intent(context, QuickSettingsActivity::class.java)
                .putExtra("highlight_layout_name", QuickSettingsActivity.getFavoriteContactsLayoutName())
            TaskStackBuilder.create(context).addNextIntent(intent).startActivities()
        } catch (_: Exception) {
        }
        CallSessionManager.startNotchTimer()
        PanelVisibilityController.hidePanels()
    }
}
