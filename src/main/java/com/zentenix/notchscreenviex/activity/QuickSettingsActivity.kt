package com.zentenix.notchscreenviex.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.provider.ContactsContract
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.widget.doAfterTextChanged
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zentenix.notchscreenviex.Models.AppItem
import com.zentenix.notchscreenview.activity.AppSelectionListener
import com.zentenix.notchscreenview.activity.LoadSelectedAppsCoroutine
import androidx.recyclerview.widget.RecyclerView
import app.adapters.AppAdapter
import app.adapters.AppSelectionDialog
import app.adapters.ContactAdapter
import app.adapters.ContactListAdapter
import app.adapters.QuickSettingsAdapter
import app.notch2.IslandPrefs
import app.notch2.QuickSettingsManager
import app.notch2.QuickToggleHelper
import app.recorder.ContactCallback
import app.recorder.ContactRepository
import app.recorder.PermissionHelper
import com.zentenix.notchscreenviex.Models.AppsDataModel
import com.zentenix.notchscreenviex.Models.ContactModel
import com.zentenix.notchscreenviex.Models.QuickSetting
import com.zentenix.notchscreenviex.Models.QuickSettingType
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.customthemeviews.MyThemeLinearLayout
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenviex.weatherpkgs.customView.SwitchView
import com.zentenix.notchscreenview.activity.AddContactCoroutine
import com.zentenix.notchscreenview.activity.ApplyVisibilityCoroutine
import com.zentenix.notchscreenview.activity.ToggleBlurCoroutine
import com.zentenix.notchscreenview.activity.ToggleLayoutCoroutine
import com.zentenix.notchscreenview.utils.AppSettings
import kotlinx.coroutines.launch
import viewbinding.ActivityBinding
import viewbinding.FavoriteContactListBottomBinding
import viewbinding.QuickControlListBottomBinding

/**
 * Settings screen of the quick-control panel: a preview of the quick settings the panel shows,
 * the switches that shape the panel (default panel, lock screen, brightness, call summary
 * button, favourite contacts, standby mode) and the favourite contacts, kept in a sheet where
 * contacts are added from the phone's contacts, searched, reordered and removed.
 */
class QuickSettingsActivity : BaseActivity() {
    val backButton: LinearLayout by lazy { findViewById(R.id.backButton) }
    val scrollView: NestedScrollView by lazy { findViewById(R.id.nestedScrollView) }
    val previewFrame: FrameLayout by lazy { findViewById(R.id.frameOfQuickControlPreview) }
    val defaultPanelSwitch: ImageView by lazy { findViewById(R.id.imgDefaultPanel) }
    val lockScreenSwitch: ImageView by lazy { findViewById(R.id.imgSwitchLockScreenQuick) }
    val brightnessSwitch: ImageView by lazy { findViewById(R.id.imgBrightness) }
    val callSummarySwitch: ImageView by lazy { findViewById(R.id.imgQuickCallSummaryButton) }
    val favoriteContactSwitch: ImageView by lazy { findViewById(R.id.ivFavoriteContactSwitch) }
    val standByModeSwitch: SwitchView by lazy { findViewById(R.id.stanByModeSwitch) }
    val standByLayout: MyThemeLinearLayout by lazy { findViewById(R.id.layoutStandbyParent) }
    val favoriteContactCount: TextView by lazy { findViewById(R.id.tvFavoriteContact) }
    val blurView: View by lazy { findViewById(R.id.quickSettingsBlur) }

    /** The favourite contacts: the strip on this screen and, while the sheet is open, its list. */
    var contactAdapter: ContactAdapter? = null
    var contactListAdapter: ContactListAdapter? = null
    var contactSheetBinding: FavoriteContactListBottomBinding? = null

