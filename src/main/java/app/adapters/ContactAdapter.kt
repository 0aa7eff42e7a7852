/*
 * Shows favourite contacts in a RecyclerView, drawing a regular contact as a photo and name and an
 * entry flagged isEditContact as an add button, with getItemViewType choosing between them. The
 * adapter owns the backing list, which changes only through addContact and replaceContacts; both
 * redraw every row. Text and icon colours come from the IslandPrefs colour scheme, read at
 * construction and again by reloadTheme. Taps go to the ContactListener: onContactClick for a
 * contact and onAddClick for the button.
 */
package app.adapters

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.notch2.IslandPrefs
import app.recorder.AppPreferences
import com.bumptech.glide.Glide
import com.zentenix.notchscreenviex.Models.ContactModel
import com.zentenix.notchscreenviex.R

class ContactAdapter(
    private val context: Context,
    private val listener: ContactListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds real contacts and add-button entries together; an index here is the adapter position.
     */
    private var contacts: MutableList<ContactModel> = ArrayList()
    private var themeColors = IslandPrefs.colorScheme(context)
    private var editIcon = R.drawable.ic_edit_app
    private var placeholderIcon = R.drawable.ic_contact_placeholder
    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
     * stored accent value fails here at construction or later in updateAccentColor.
     */
    private var accentColor = Color.parseColor(AppPreferences.instance.getAccentColor(context))

    companion object {
        private const val TYPE_CONTACT = 0
        private const val TYPE_ADD_FAVORITE = 1
    }

    /**
     * Callbacks for row taps; the adapter keeps one listener for its whole life.
     */
    interface ContactListener {
        fun onContactClick(contact: ContactModel)
        fun onAddClick()
    }

    // Add a contact to the list; null adds the edit/add button entry
    fun addContact(contact: ContactModel?) {
        // Entries are appended, so a button added after the contacts comes last, and calling this
        // twice with null adds two buttons.
        contacts.add(contact ?: ContactModel(isEditContact = true))
        updateAccentColor()
        notifyDataSetChanged()
    }

    // Get a copy of custom contacts (excluding the edit/add button)
    fun getCustomContacts(): List<ContactModel> {
        // Copies before filtering, so the returned list does not change when the adapter's list
        // later does.
        val list = ArrayList(contacts).toList() as Iterable<ContactModel>
        return list.filter { !it.isEditContact }
    }

    override fun getItemCount(): Int = contacts.size

    override fun getItemViewType(position: Int): Int =
        if (contacts[position].isEditContact) TYPE_ADD_FAVORITE else TYPE_CONTACT

    fun reloadTheme() {
        // Only reads the colours; rows already drawn keep the old ones until they are rebound.
        themeColors = IslandPrefs.colorScheme(context)
    }

    fun updateAccentColor() {
        accentColor = Color.parseColor(AppPreferences.instance.getAccentColor(context))
    }

    /** A quick-panel setting changed: the colours are read again and every entry is drawn anew. */
    fun setSettingsRefreshed() {
        reloadTheme()
        updateAccentColor()
        notifyDataSetChanged()
    }

    // Replace all contacts
    fun replaceContacts(list: List<ContactModel>) {
        // clear drops any add-button entry, so one must be in list or be added afterwards with
        // addContact(null).
        contacts.clear()
        contacts.addAll(list)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val contact = contacts[position]
        // onCreateViewHolder picked the holder type from the same position's isEditContact flag,
        // so each branch matches its entry type.
        when (holder) {
            is FavoriteContactViewHolder -> holder.bind(contact)
            is QuickActionViewHolder -> holder.bind()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_ADD_FAVORITE) {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.edit_quick_app_list_item, parent, false)
            QuickActionViewHolder(view)
        } else {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.favorite_contact_item, parent, false)
            FavoriteContactViewHolder(view)
        }
    }

    inner class FavoriteContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val icon: ImageView = itemView.findViewById(R.id.ivFavoriteContact)
        private val nameView: TextView = itemView.findViewById(R.id.tvContactName)

        init {
            // A TextView with marquee ellipsizing scrolls only while selected, so the name stays
            // selected from creation onward.
            nameView.isSelected = true
        }

        fun bind(contact: ContactModel) {
            if (!contact.photoUri.isNullOrEmpty()) {
                // Glide.with can throw, for instance when the context is a destroyed Activity; the
                // placeholder is then set directly.
                try {
                    Glide.with(context)
                        .load(Uri.parse(contact.photoUri))
                        .placeholder(placeholderIcon)
                        .into(icon)
                } catch (_: Exception) {
                    icon.setImageResource(placeholderIcon)
                }
            } else {
                icon.setImageResource(placeholderIcon)
            }

            nameView.text = contact.name ?: "Unknown"
            nameView.setTextColor(themeColors.textColor())

            // The listener is set on every bind, so a recycled row reports the contact it now
            // shows.
            itemView.setOnClickListener { listener.onContactClick(contact) }
        }
    }

    inner class QuickActionViewHolder(val root: View) : RecyclerView.ViewHolder(root) {
        fun bind() {
            // The view is looked up on every bind rather than stored in the holder.
            val logo = root.findViewById<ImageView>(R.id.quick_setting_logo)
            // A failed load is ignored, leaving whatever image the view already showed.
            try {
                Glide.with(context)
                    .load(editIcon)
                    .error(editIcon)
                    .placeholder(editIcon)
                    .into(logo)
            } catch (_: Exception) {}

            itemView.setOnClickListener { listener.onAddClick() }
            // The inactive-colour tint is applied on every bind, so a reloaded theme reaches the
            // button when it is redrawn.
            logo.setColorFilter(themeColors.inactiveColor())
        }
    }
}
