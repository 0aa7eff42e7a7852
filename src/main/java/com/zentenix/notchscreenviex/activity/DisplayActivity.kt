/*
 * Lets the user set how the notch island looks. Each colour row opens a colour picker through
 * pickColor, and the listener passed to it calls one of the public setters. Each setter saves the
 * colour in AppPreferences, tints that row's swatch, and launches applyNotchStyle. applyNotchStyle
 * refreshes the live island only while the accessibility service is connected and has an instance.
 * The three border switches run as lifecycle coroutines that read and write their flag on
 * Dispatchers.IO and update the views back on the main thread. The preference keys and their
 * default colours are shared by the startup drawing, the pickers and the toggles, so all three
 * must agree.
 */
package com.zentenix.notchscreenviex.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.widget.NestedScrollView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import app.notch2.WeatherIslandManager
import app.notch2.IslandPrefs
import app.notch2.QuickToggleHelper
import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import com.zentenix.notchscreenview.activity.FlashyColorListener
import com.zentenix.notchscreenview.activity.NotchBorderColorListener
import com.zentenix.notchscreenview.activity.NotchExpandedColorListener
import com.zentenix.notchscreenview.activity.NotchTextColorListener
import com.zentenix.notchscreenview.activity.applyNotchColor
import com.zentenix.notchscreenview.activity.toggleExpanded
import kotlin.jvm.internal.Ref

/**
 * Notch look: the notch's colour and its text and icon colour, the notch border, the expanded
 * notch's border and the flashy border (each a switch with its colour), a reset to black and
 * white, and the way to the per-app notch colours. Each change is saved and applied to the live
 * island. What's new opens it scrolled to the text colour ("key_scroll_text_customize") or to the
 * per-app colours ("highlight_autocolor").
 */
class DisplayActivity : AppCompatActivity() {

    companion object {
        /** Set by screens opened from the display settings (e.g. notch colour by app). */
        private var flag = false

        /**
         * flag lives in the companion, so one value is shared by every instance of this screen and
         * outlives any single one of them.
         */
        fun setFlag(value: Boolean) {
            flag = value
        }
    }

    // Switches and colour rows of the notch border, big notch border and flashy border.
    val borderToggleOff by lazy { findViewById<ImageView>(R.id.imgSwitchNotchBorder) }
    /**
     * Each lazy view is looked up on first use and then cached. First use must come after
     * setContentView, or the lookup finds nothing and that empty result is what gets kept.
     */
    val colorLayoutA by lazy { findViewById<View>(R.id.layoutBorderColor) }
    val borderColorImage by lazy { findViewById<ImageView>(R.id.imgBorderColor) }
    val eighthIcon by lazy { findViewById<ImageView>(R.id.imgSwitchBigNotchBorder) }
    val colorLayoutB by lazy { findViewById<View>(R.id.layoutBigNotchBorderColor) }
    val expandedBorderColorImage by lazy { findViewById<ImageView>(R.id.imgBigNotchBorderColor) }
    val tenthIcon by lazy { findViewById<ImageView>(R.id.imgSwitchFlashyBorder) }
    val switchLayout_on by lazy { findViewById<View>(R.id.layoutFlashyBorderColor) }
    val flashyBorderColorImage by lazy { findViewById<ImageView>(R.id.imgFlashyBorderColor) }