    /** A contact picked in the phone's contacts joins the favourites, once. */
    private val pickContact = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val uri = result.data?.data ?: return@registerForActivityResult
        lifecycleScope.launch { AddContactCoroutine(this@QuickSettingsActivity, uri).run() }
    }

    /**
     * The preferences QuickSettingsManager reads the saved quick-setting list and the selected
     * apps from.
     */
    var preferences: SharedPreferences? = null
    var quickSettingsAdapter: QuickSettingsAdapter? = null

    /** The quick-launch apps row, the app picker list and the picker sheet's views. */
    var appAdapter: AppAdapter? = null
    var appSelectionDialog: AppSelectionDialog? = null
    var listBinding: QuickControlListBottomBinding? = null

    /** The screen's views, including the preview of the quick panel's brightness bar and call-summary button. */
    var activityBinding: ActivityBinding? = null

    /**
     * These values are the accepted "highlight_layout_name" extras; each maps to one part of the
     * screen in onCreate.
     */
    companion object {
        val aiNotchHighlight: String = "ai_notch_highlight"
        val favoriteContactsHighlight: String = "favorite_contacts_highlight"
        val standByModeHighlight: String = "standby_mode_highlight"
        val quickControlHighlight: String = "quick_control_highlight"

        fun getAiNotchLayoutName(): String = aiNotchHighlight
        fun getFavoriteContactsLayoutName(): String = favoriteContactsHighlight
        fun getStandbyModeLayoutName(): String = standByModeHighlight

        /**
         * The quick-control preview, which is what a tap on the quick-settings item of the island
         * leads to.
         */
        fun currentLayoutName(): String = quickControlHighlight

        /**
         * Matches a setting by its shown name: letters and digits only, case ignored, compared
         * with the type name ("Wi-Fi" -> WIFI, "Mobile Data" -> MOBILE_DATA), plus the few names
         * that differ from their type.
         */
        private fun typeForName(name: String): QuickSettingType? {
            val key = name.uppercase().filter { it.isLetterOrDigit() }
            QuickSettingType.values().firstOrNull { it.name.replace("_", "") == key }?.let { return it }
            return when (key) {
                "DONOTDISTURB" -> QuickSettingType.DND
                "AUTOROTATE", "AUTOROTATION", "ROTATION" -> QuickSettingType.ORIENTATION
                "FLASHLIGHT" -> QuickSettingType.TORCH
                "SILENT" -> QuickSettingType.MUTE
                else -> null
            }
        }

        /**
         * The icon of a quick setting by its name; a name that matches no setting gets 0, which
         * leaves the image empty.
         */
        fun iconFor(name: String): Int {
            return when (typeForName(name)) {
                QuickSettingType.DARK_MODE -> R.drawable.ic_qs_dark_mode
                QuickSettingType.WIFI -> R.drawable.ic_qs_wifi
                QuickSettingType.BLUETOOTH -> R.drawable.ic_qs_bluetooth
                QuickSettingType.MOBILE_DATA -> R.drawable.ic_qs_mobile_data
                QuickSettingType.MUTE -> R.drawable.ic_qs_mute
                QuickSettingType.TORCH -> R.drawable.ic_qs_torch
                QuickSettingType.AIRPLANE_MODE -> R.drawable.ic_qs_airplane_mode
                QuickSettingType.DND -> R.drawable.ic_qs_dnd
                QuickSettingType.ORIENTATION -> R.drawable.ic_qs_orientation
                QuickSettingType.HOTSPOT -> R.drawable.ic_qs_hotspot
                QuickSettingType.LOCATION -> R.drawable.ic_qs_location
                QuickSettingType.FOCUSMODE -> R.drawable.ic_qs_focusmode
                QuickSettingType.VIBRATE -> R.drawable.ic_qs_vibrate
                QuickSettingType.NEARBY -> R.drawable.ic_qs_nearby
                QuickSettingType.SCREENSHARE -> R.drawable.ic_qs_screenshare
                QuickSettingType.READINGMODE -> R.drawable.ic_qs_readingmode
                QuickSettingType.BATTERYSAVER -> R.drawable.ic_qs_batterysaver
                null -> 0
            }
        }

        fun getIconRes(name: String): Int = iconFor(name)

        fun getPrefs(activity: QuickSettingsActivity): SharedPreferences? = activity.preferences

        fun getActivityBinding(activity: QuickSettingsActivity): ActivityBinding? = activity.activityBinding

        fun animateView(activity: QuickSettingsActivity, state: Boolean, view: ImageView?) {
            activity.setSwitch(view, state)
        }

        fun refreshSettings(activity: QuickSettingsActivity) {
            activity.refreshSettings()
        }

        fun getContactAdapter(activity: QuickSettingsActivity): ContactAdapter? = activity.contactAdapter

        fun getContactListAdapter(activity: QuickSettingsActivity): ContactListAdapter? = activity.contactListAdapter

        /** The island has taken the default-panel change: the preview is shown clear again. */
        fun hideBlurView(activity: QuickSettingsActivity) {
            activity.blurView.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityBinding.inflate(layoutInflater)
        activityBinding = binding
        setContentView(binding.root)
        QuickToggleHelper.applyStatusBarTheme(this)
        backButton.setOnClickListener { onBackPressed() }

        // The saved list lives in QuickSettingsManager's preferences; when the service has not
        // opened them yet, the shared app preferences are used and handed to the manager.
        preferences = QuickSettingsManager.preferences ?: IslandPrefs.sp().also {
            QuickSettingsManager.preferences = it
        }

        setupPreview()
        setupSwitches()
        setupFavoriteContacts()

        // The extra names a part of the screen to scroll to and pulse; a missing or unknown value
        // highlights nothing.
        try {
            val highlight = intent.getStringExtra("highlight_layout_name")
            when (highlight) {
                standByModeHighlight -> highlightView(standByLayout)
                favoriteContactsHighlight -> highlightView(favoriteContactSwitch)
                quickControlHighlight -> highlightView(previewFrame)
            }
        } catch (_: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        refreshSettings()
    }

    /**
     * Shows the quick settings the panel holds, in their saved order, as the island shows them.
     */
    private fun setupPreview() {
        val settings = QuickSettingsManager.loadQuickSettings()
        val adapter = QuickSettingsAdapter(this, settings, null)
        quickSettingsAdapter = adapter
        val recyclerView = RecyclerView(this)
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        recyclerView.adapter = adapter
        // The favourite apps row under them, as the panel shows it; a tap on it opens the app picker.
        val apps = AppAdapter(this, object : AppAdapter.OnAppClickListener {
            override fun onAppClick(item: AppItem?) = showAppPicker()
        })
        appAdapter = apps
        val appsRow = RecyclerView(this)
        appsRow.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        appsRow.adapter = apps
        val column = LinearLayout(this)
        column.orientation = LinearLayout.VERTICAL
        column.addView(recyclerView)
        column.addView(appsRow)
        previewFrame.removeAllViews()
        previewFrame.addView(
            column,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        lifecycleScope.launch {
            val (selected, others) = LoadSelectedAppsCoroutine(this@QuickSettingsActivity).run()
            val picker = AppSelectionDialog(selected.toMutableList(), others.toMutableList(), preferences, this@QuickSettingsActivity, AppSelectionListener(this@QuickSettingsActivity))
            appSelectionDialog = picker
            picker.listener?.onOrderChanged(picker.selectedApps, others)
        }
    }

    /**
     * The app picker sheet: the chosen apps (up to five, saved as the panel's favourite apps, in the
     * order they are dragged to) above the other apps, with a search.
     */
    private fun showAppPicker() {
        val picker = appSelectionDialog ?: return
        val sheet = BottomSheetDialog(this)
        val list = QuickControlListBottomBinding.inflate(layoutInflater)
        listBinding = list
        list.loadingLayout.visibility = View.GONE
        list.rvRecycleView.layoutManager = LinearLayoutManager(this)
        list.rvRecycleView.adapter = picker
        ItemTouchHelper(picker.touchCallback).attachToRecyclerView(list.rvRecycleView)
        list.etSearch.doAfterTextChanged { picker.filter(it?.toString().orEmpty()) }
        list.btnClose.setOnClickListener { sheet.dismiss() }
        sheet.setContentView(list.root)
        sheet.show()
    }

    /**
     * Reads each setting's live state off the UI thread and marks its row; rows without a setting
     * stay as they are.
     */
    fun refreshSettings() {
        val settings = QuickSettingsManager.loadQuickSettings()
        quickSettingsAdapter?.setSettings(settings)
        lifecycleScope.launch {
            settings.forEachIndexed { index, setting: QuickSetting? ->
                if (setting != null) {
                    val enabled = QuickToggleHelper.getToggleState(this@QuickSettingsActivity, setting.type)
                    runOnUiThread { quickSettingsAdapter?.setEnabledAt(index, enabled) }
                }
            }
        }
    }

    private fun setupSwitches() {
        setSwitch(defaultPanelSwitch, NotchPreferences.isDefaultQuickControl(this))
        setSwitch(lockScreenSwitch, NotchPreferences.isControlPanelInLockScreen(this))
        setSwitch(brightnessSwitch, AppSettings.isBrightnessOnQuickControl(this))
        setSwitch(callSummarySwitch, AppSettings.isCallSummaryBtnQuickControl(this))
        setSwitch(favoriteContactSwitch, NotchPreferences.isFavoriteContactEnabled(this))
        standByModeSwitch.setChecked(NotchPreferences.isStandByModeEnabled(this))
        activityBinding?.quickControlPreviewLayout?.let {
            updateLayoutState(it.visibilityPanel, it.previewContainer, AppSettings.isBrightnessOnQuickControl(this))
            updateLayoutState(it.layoutPanel, it.previewContainer, AppSettings.isCallSummaryBtnQuickControl(this))
        }

        // The preview is blurred while the island takes the change.
        defaultPanelSwitch.setOnClickListener {
            blurView.visibility = View.VISIBLE
            lifecycleScope.launch { ToggleBlurCoroutine(this@QuickSettingsActivity).run() }
        }
        lockScreenSwitch.setOnClickListener {
            val enabled = !NotchPreferences.isControlPanelInLockScreen(this)
            NotchPreferences.setControlPanelInLockScreen(this, enabled)
            setSwitch(lockScreenSwitch, enabled)
        }
        brightnessSwitch.setOnClickListener {
            lifecycleScope.launch { ApplyVisibilityCoroutine(this@QuickSettingsActivity).run() }
        }
        callSummarySwitch.setOnClickListener {
            lifecycleScope.launch { ToggleLayoutCoroutine(this@QuickSettingsActivity).run() }
        }
        favoriteContactSwitch.setOnClickListener {
            val enabled = !NotchPreferences.isFavoriteContactEnabled(this)
            AppSettings.setFavoriteContactEnabled(this, enabled)
            setSwitch(favoriteContactSwitch, enabled)
        }
        standByModeSwitch.setOnCheckedChangeListener { checked ->
            NotchPreferences.setStandByModeEnabled(this, checked)
        }
        // The face the island's stand-by button opens: 0 the digital clock, 1 the analog one.
        fun showFace(face: Int) {
            setSwitch(activityBinding?.standByModeDigital, face == 0)
            setSwitch(activityBinding?.standByModeAnalog, face != 0)
        }
        showFace(NotchPreferences.getStandByModeNumber(this))
        activityBinding?.standByModeDigital?.setOnClickListener { NotchPreferences.setStandByModeNumber(this, 0); showFace(0) }
        activityBinding?.standByModeAnalog?.setOnClickListener { NotchPreferences.setStandByModeNumber(this, 1); showFace(1) }
    }

    /**
     * The saved favourites in the strip; a tap on one of them or on "edit" opens the sheet that
     * manages them.
     */
    private fun setupFavoriteContacts() {
        val adapter = ContactAdapter(this, object : ContactAdapter.ContactListener {
            override fun onContactClick(contact: ContactModel) = showContactSheet()
            override fun onAddClick() = showContactSheet()
        })
        contactAdapter = adapter
        findViewById<RecyclerView>(R.id.rvFavoriteContact).apply {
            layoutManager = LinearLayoutManager(this@QuickSettingsActivity, RecyclerView.HORIZONTAL, false)
            this.adapter = adapter
        }
        val favorites = preferences?.let { ContactRepository.loadFavorites(it) } ?: emptyList()
        adapter.replaceContacts(favorites)
        updateContactCount(favorites.size)
        findViewById<View>(R.id.tvFavoriteContactEdit).setOnClickListener { showContactSheet() }
    }

    /** The favourites count, on the screen and in the sheet. */
    fun updateContactCount(count: Int) {
        favoriteContactCount.text = getString(R.string.favorite_contacts_count, count)
        contactSheetBinding?.tvAddedContactTitle?.text = getString(R.string.added_contacts_count, count)
    }

    /**
     * The sheet: the favourites with a search, drag to reorder and a remove button each, and the
     * add button that opens the phone's contacts once the contact and call permissions are given.
     */
    fun showContactSheet() {
        val binding = FavoriteContactListBottomBinding.inflate(layoutInflater)
        val sheet = Dialog(this, R.style.TransparentBottomSheetDialog)
        sheet.setContentView(binding.root)
        sheet.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val listAdapter = ContactListAdapter(this, object : ContactListAdapter.ContactActionListener {
            override fun onContactsUpdated(contacts: List<ContactModel>) {
                binding.tvNoContactFound.visibility = if (contacts.isEmpty()) View.VISIBLE else View.GONE
            }

            override fun onRemoveClicked(contact: ContactModel) {
                val left = preferences?.let { ContactRepository.removeFavoriteContact(it, contact.phoneNumber) } ?: return
                AddContactCoroutine.addContactsToAdapters(this@QuickSettingsActivity, ArrayList(left))
            }

            override fun onOrderChanged(contacts: List<ContactModel>) {
                preferences?.let { ContactRepository.saveFavorites(it, contacts) }
                contactAdapter?.replaceContacts(contacts)
            }
        })
        contactListAdapter = listAdapter
        contactSheetBinding = binding
        binding.rvRecycleView.layoutManager = LinearLayoutManager(this)
        binding.rvRecycleView.adapter = listAdapter
        ItemTouchHelper(listAdapter.getItemTouchCallback()).attachToRecyclerView(binding.rvRecycleView)
        val favorites = contactAdapter?.getCustomContacts() ?: emptyList()
        listAdapter.updateContacts(favorites)
        updateContactCount(favorites.size)
        binding.progress.visibility = View.GONE
        binding.etSearch.doAfterTextChanged { listAdapter.filterContacts(it?.toString() ?: "") }
        binding.btnAddContact.setOnClickListener { addContact() }
        binding.btnClose.setOnClickListener { sheet.dismiss() }
        sheet.setOnDismissListener {
            contactListAdapter = null
            contactSheetBinding = null
        }
        sheet.show()
    }

    /** Asks for the contact and call permissions (given ones pass at once), then opens the contact picker. */
    private fun addContact() {
        PermissionHelper().request(this, true, ContactRepository.getRequiredPermissions(), activityResultRegistry, object : ContactCallback {
            override fun onSuccess() {
                pickContact.launch(Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI))
            }

            override fun onDenied() = onPermissionDenied()
        })
    }

    /** The contacts permission was refused, so favourite contacts are switched off. */
    fun onPermissionDenied() {
        AppSettings.setFavoriteContactEnabled(this, false)
        setSwitch(favoriteContactSwitch, false)
    }

    /** The permission was granted: the switches and the quick-settings list are read again. */
    fun reloadAllApps() {
        setupSwitches()
        refreshSettings()
    }

    /** The installed app with this package name (as saved in "selected_apps"), or null when it is gone. */
    fun findAppModel(packageName: String): AppsDataModel? {
        return try {
            val info = packageManager.getApplicationInfo(packageName, 0)
            AppsDataModel(
                packageName,
                packageManager.getApplicationLabel(info).toString(),
                packageManager.getApplicationIcon(info)
            )
        } catch (_: Exception) {
            null
        }
    }

    /**
     * A tap in the app picker: checked is the remove button of a chosen app, which goes back to the
     * other apps; otherwise the app is added while fewer than five are chosen. The quick-launch row
     * is then rebuilt through the picker's listener.
     */
    fun handleAppClick(app: AppsDataModel, position: Int, checked: Boolean) {
        val dialog = appSelectionDialog ?: return
        if (checked) {
            dialog.removeFromSelected(position)
        } else if (dialog.selectedApps.size < 5) {
            dialog.addToSelected(position)
        } else {
            Toast.makeText(this, "Max Limit Of adding Apps Reached !", Toast.LENGTH_SHORT).show()
            return
        }
        dialog.listener?.onOrderChanged(dialog.selectedApps, emptyList())
    }

    fun setSwitch(view: ImageView?, on: Boolean) {
        view?.setImageResource(if (on) R.drawable.switch_on_new else R.drawable.switch_off_new)
    }

    /** Shows or hides [panel] in the quick-panel preview; [container] animates the change. */
    fun updateLayoutState(panel: View?, container: ViewGroup?, visible: Boolean) {
        container?.let { TransitionManager.beginDelayedTransition(it) }
        panel?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Posting defers the scroll and pulse until the scroll view has been laid out.
     */
    fun highlightView(viewToHighlight: View) {
        scrollView.post { scrollView.playHighlightAnimation(viewToHighlight) }
    }

}

/** Scrolls to [view], then pulses it twice: the highlight the settings screens play for a highlight_layout_name extra. */
internal fun NestedScrollView.playHighlightAnimation(view: View) {
    try {
        smoothScrollTo(0, view.top)
    } catch (_: Exception) {
    }
    try {
        val zoomIn = ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.12f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.12f)
        ).apply { duration = 500 }
        val zoomOut = ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1.12f, 1.0f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.12f, 1.0f)
        ).apply { duration = 500 }
        AnimatorSet().apply {
            playSequentially(zoomIn, zoomOut, zoomIn.clone(), zoomOut.clone())
            startDelay = 500
            start()
        }
    } catch (_: Exception) {
    }
}
