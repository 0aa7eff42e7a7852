/*
 * Shows installed apps in a one-column list where the user can give each app its own notch
 * background color. A tap opens a color picker and stores the choice as an ARGB hex string per
 * package. A long press removes that app's color. Reset clears every color and turns the auto
 * switch off. onCreate builds the adapter, starts the list load and attaches search, in that
 * order. hasColoredApps and the auto preference decide whether the reset button is dimmed. The
 * companion object lets code outside the activity read the adapter and update that flag.
 */
package com.zentenix.notchscreenviex.activity

import app.adapters.AppColorAdapter
import app.nativead.NativeBannerHelper
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.Models.AppsWiseColorModel
import com.zentenix.notchscreenviex.helpers.AdBannerHelper2
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.helpers.NativeAdHelper
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenviex.utils.CustomGridLayout
import com.zentenix.notchscreenview.utils.AppSettings
import com.facebook.ads.NativeAdLayout
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import app.dialogs.FeatureUnlockDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.notch2.AppRepository
import app.notch2.loadAppsByType
import app.notch2.NotchStateStore
import app.notch2.QuickToggleHelper
import app.notch2.VibrationHelper
import app.recorder.AnimationTracker
import app.recorder.StringResolver

class NotchByAppColorActivity : BaseActivity()  {