    /**
     * setContentView has to run before showSavedLook and before any listener touches the lazy
     * views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.screen_dynamic_display)
        QuickToggleHelper.applyStatusBarTheme(this)
        MyAppIsland.logAnalyticsEvent(this, "DisplayScreen", "ScreenOpen")
        findViewById<View>(R.id.backButton).setOnClickListener { onBackPressed() }

        showSavedLook()
        findViewById<View>(R.id.layfillcolor).setOnClickListener {
            // The picker starts from "#000000" when no notch colour is saved. That is the same
            // default applyNotchBackground uses, so the picker opens on the colour the row shows.
            pickColor(NotchColorListener(this), AppPreferences.getString(this, "NotchColor", "#000000"))
        }
        findViewById<View>(R.id.llTextCustomize).setOnClickListener {
            pickColor(NotchTextColorListener(this), AppPreferences.getNotchTextColorValue(this))
        }
        colorLayoutA.setOnClickListener {
            // "#FFFF00FF" (opaque magenta) is also the border default in showSavedLook and
            // toggleBorderCoroutine. If one changes, all three must change together.
            pickColor(NotchBorderColorListener(this), AppPreferences.getString(this, "notchBorderColorKey", "#FFFF00FF"))
        }
        colorLayoutB.setOnClickListener { pickColor(NotchExpandedColorListener(this), getExpandedBorderColor()) }
        switchLayout_on.setOnClickListener {
            pickColor(FlashyColorListener(this), AppPreferences.getString(this, "flashyBorderColorKey", "#FFFFFF00"))
        }
        // Each switch tap launches its toggle in lifecycleScope, so a toggle still running is
        // cancelled when the activity is destroyed.
        borderToggleOff.setOnClickListener { lifecycleScope.launch { toggleBorderCoroutine() } }
        eighthIcon.setOnClickListener { lifecycleScope.launch { updateSwitchAndBorder() } }
        tenthIcon.setOnClickListener { lifecycleScope.launch { toggleFlashyBorder() } }
        // The reset keeps the island's window where it stands.
        findViewById<View>(R.id.layoutReset).setOnClickListener {
            // The island window's current y goes into a mutable box for applyNotchColor. It is 0
            // when the service has no overlay params.
            val overlayY = Ref.IntRef().apply { element = MyAccesibilityService.serviceState.overlayParams?.y ?: 0 }
            lifecycleScope.launch { applyNotchColor(overlayY) }
        }
        val autoColor = findViewById<View>(R.id.tv_AppAutoColor)
        autoColor.setOnClickListener { startActivity(Intent(this, NotchByAppColorActivity::class.java)) }

        val scrollView = findViewById<NestedScrollView>(R.id.nestedScrollView)
        // The text-colour extra is checked first, so if both extras are true only the text row is
        // highlighted. post() waits until the scroll view has been laid out before it scrolls.
        when {
            intent.getBooleanExtra("key_scroll_text_customize", false) ->
                scrollView.post { scrollView.playHighlightAnimation(findViewById(R.id.llTextCustomize)) }
            intent.getBooleanExtra("highlight_autocolor", false) ->
                scrollView.post { scrollView.playHighlightAnimation(autoColor) }
        }
        lifecycleScope.launch { toggleExpanded() }
    }

    /** The switches, the colour rows they show and the colours, as saved. */
    private fun showSavedLook() {
        // Every flag defaults to false, so with nothing saved all three switches show off and
        // their colour rows are hidden.
        val border = AppPreferences.getBoolean(this, "isNotchBorderEnabled", false)
        val bigBorder = isBigNotchBorderEnabled()
        val flashy = NotchPreferences.isFlashyBorderEnabled(this)
        borderToggleOff.setImageResource(if (border) R.drawable.switch_on_new else R.drawable.switch_off_new)
        eighthIcon.setImageResource(if (bigBorder) R.drawable.switch_on_new else R.drawable.switch_off_new)
        tenthIcon.setImageResource(if (flashy) R.drawable.switch_on_new else R.drawable.switch_off_new)
        // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift when a
        // switch flips.
        colorLayoutA.visibility = if (border) View.VISIBLE else View.INVISIBLE
        colorLayoutB.visibility = if (bigBorder) View.VISIBLE else View.INVISIBLE
        switchLayout_on.visibility = if (flashy) View.VISIBLE else View.INVISIBLE
        // All four parses share one try. If, say, the saved border colour cannot be parsed, the
        // big-border, flashy and text swatches after it keep their layout tint. The notch row is
        // still tinted, because applyNotchBackground runs after the catch.
        try {
            borderColorImage.setColorFilter(Color.parseColor(AppPreferences.getString(this, "notchBorderColorKey", "#FFFF00FF")), PorterDuff.Mode.SRC_IN)
            expandedBorderColorImage.setColorFilter(Color.parseColor(getExpandedBorderColor()), PorterDuff.Mode.SRC_IN)
            flashyBorderColorImage.setColorFilter(Color.parseColor(AppPreferences.getString(this, "flashyBorderColorKey", "#FFFFFF00")), PorterDuff.Mode.SRC_IN)
            findViewById<ImageView>(R.id.imgFrontColor).setColorFilter(Color.parseColor(AppPreferences.getNotchTextColorValue(this)), PorterDuff.Mode.SRC_IN)
        } catch (_: Exception) {
        }
        applyNotchBackground()
    }