    private val backButton by lazy { findViewById<LinearLayout>(R.id.backButton) }
    private val loadingLayout by lazy { findViewById<LinearLayout>(R.id.loadingLayout) }
    private val switchAutoIcon by lazy { findViewById<ImageView>(R.id.imgSwitchAutoByAppIcon) }
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.rvBgColorAppList) }
    private val noFoundText by lazy { findViewById<TextView>(R.id.txtNoFound) }
    private val resetButton by lazy { findViewById<TextView>(R.id.btnReset) }
    private val searchEditText by lazy { findViewById<EditText>(R.id.etSearch) }
    private val searchIcon by lazy { findViewById<ImageView>(R.id.ivSearch) }

    private var adapter: AppColorAdapter? = null
    /**
     * True when at least one listed app has a stored custom color; updateAlpha reads it together
     * with the auto preference to dim or undim the reset button.
     */
    private var hasColoredApps = false
    /**
     * Holds only the list-loading coroutine, so that onDestroy can cancel it; the other coroutines
     * launched here are not stored.
     */
    private var loadJob: Job? = null

    /** Reached by the list-loading pieces, which run outside the activity. */
    companion object {
        /**
         * Returns null until setupAdapter has run in onCreate.
         */
        fun getAdapter(activity: NotchByAppColorActivity): AppColorAdapter? = activity.adapter

        /**
         * Only stores the flag; the reset button alpha changes on the next updateAlpha call, not
         * here.
         */
        fun setHasColoredApps(activity: NotchByAppColorActivity, value: Boolean) {
            activity.hasColoredApps = value
        }

        fun onAppListLoaded(activity: NotchByAppColorActivity) {
            activity.updateVisibility()
        }

        /**
         * Despite its name, this only runs updateAccessibilityStatus; the switch and reset button
         * visibility are left as they are.
         */
        fun refreshVisibility(activity: NotchByAppColorActivity) {
            activity.updateAccessibilityStatus()
        }
    }

    /**
     * Java callers reach this getter as noFoundTextView().
     */
    @JvmName("noFoundTextView")
    fun getNoFoundText(): TextView = noFoundText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notch_by_app_color)
        enableEdgeToEdge()
        QuickToggleHelper.applyStatusBarTheme(this)
        // Together with enableEdgeToEdge, the root is padded by the system bar insets so content
        // stays clear of the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById<View>(R.id.main)
        ) { v, insets -> applyInsets(v, insets) }

        initViews()
    }

    /**
     * Insets are returned unconsumed, so child views still receive them; for example, a 24 px
     * status bar gives the root a top padding of 24 px.
     */
    private fun applyInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
        return insets
    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy, so the load cannot reach onAppsLoaded on a screen that
        // is being torn down.
        loadJob?.cancel()
        loadJob = null
        super.onDestroy()
    }

    private fun initViews() {
        setupClickListeners()

        AnimationTracker.attachPressFeedback(backButton)

        DisplayActivity.setFlag(true)

        // Any failure here is swallowed, so the list still loads when the service cannot be
        // initialized.
        try {
            MyAccesibilityService.initialize(applicationContext)
        } catch (ignored: Exception) {
        }

        MainActivity.isRatingShown = true

        // Set auto switch icon
        if (NotchPreferences.isAutoColorAppWise(this)) {
            switchAutoIcon.setImageResource(R.drawable.switch_on_new)
        } else {
            switchAutoIcon.setImageResource(R.drawable.switch_off_new)
        }

        loadBanner()

        // Setup RecyclerView adapter
        setupAdapter()

        // Load app colors
        loadColorApps()

        // Setup search
        setupSearch()
    }

    private fun setupAdapter() {
        adapter = AppColorAdapter(
            context = this,
            listener = object : AppColorAdapter.ColorListener {
                override fun onAppClick(model: AppsWiseColorModel, position: Int) {
                    // The keyboard is closed before the picker opens, so it does not cover the
                    // dialog.
                    hideKeyboard(searchEditText)
                    showColorPicker(model, position)
                }

                override fun onAppLongClick(model: AppsWiseColorModel, position: Int) {
                    handleItemLongPress(model, position)
                }

                // This shares noFoundText with onAppsLoaded, so the last of the two callers
                // decides whether the text shows.
                override fun onEmptyStateChanged(isEmpty: Boolean) {
                    noFoundText.visibility = if (isEmpty) View.VISIBLE else View.GONE
                }
            }
        )
        // A span count of 1 makes the grid behave as a single vertical column.
        recyclerView.layoutManager = CustomGridLayout.NpaGridLayoutManager(this, 1, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
    }

    private fun setupClickListeners() {
        backButton.setOnClickListener { onBackButtonClick(it) }
        resetButton.setOnClickListener { onResetClick(it) }
        switchAutoIcon.setOnClickListener { toggleAutoSwitch(it) }
        searchIcon.setOnClickListener { onSearchIconClick(it) }
    }


    fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // A flag value of 0 hides the keyboard regardless of how it was opened.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun setupSearch() {
        searchEditText.hint = StringResolver.format(this, R.string.search_app)

        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // The adapter is filtered with the full text on every keystroke; a failure inside
            // filter is swallowed, so typing carries on.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    adapter?.filter(s.toString())
                } catch (ignored: Exception) {
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        searchEditText.setOnFocusChangeListener { v, hasFocus ->
            onSearchFocusChanged(v, hasFocus)
        }
    }

    private fun onSearchFocusChanged(v: View, hasFocus: Boolean) {
        updateSearchIcon(v, hasFocus)
    }

    private fun updateSearchIcon(v: View, hasFocus: Boolean) {
        // While the field has focus, the search icon acts as a clear button; onClearSearchClick
        // decides what a tap on it does.
        val icon = if (hasFocus) R.drawable.weather_icon_clear_search else R.drawable.ic_search
        searchIcon.setImageResource(icon)
    }

    private fun loadColorApps() {
        // The switch and reset button stay invisible until updateVisibility runs after the load.
        showLoading()

        // The job is cancelled in onDestroy, so the UI update does not run once the screen
        // is closed.
        loadJob = CoroutineScope(Dispatchers.IO).launch {
            val apps = AppRepository.colorByAppApps(this@NotchByAppColorActivity)

            // Runs on IO because it reads one preference per package; a null list counts as no
            // colored apps.
            hasColoredApps = apps?.any { app ->
                NotchPreferences.getNotchCustomAppColor(this@NotchByAppColorActivity, app.appPackageName) != null
            } ?: false

            // The UI is updated before the list is loaded again. The list appears without waiting
            // for that reload.
            withContext(Dispatchers.Main) { onAppsLoaded(this@NotchByAppColorActivity, apps) }

            // Runs on IO after the main-thread update has been posted, and it is also cut short if
            // onDestroy cancels the job.
            loadAppsByType(AppRepository.BlockType.COLOR_BY_APP, this@NotchByAppColorActivity)
        }
    }

    /**
     * hasColoredApps is set before this runs, so updateAlpha sees the value for the freshly loaded
     * list.
     */
    private fun onAppsLoaded(context: Context, apps: List<AppsWiseColorModel>?) {
        adapter?.setApps(apps)
        noFoundText.visibility = if (apps.isNullOrEmpty()) View.VISIBLE else View.GONE

        updateVisibility()
        updateAlpha()
    }

    private fun updateVisibility() {
        // INVISIBLE rather than GONE keeps the space for both controls, so the header layout does
        // not shift while loading.
        switchAutoIcon.visibility = if (adapter?.allApps?.isNotEmpty() == true) View.VISIBLE else View.INVISIBLE
        resetButton.visibility = if (adapter?.allApps?.isNotEmpty() == true) View.VISIBLE else View.INVISIBLE
        // The loader is hidden whether or not any apps were found.
        loadingLayout.visibility = View.GONE
    }

    private fun showLoading() {
        switchAutoIcon.visibility = View.INVISIBLE
        resetButton.visibility = View.INVISIBLE
        loadingLayout.visibility = View.VISIBLE
    }

    /**
     * For example, with auto off and no colored apps the alpha is 0.5; if either is true it is
     * 1.0. Only the look changes, and the button stays clickable.
     */
    fun updateAlpha() {
        val isAutoEnabled = NotchPreferences.isAutoColorAppWise(this)
        if (!isAutoEnabled && !hasColoredApps) {
            resetButton.alpha = 0.5f
        } else {
            resetButton.alpha = 1.0f
        }
    }

    private fun onBackButtonClick(view: View) {
        onBackClick(view)
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    private fun onResetClick(v: View) {
        resetBgColors(v)
    }

    private fun onSearchIconClick(v: View) {
        onClearSearchClick(v)
    }

    private fun onClearSearchClick(v: View) {
        // Text that is empty or only spaces, such as "  ", closes the keyboard and drops focus,
        // which turns the icon back to search; any other text is cleared, which reruns the filter
        // with an empty string.
        if (searchEditText.text?.toString()?.trim()?.isEmpty() == true) {
            hideKeyboard(searchEditText)
            searchEditText.clearFocus()
        } else {
            // Clear text
            searchEditText.setText("")
        }
    }

    /**
     * The auto preference, its icon, the flag and the alpha change at once, while the colors are
     * removed later on IO; the button therefore dims before the removal has finished.
     */
    private fun resetBgColors(view: View) {
        MyAppIsland.logAnalyticsEvent(this, "NotchByAppColor", "ResetButton")

        val context = this

        // Turn off auto color switch
        NotchPreferences.setAutoColorAppWise(context, false)
        switchAutoIcon.setImageResource(R.drawable.switch_off_new)

        CoroutineScope(Dispatchers.IO).launch {
            // Remove all custom app colors
            adapter?.allApps?.forEach { app ->
                NotchPreferences.removeNotchCustomAppColor(context, app.appPackageName)
            }

            withContext(Dispatchers.Main) {
                adapter?.refresh()
                updateAccessibilityStatus()
            }
        }

        hasColoredApps = false
        updateAlpha()
    }

    private fun toggleAutoSwitch(view: View) {
        val context = this

        // Turning the switch off is always allowed; turning it on needs at least one of the four
        // checks below to pass.
        if (NotchPreferences.isAutoColorAppWise(context)) {
            // Currently on, turn off
            MyAppIsland.logAnalyticsEvent(context, "NotchByAppColor", "SwitchAuto_Off")
            NotchPreferences.setAutoColorAppWise(context, false)
            switchAutoIcon.setImageResource(R.drawable.switch_off_new)
        } else {
            // Currently off, try to turn on
            MyAppIsland.logAnalyticsEvent(context, "NotchByAppColor", "SwitchAuto_On")

            // The pair holds the free-unlock state first and the limited-unlock state second.
            val freeUnlockResult = NotchPreferences.getPremiumUnlockStatus(context)
            val isFreeUnlocked = freeUnlockResult.first
            val isLimitedPremiumUnlocked = freeUnlockResult.second

            if (AppSettings.isAnyFeatureEnabled(context) ||
                NotchPreferences.isLimitedPremiumActive(context) ||
                isFreeUnlocked ||
                isLimitedPremiumUnlocked
            ) {
                NotchPreferences.setAutoColorAppWise(context, true)
                switchAutoIcon.setImageResource(R.drawable.switch_on_new)

                // The unlock dialog appears whenever the free unlock is set, even if another check
                // also passed.
                if (isFreeUnlocked) {
                    FeatureUnlockDialog.showUnlockDialog(context)
                }
            } else {
                MyAppIsland.logAnalyticsEvent(context, "NotchByAppColor", "SwitchAuto_On_Premium")
                // The preference and icon stay off on this path.
                context.startActivity(Intent(context, PremiumActivity::class.java))
            }
        }

        // Runs on every path, including the one that opens PremiumActivity.
        adapter?.refresh()
        updateAccessibilityStatus()
        updateAlpha()
    }

    private fun handleItemLongPress(model: AppsWiseColorModel, position: Int) {
        val packageName = model.appPackageName
        MyAppIsland.logAnalyticsEvent(this, "NotchByAppColor", "itemLongPress_$packageName")

        VibrationHelper.vibrate(MyAccesibilityService.service)

        // If no color is stored, or the stored text cannot be parsed by Color.parseColor, the
        // method returns here and nothing is removed. The parsed value serves only as that check.
        val currentColor = try {
            NotchPreferences.getNotchCustomAppColor(this, packageName)?.let { Color.parseColor(it) }
        } catch (e: Exception) {
            null
        } ?: return

        // Remove custom color
        NotchPreferences.removeNotchCustomAppColor(this, packageName)
        adapter?.notifyItemChanged(position)

        updateAccessibilityStatus()

        // Check if any colored apps remain
        CoroutineScope(Dispatchers.IO).launch {
            hasColoredApps = hasAnyColoredApp()

            withContext(Dispatchers.Main) {
                updateAlpha()
            }
        }
    }

    /**
     * Returns true as soon as one package has a stored color; an empty or null list, or any
     * exception, gives false.
     */
    private fun hasAnyColoredApp(): Boolean {
        return try {
            val apps = adapter?.allApps
            if (apps.isNullOrEmpty()) {
                false
            } else {
                apps.any { NotchPreferences.getNotchCustomAppColor(this, it.appPackageName) != null }
            }
        } catch (e: Exception) {
            false
        }
    }

    private fun updateAccessibilityStatus() {
        try {
            // The overlay is set hidden only while the service is connected and has an instance;
            // every failure is swallowed.
            if (MyAccesibilityService.isConnected() && MyAccesibilityService.getServiceInstance() != null) {
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        NotchStateStore.setOverlayHidden(true)
                    } catch (ignored: Exception) {
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun loadBanner() {
        try {
            // The country check comes first. After that the store name decides the ad type;
            // because "google" is tested before "fb", a name containing both takes the Google
            // path.
            if (MyAppIsland.isCountryAllowedWithTag(this)) {
                val parent = findViewById<RelativeLayout>(R.id.parentYandNative)
                val frame = findViewById<FrameLayout>(R.id.frameYandNative)
                NativeBannerHelper.showBanner(this, parent, frame)
            } else {
                when {
                    !TextUtils.isEmpty(MyAppIsland.getStoreName()) && MyAppIsland.getStoreName().contains("google") -> {
                        val framSmall = findViewById<FrameLayout>(R.id.framSmall)
                        val rlBanner = findViewById<RelativeLayout>(R.id.rlBanner)
                        NativeAdHelper.showUnifiedBannerAd(this, framSmall, rlBanner)
                    }

                    !TextUtils.isEmpty(MyAppIsland.getStoreName()) && MyAppIsland.getStoreName().contains("fb") -> {
                        val relFasBanner = findViewById<RelativeLayout>(R.id.relFasBanner)
                        val frameNativeAd = findViewById<FrameLayout>(R.id.framefbattach)
                        val nativeAdLayout = findViewById<NativeAdLayout>(R.id.nativelayfbsLayout)
                        AdBannerHelper2.loadBannerAd(
                            this,
                            relFasBanner,
                            frameNativeAd,
                            nativeAdLayout
                        )
                    }

                    else -> {
                        val rlBanner = findViewById<RelativeLayout>(R.id.rlBanner)
                        val framSmall = findViewById<FrameLayout>(R.id.framSmall)
                        AdBannerHelper2.showImageBanner(this, rlBanner, framSmall)
                    }
                }
            }
        } catch (ignored: Exception) {
        }
    }

    private fun showColorPicker(c: AppsWiseColorModel, d: Int) {
        MyAppIsland.logAnalyticsEvent(this, "NotchByAppColor", "itemClick_${c.appPackageName}")

        try {
            // d is the adapter position; if the adapter cannot resolve a color for it, no dialog
            // is shown.
            val currentColor = adapter?.resolveColor(d) ?: return

            val dialog = ColorPickerDialog.newBuilder()
                .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                .setAllowPresets(true)
                .setShowAlphaSlider(true)
                .setDialogTitle(R.string.choose_notch_bg_color)
                .setColor(currentColor)
                .create()

            dialog.setColorPickerDialogListener(object : ColorPickerDialogListener {
                override fun onColorSelected(dialogId: Int, colorInt: Int) {
                    try {
                        // The color is stored as eight uppercase hex digits including alpha; for
                        // example, a half-transparent red 0x80FF0000 is saved as "#80FF0000".
                        val normalizedColor = String.format("#%08X", colorInt)
                        // Stored through AppSettings, while removal in this screen goes through
                        // NotchPreferences; the row at position d is then redrawn.
                        AppSettings.setNotchCustomAppColor(this@NotchByAppColorActivity, c.appPackageName, normalizedColor)
                        adapter?.notifyItemChanged(d)
                        hasColoredApps = true
                        updateAlpha()
                        updateAccessibilityStatus()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onDialogDismissed(dialogId: Int) {}
            })

            dialog.show(supportFragmentManager, "notch_by_app_color_dialog")
        } catch (e: Exception) {
            // Any failure while building or showing the dialog ends in this generic toast.
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show()
        }
    }
}