    /** The colour picker, starting from [current]; the listener saves and applies the pick. */
    private fun pickColor(listener: ColorPickerDialogListener, current: String) {
        // The custom dialog with the alpha slider lets a pick carry transparency, and the
        // listeners receive it as an eight-digit colour.
        val builder = ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM)
            .setAllowPresets(true)
            .setShowAlphaSlider(true)
        // If current cannot be parsed, the builder keeps its own starting colour and the dialog
        // still opens.
        try {
            builder.setColor(Color.parseColor(current))
        } catch (_: Exception) {
        }
        val picker = builder.create()
        picker.setColorPickerDialogListener(listener)
        picker.show(supportFragmentManager, "DisplayColor")
    }

    /**
     * The picked colour becomes the notch text/accent colour (AppPreferences.getAccentColor reads
     * the same value), which the island's wave and icons use.
     */
    fun applyWaveColor(color: String) {
        // The value is saved before the refresh is launched, so refreshIsland reads the new
        // colour. color must be a string Color.parseColor accepts, otherwise the next line throws
        // after the save and no refresh is launched.
        AppPreferences.setNotchTextColor(applicationContext, color)
        findViewById<ImageView>(R.id.imgFrontColor)?.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN)
        lifecycleScope.launch { applyNotchStyle() }
    }

    /** The picked colour becomes the notch border colour; its row shows it. */
    fun applyBorderColor(color: String) {
        AppPreferences.saveString(applicationContext, "notchBorderColorKey", color)
        borderColorImage.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN)
        lifecycleScope.launch { applyNotchStyle() }
    }

    /** The picked colour becomes the big (expanded) notch border colour; its row shows it. */
    fun setExpandedColor(color: String) {
        AppPreferences.saveString(applicationContext, "notchExpandedBorderColorKey", color)
        expandedBorderColorImage.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN)
        lifecycleScope.launch { applyNotchStyle() }
    }

    /** The picked colour becomes the flashy border colour; its row shows it. */
    fun setFlashyColor(color: String) {
        AppPreferences.saveString(applicationContext, "flashyBorderColorKey", color)
        flashyBorderColorImage.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN)
        lifecycleScope.launch { applyNotchStyle() }
    }

    /** Re-applies the saved notch settings to the live island while the service runs. */
    suspend fun applyNotchStyle() {
        try {
            // When the service is not connected, nothing is pushed, and the saved values wait
            // until the island is refreshed later. Any exception from the refresh is dropped.
            if (MyAccesibilityService.isConnected() && MyAccesibilityService.getInstance() != null) {
                IslandPrefs.refreshIsland(applicationContext)
            }
        } catch (e: Exception) {
        }
    }

    /** Tints the notch colour row with the saved notch colour ("#000000" when unset). */
    fun applyNotchBackground() {
        try {
            // The colour is re-read from preferences rather than passed in. That is why
            // setNotchColor saves before calling this.
            val notchColor = AppPreferences.getString(applicationContext, "NotchColor", "#000000")
            findViewById<ImageView>(R.id.imgBackColor)?.setColorFilter(Color.parseColor(notchColor), PorterDuff.Mode.SRC_IN)
        } catch (e: Exception) {
        }
    }

    /**
     * Applies only to the text/accent colour: every pick goes to applyWaveColor.
     */
    private class ColorPickerListener(
        private val activity: DisplayActivity
    ) : ColorPickerDialogListener {
        override fun onColorSelected(position: Int, color: Int) {
            try {
                // %08X writes the int as unsigned hex with alpha first. For example, opaque red,
                // -65536, becomes "#FFFF0000", which Color.parseColor reads back unchanged.
                @SuppressLint("DefaultLocale")
                val str = String.format("#%08X", color)
                activity.applyWaveColor(str)
            } catch (e: Exception) {
            }
        }

        /**
         * Dismissing the dialog without picking changes nothing.
         */
        override fun onDialogDismissed(color: Int) {
        }
    }

    /**
     * Launches applyNotchStyle in the scope it is given rather than in this activity's own.
     */
    private fun refreshUiCoroutine(lifecycleScope: LifecycleCoroutineScope) {
        lifecycleScope.launch {
            applyNotchStyle()
        }
    }

    private suspend fun toggleBorderCoroutine() {
        // withContext suspends only this coroutine. lifecycleScope runs on the main dispatcher, so
        // the view updates after each IO block are back on the main thread.
        val isNotchBorderEnabled = withContext(Dispatchers.IO) {
            AppPreferences.getBoolean(applicationContext, "isNotchBorderEnabled", false)
        }

        // The saved flag is flipped, not the icon's state, so the switch always follows storage:
        // saved true becomes false, shown off, with the colour row hidden.
        if (isNotchBorderEnabled) {
            borderToggleOff.setImageResource(R.drawable.switch_off_new)
            withContext(Dispatchers.IO) {
                AppPreferences.saveBoolean(applicationContext, "isNotchBorderEnabled", false)
            }
            colorLayoutA.visibility = View.INVISIBLE
        } else {
            borderToggleOff.setImageResource(R.drawable.switch_on_new)
            withContext(Dispatchers.IO) {
                AppPreferences.saveBoolean(applicationContext, "isNotchBorderEnabled", true)
            }
            colorLayoutA.visibility = View.VISIBLE
        }

        val notchBorderColorKey = withContext(Dispatchers.IO) {
            AppPreferences.getString(this@DisplayActivity, "notchBorderColorKey", "#FFFF00FF")
        }
        // This parse is not caught, so an unparsable saved border colour ends the coroutine here,
        // before the island is refreshed.
        borderColorImage.setColorFilter(Color.parseColor(notchBorderColorKey), PorterDuff.Mode.SRC_IN)

        applyNotchBackground()

        try {
            val myAccesibilityService = MyAccesibilityService
            // The island is refreshed here under the same check that applyNotchStyle repeats just
            // after.
            if (myAccesibilityService.isConnected() && myAccesibilityService.getInstance() != null) {
                // Remaining parameters keep their default values
                IslandPrefs.refreshIsland(applicationContext)
            }
        } catch (e: Exception) {
        }
        applyNotchStyle()
    }

    private suspend fun runPermissionCheckCoroutine() {
        // Each of these run… and refresh… methods asks WeatherIslandManager to fetch weather, with
        // this activity as the context. They differ only in name.
        WeatherIslandManager.fetchWeather(this)
    }

    private suspend fun runPermissionRetryCoroutine() {
        WeatherIslandManager.fetchWeather(this)
    }

    private suspend fun runStartupCheckCoroutine() {
        WeatherIslandManager.fetchWeather(this)
    }

    private suspend fun runStartupRetryCoroutine() {
        WeatherIslandManager.fetchWeather(this)
    }

    private suspend fun runOverlayCheckCoroutine() {
        WeatherIslandManager.fetchWeather(this)
    }

    private suspend fun runOverlayRetryCoroutine() {
        WeatherIslandManager.fetchWeather(this)
    }

    private suspend fun runServiceCheckCoroutine() {
        WeatherIslandManager.fetchWeather(this)
    }

        private suspend fun prepareIslandAndWeather() {
            val appContext = applicationContext
            // Sets the island's auto-disappear duration before the weather fetch begins.
            IslandPrefs.setAutoNotchDisappearDuration(appContext)
            WeatherIslandManager.fetchWeather(this)


        }

        private suspend fun refreshWeather() {
            WeatherIslandManager.fetchWeather(this)

        }

        private suspend fun refreshWeatherAgain() {
            WeatherIslandManager.fetchWeather(this)

        }

        private fun enableBigNotchBorder() {
            // Writes the flag that isBigNotchBorderEnabled reads. updateSwitchAndBorder calls this
            // on Dispatchers.IO.
            AppPreferences.saveBoolean(applicationContext, "isBigNotchBorderEnabled", true)
        }

        private fun disableBigNotchBorder() {
            AppPreferences.saveBoolean(applicationContext, "isBigNotchBorderEnabled", false)
        }

        /**
         * With nothing saved, the big border shows the same "#FFFF00FF" default as the notch
         * border.
         */
        fun getExpandedBorderColor(): String {
            return AppPreferences.getString(this,
                "notchExpandedBorderColorKey",
                "#FFFF00FF"
            )
        }

        /** Saves the picked big notch border colour, tints its row and re-applies the notch style. */
        fun setExpandedBorderColor(color: String) {
            // Writes the same key and tints the same row as setExpandedColor.
            AppPreferences.saveString(applicationContext, "notchExpandedBorderColorKey", color)
            expandedBorderColorImage.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN)
            lifecycleScope.launch { applyNotchStyle() }
        }

        /** Saves the picked notch border colour, tints its row and re-applies the notch style. */
        fun setBorderColor(color: String) {
            AppPreferences.saveString(applicationContext, "notchBorderColorKey", color)
            borderColorImage.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN)
            lifecycleScope.launch { applyNotchStyle() }
        }

        /** Saves the picked flashy border colour, tints its row and re-applies the notch style. */
        fun setFlashyBorderColor(color: String) {
            AppPreferences.saveString(applicationContext, "flashyBorderColorKey", color)
            flashyBorderColorImage.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN)
            lifecycleScope.launch { applyNotchStyle() }
        }

        /** Saves the picked notch background colour, tints its row and re-applies the notch style. */
        fun setNotchColor(color: String) {
            // The save has to come first, because applyNotchBackground tints the row from the
            // stored value.
            AppPreferences.saveString(applicationContext, "NotchColor", color)
            applyNotchBackground()
            lifecycleScope.launch { applyNotchStyle() }
        }

        private fun isBigNotchBorderEnabled() : Boolean {
            return AppPreferences.getBoolean(applicationContext, "isBigNotchBorderEnabled", false)
        }

        /**
         * Uses the same flip pattern as toggleBorderCoroutine, but for the big notch border flag,
         * its switch and its colour row.
         */
        private suspend fun updateSwitchAndBorder() {
            // UI update karein
            val isBigNotchBorder = withContext(Dispatchers.IO) { isBigNotchBorderEnabled() }
            if (isBigNotchBorder) {
                eighthIcon.setImageResource(R.drawable.switch_off_new)
                withContext(Dispatchers.IO) { disableBigNotchBorder() }
                colorLayoutB.visibility = View.INVISIBLE
            } else {
                eighthIcon.setImageResource(R.drawable.switch_on_new)
                withContext(Dispatchers.IO) { enableBigNotchBorder() }
                colorLayoutB.visibility = View.VISIBLE
            }

            // The colour is read on IO and parsed without a catch, so a bad saved value stops the
            // coroutine before the island is updated.
            val colorExpandedBorder = withContext(Dispatchers.IO) { getExpandedBorderColor() }
            expandedBorderColorImage.setColorFilter(Color.parseColor(colorExpandedBorder), PorterDuff.Mode.SRC_IN)

            applyNotchBackground()

            try {
                // When the service is connected, this resets the auto-disappear duration. The
                // refresh itself comes from applyNotchStyle right after.
                if (MyAccesibilityService.isConnected() && MyAccesibilityService.getInstance() != null) {
                    IslandPrefs.setAutoNotchDisappearDuration(applicationContext)

                }
            } catch (e: Exception) {

            }

            applyNotchStyle()
        }






        private suspend fun toggleFlashyBorder() {
            // The state is read through NotchPreferences but written through AppSettings. The
            // switch alternates on later taps only if NotchPreferences reads what AppSettings
            // writes. Unlike the other toggles, nothing here is moved to Dispatchers.IO.
            if (!NotchPreferences.isFlashyBorderEnabled(this)) {
                tenthIcon.setImageResource(R.drawable.switch_on_new)

                AppSettings.setFlashyBorderEnabled(this, true)
                switchLayout_on.visibility =
                    View.VISIBLE
                try {
                    // Only when turning the border on is the island state refreshed, and that
                    // needs only a service instance, not a connection check.
                    val notch = MyAccesibilityService.getInstance()
                    if (notch != null) {
                        IslandPrefs.refreshIslandState()
                    }
                } catch (e: Exception) {

                }

            } else {
                tenthIcon.setImageResource(R.drawable.switch_off_new)
                AppSettings.setFlashyBorderEnabled(this, false)
                switchLayout_on.visibility = View.INVISIBLE

            }

            // Color update karein
            val colorFlashyBorder = AppPreferences.getString(this, "flashyBorderColorKey", "#FFFFFF00")
            // An unparsable saved flashy colour throws here, which skips the auto-disappear update
            // below.
            flashyBorderColorImage.setColorFilter(Color.parseColor(colorFlashyBorder), PorterDuff.Mode.SRC_IN)

            try {
                // This toggle never calls applyNotchStyle. Its only island work is
                // refreshIslandState, when enabling, and this duration update.
                if (MyAccesibilityService.isConnected() && MyAccesibilityService.getInstance() != null) {
                    IslandPrefs.setAutoNotchDisappearDuration(applicationContext)

                }
            } catch (e: Exception) {

            }


        }


}
