/*
 * Runs a screen that previews and stores a charging animation: the wave shape, the wave amplitude,
 * the fill colour, the text font and colour, and a single- or double-click wake mode. onCreate
 * binds the views and calls loadSavedSettings, which fills pairs of current and saved fields. It
 * then builds the font list and two colour swatch rows, whose handlers change the current fields
 * and the preview, and updateApplyButtonState dims the apply button while the current values equal
 * the saved ones. Apply runs checkAllPermissions, and only when every check passes does it start
 * ChargingService and write the values through updateSettingsApplied. A missing grant opens a
 * settings screen, main-looper handlers poll every second until the grant appears, and the
 * companion object keeps static references so battery broadcasts handled elsewhere can move the
 * preview level.
 */
package com.zentenix.notchscreenviex.activity

import app.adapters.FontListAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.provider.Settings
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import com.zentenix.notchscreenviex.Models.BatteryInfo
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.AppOpenManager
import com.zentenix.notchscreenviex.helpers.BannerAdManager
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.service.ChargingService
import com.zentenix.notchscreenviex.utils.ClockLiner
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.SharedPrefer
import app.recorder.AnimationTracker
import app.recorder.SystemSettingsHelper
import app.recorder.WaveThemePalette
import app.recorder.IslandSettings
import app.recorder.StringResolver
import app.recorder.AppPreferences
import app.recorder.ServiceChecker
import me.itangqi.waveloadingview.WaveLoadingView
import java.text.SimpleDateFormat
import java.util.Calendar
import app.notch2.FontLoader
import app.notch2.QuickToggleHelper

class AnimatorActivity : AppCompatActivity() {

    private var percentText: TextView? = null
    private var prefs: IslandSettings? = null
    private var dateText: TextView? = null
    private var clickStatusText: TextView? = null
    private var chargingText: TextView? = null
    private var waveSpeedText: TextView? = null
    private var styleStatusText: TextView? = null
    private var fillColorIcon: ImageView? = null
    private var textColorIcon: ImageView? = null
    /**
     * These request codes let onActivityResult tell the overlay result (also used for the vendor
     * permission editor) apart from the battery-optimization result.
     */
    private val overlayRequestCode = 9999
    private val batteryRequestCode = 8888
    private var shapeLayout: RelativeLayout? = null
    private var fullLayout: ConstraintLayout? = null
    private var applyButton: TextView? = null
    private var chargingBackground: LinearLayout? = null
    private var chargingImage: ImageView? = null
    private var shape3Button: LinearLayout? = null
    private var shape5Button: LinearLayout? = null
    private var shape6Button: LinearLayout? = null
    private var shape1Image: ImageView? = null
    private var shape2Image: ImageView? = null
    private var shape3Image: ImageView? = null
    private var shape5Image: ImageView? = null
    private var shape6Image: ImageView? = null
    private var wakeupExpanded: LinearLayout? = null
    private var textStyleExpanded: LinearLayout? = null
    private var fillColorExpanded: LinearLayout? = null
    private var textColorExpanded: LinearLayout? = null
    private var waveSpeedExpanded: LinearLayout? = null
    private var expandIcon1: ImageView? = null
    private var expandIcon2: ImageView? = null
    private var expandIcon3: ImageView? = null
    private var expandIcon4: ImageView? = null
    private var expandIcon5: ImageView? = null
    private var wakeupLayout: LinearLayout? = null
    private var waveSpeedLayout: LinearLayout? = null
    private var fillColorLayout: LinearLayout? = null
    private var textStyleLayout: LinearLayout? = null
    private var textColorLayout: LinearLayout? = null
    private var singleClickRadio: RadioButton? = null
    private var doubleClickRadio: RadioButton? = null
    private var fillColorContainer: LinearLayout? = null
    private var textColorContainer: LinearLayout? = null
    private var backButton: LinearLayout? = null
    private var timeClock: ClockLiner? = null
    private var fillColorPickerIcon: ImageView? = null
    private var fillColorPreview: ImageView? = null
    private var fillColorPreviewLayout: LinearLayout? = null
    private var textColorPickerIcon: ImageView? = null
    private var textColorPreview: ImageView? = null
    private var textColorPreviewLayout: LinearLayout? = null


    private var textColorScroll: HorizontalScrollView? = null
    private var fillColorContainerGetter: RecyclerView? = null
    /**
     * Polling state for the lock-screen readiness check. scheduleRestartCheck creates the handler
     * and runnable when the handler is null, and cancelRestartCheck removes the pending run and
     * nulls only the handler.
     */
    private var restartHandler: Handler? = null
    private var restartRunnable: Runnable? = null
    private val restartDelay = 1000L
    /**
     * Polling state for the overlay grant, managed by scheduleOverlayCheck and cancelOverlayCheck
     * in the same way as the restart fields above.
     */
    private var overlayHandler: Handler? = null
    private var overlayRunnable: Runnable? = null
    private val overlayDelay = 1000L
    /**
     * The panel that is open in the accordion, or null. onCreate opens the wake-up panel and
     * stores it here, and togglePanel hides this panel whenever a different one opens.
     */
    private var currentPanel: View? = null
    private var fillColorScroll: HorizontalScrollView? = null
    private var selectedLayout: RelativeLayout? = null

    /**
     * The arrow currently rotated to 180 degrees. rotateArrow keeps it apart from currentPanel,
     * and both start on the wake-up section.
     */
    private var selectedArrow: ImageView? = null


    private var shape1Button: LinearLayout? = null
    private var shape2Button: LinearLayout? = null


    /**
     * Shape chosen by the buttons: 1, 2, 3, 5 or 6. applyShapeType treats a stored 4 as 5.
     */
    private var shapeType: Int = 1

    private var fontName: String = "font/font_1.ttf"


    /**
     * Holds a palette index while isFillColorSolid is false, and an ARGB value after a custom
     * pick. For example, 6 selects the seventh swatch, while a picked opaque colour is a negative
     * Int. Every reader branches on the flag before using this value.
     */
    private var fillColor: Int = 0

    /**
     * Holds either a text palette index or, when isTextColorCustom is true, an ARGB value picked
     * in the colour dialog.
     */
    private var textColor: Int = 0

    /**
     * 0 means single click and 1 means double click. -1 means unset, and updateSettingsApplied
     * then skips storing the click mode.
     */
    private var clickMode: Int = -1
    private var amplitude: Int = 0

    /**
     * Resolved lazily on first access. These must not be read before setContentView, because the
     * non-null type would then fail on a missing view.
     */
    val singleClickLayout: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.linSingleClick)
    }


    val doubleClickLayout: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.linDoubleClick)
    }

    /**
     * Writes the click preference at once, so the choice is stored even if apply is never pressed.
     * savedClickMode still holds the earlier value, so the apply button stays bright until apply
     * refreshes the snapshot.
     */
    private fun selectSingleClick() {

        MyAppIsland.logEvent(this@AnimatorActivity, "CustomizeAnimationScreen", "Wakeup_SingleClick")
        singleClickRadio?.isChecked = true
        doubleClickRadio?.isChecked = false


        clickMode = 0
        AppPreferences.saveInt(applicationContext, "click", 0)
        clickStatusText?.text =
            StringResolver.getLocalizedString(
                this,
                R.string.single_click
            )
        updateApplyButtonState()
    }

    /**
     * Snapshot of the last applied values. loadSavedSettings fills it, updateSettingsApplied
     * refreshes it, and updateApplyButtonState compares the current fields against it.
     */
    private var savedAmplitude: Int = 0
    private var savedFontName: String = "font/font_1.ttf"
    private var savedFillColor: Int = 0
    private var savedTextColor: Int = 0
    private var savedShapeType: Int = 1
    private var savedClickMode: Int = -1



    /**
     * These flags say whether fillColor and textColor hold raw ARGB values (true) or palette
     * indices (false). They are stored with the other settings.
     */
    private var isFillColorSolid = false

    private var isTextColorCustom = false

    private var newWave: ImageView? = null

    /**
     * Status 0 means the stored type is already "cs_anim" and all six tracked values match the
     * snapshot; the button is then dimmed to 0.4 alpha but stays clickable. For example, moving
     * the amplitude from 50 to 60 gives status 1 and full alpha, and moving it back to 50 dims the
     * button again.
     */
    fun updateApplyButtonState() {
        val status : Int  =
            if (prefs?.getType() == "cs_anim" && savedShapeType == shapeType && savedFontName == fontName && savedAmplitude == amplitude &&
                fillColor == savedFillColor && textColor == savedTextColor && savedClickMode == clickMode) 0 else 1
        applyButton?.alpha = if (status == 0) 0.4f else 1.0f
    }

    @SuppressLint("WrongThread", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.activity_animator)

        enableEdgeToEdge()
        QuickToggleHelper.applyStatusBarTheme(this)
        // Pads the root by the system bar insets, because edge-to-edge drawing would otherwise put
        // content under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // Bound here, before loadSavedSettings runs, so the restored amplitude can set this seek
        // bar's progress.
        amplitudeSeekBar = findViewById(R.id.seek_bar_amplitude)
        clickStatusText = findViewById(R.id.text_ClickStatus)
        waveSpeedText = findViewById(R.id.text_waveSpeed)
        fillColorIcon = findViewById(R.id.ic_fillColor)
        styleStatusText = findViewById(R.id.text_StyleStatus)
        textColorIcon = findViewById(R.id.ic_textColor)
        backButton = findViewById(R.id.backButton)
        applyButton = findViewById(R.id.btnApply)
        shape1Button = findViewById(R.id.btnShape1)
        shape2Button = findViewById(R.id.btnShape2)
        shape3Button = findViewById(R.id.btnShape3)
        shape5Button = findViewById(R.id.btnShape5)
        shape6Button = findViewById(R.id.btnShape6)
        shape1Image = findViewById(R.id.imgShape1)
        shape2Image = findViewById(R.id.imgShape2)
        shape3Image = findViewById(R.id.imgShape3)
        shape5Image = findViewById(R.id.imgShape5)
        shape6Image = findViewById(R.id.imgShape6)
        fillColorContainerGetter = findViewById(R.id.rv_Font)
        wakeupExpanded = findViewById(R.id.layout_WakeupExpanded)
        textStyleExpanded = findViewById(R.id.layout_textStyleExpended)
        fillColorExpanded = findViewById(R.id.layout_fillColorExpanded)
        textColorExpanded = findViewById(R.id.layout_textColorExpanded)
        waveSpeedExpanded = findViewById(R.id.layout_waveSpeedExpanded)
        expandIcon1 = findViewById(R.id.ic_col_expand1)
        expandIcon2 = findViewById(R.id.ic_col_expand2)
        expandIcon3 = findViewById(R.id.ic_col_expand3)
        expandIcon4 = findViewById(R.id.ic_col_expand4)
        expandIcon5 = findViewById(R.id.ic_col_expand5)
        wakeupLayout = findViewById(R.id.layout_Wakeup)
        waveSpeedLayout = findViewById(R.id.layout_WaveSpeed)
        fillColorLayout = findViewById(R.id.layout_fillColor)
        textStyleLayout = findViewById(R.id.layout_textStyle)
        textColorLayout = findViewById(R.id.layout_textColor)
        singleClickRadio = findViewById(R.id.ra_btnSingle)
        doubleClickRadio = findViewById(R.id.ra_btnDouble)
        fillColorContainer = findViewById(R.id.color_container)
        textColorContainer = findViewById(R.id.textColor_container)
        dateText = findViewById(R.id.text_date)
        chargingText = findViewById(R.id.text_charging)
        percentText = findViewById(R.id.text_per)
        timeClock = findViewById(R.id.text_time)
        fillColorScroll = findViewById(R.id.hs_colorScroll)
        textColorScroll = findViewById(R.id.hs_textColorScroll)
        newWave = findViewById(R.id.new_wave)
        fullLayout = findViewById(R.id.constraint_full)
        shapeLayout = findViewById(R.id.constraint_shape)
        fillColorPickerIcon = findViewById(R.id.imgColorPicker)
        fillColorPreview = findViewById(R.id.viewColorPreview)
        fillColorPreviewLayout = findViewById(R.id.layout_color)
        textColorPickerIcon = findViewById(R.id.imgColorPicker2)
        textColorPreview = findViewById(R.id.viewColorPreview2)
        textColorPreviewLayout = findViewById(R.id.layout_color2)
        chargingImage = findViewById(R.id.img_charging)
        chargingBackground = findViewById(R.id.charging_background)
        prefs = IslandSettings(this)
        // Set while this screen is open. It is cleared only when the permission checks fail after
        // apply.
        MainActivity.isAnimatorActive = true


        BannerAdManager.showBanner(
            this,
            findViewById<RelativeLayout>(R.id.cardBAnner),
            findViewById<FrameLayout>(R.id.admobBanner),
            findViewById<RelativeLayout>(R.id.cardFbanner),
            findViewById<FrameLayout>(R.id.bannerAdfbcontainer),
            findViewById<RelativeLayout>(R.id.parentYandBanner),
            findViewById<FrameLayout>(R.id.frameYandBanner),
            true
        )

        // The static references are set before loadSavedSettings, because that method and
        // updateProgress reach the wave views through these companion fields.
        currentActivity = this

        waveView = findViewById(R.id.waveLoadingView)

        fullWaveView = findViewById(R.id.waveLoadingView_Full)

        // Both previews animate with a 2000 ms duration. applyShapeType decides which of the two
        // layouts is visible.
        waveView?.setAnimDuration(2000)
        fullWaveView?.setAnimDuration(2000)




        backButton?.setOnClickListener {
            onBackPressed()
        }
        AnimationTracker.attachPressFeedback(backButton)
        wakeupExpanded?.visibility = View.VISIBLE
        currentPanel = wakeupExpanded
        selectedArrow = expandIcon1
        expandIcon1?.rotation = 180f


        val calendar = Calendar.getInstance()
        // Formats the full weekday name, the standalone full month name and a two-digit day in the
        // default locale. The header is computed once and is not refreshed while the screen stays
        // open.
        val dateFormat1 = SimpleDateFormat("EEEE, LLLL dd")
        val formattedDate = dateFormat1.format(calendar.time)
        dateText?.text = formattedDate.toString()


        // Read once here. The companion keeps this value so onBatteryChanged can skip broadcasts
        // whose level equals it.
        batteryLevel = getBatteryLevelFromSystem(this)

        waveView?.setProgressValue(batteryLevel)
        fullWaveView?.setProgressValue(batteryLevel)

        chargingText?.text = batteryLevel.toString()


        // Order matters here: the palettes and the font list read fillColor, textColor, their
        // flags and the saved font, which loadSavedSettings sets first.
        loadSavedSettings()

        setupFontList()

        setupColorPalette()

        setupTextColorPalette()


        shape5Button?.setOnClickListener {
            MyAppIsland.logEvent(this@AnimatorActivity, "CustomizeAnimationScreen", "Top_Right_Shape5Click")
            shapeType = 5
            applyShapeType(5)
        }
        shape1Button?.setOnClickListener {
            MyAppIsland.logEvent(this, "CustomizeAnimationScreen","Top_Right_Shape1Click")
            shapeType = 1
            applyShapeType(1)
        }



        shape2Button?.setOnClickListener {
            MyAppIsland.logEvent(this@AnimatorActivity, "CustomizeAnimationScreen", "Top_Right_Shape2Click" )
            shapeType = 2
            applyShapeType(2)
        }

        shape3Button?.setOnClickListener {
            MyAppIsland.logEvent(this, "CustomizeAnimationScreen","Top_Right_Shape3Click")
            shapeType = 3
            applyShapeType(3)
        }

        shape6Button?.setOnClickListener {
            MyAppIsland.logEvent(this, "CustomizeAnimationScreen","Top_Right_Shape6Click")
            shapeType = 6
            applyShapeType(6)
        }

        // Attached after loadSavedSettings, so setting the progress there does not trigger it.
        // From here on, each move updates both waves, the amplitude field, the percent label and
        // the apply button state.
        amplitudeSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                waveView?.setAmplitudeRatio(progress)
                fullWaveView?.setAmplitudeRatio(progress)
                setAmplitudeLevel(progress)
                updateApplyButtonState()
                getAmplitudeLabel()?.text = "${getAmplitudeValue()}%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })


        // On success this starts the service and saves the settings. On failure
        // checkAllPermissions has already shown a dialog or a request, and the flag is cleared.
        applyButton?.setOnClickListener {
            MyAppIsland.logEvent(this, "CustomizeAnimationScreen","DoneButtonClick")
            if (checkAllPermissions()) {
                startChargingService()
            } else {
                MainActivity.isAnimatorActive = false
            }
        }



        fillColorPickerIcon?.setOnClickListener {
            // Seeds the picker with the current colour as "#AARRGGBB". For a palette index,
            // getPaletteColor supplies the colour; for example, a solid 0xFF112233 becomes
            // "#FF112233".
            val initialColor = if (isFillColorSolid) {
                "#%08X".format(fillColor)
            } else {
                "#%08X".format(getPaletteColor(fillColor, 1))
            }

            showColorPicker(
                R.string.charging_fill_color,
                true,
                "WaveColorPicker",
                initialColor
            ) { selectedColor ->


                fillColorPreviewLayout?.visibility = View.VISIBLE
                // Shows the custom preview chip and tints both it and the section icon with the
                // picked colour.
                fillColorPreview?.setColorFilter(
                    Color.parseColor(selectedColor),
                    PorterDuff.Mode.SRC_IN
                )
                fillColorIcon?.setColorFilter(
                    Color.parseColor(selectedColor),
                    PorterDuff.Mode.SRC_IN
                )


                // From here fillColor holds an ARGB value, not an index. ColorPickerCallback has
                // already set isFillColorSolid to true before calling this lambda.
                fillColor = Color.parseColor(selectedColor)


                // Hides the check mark, which is child 0 of each swatch, because a custom colour
                // matches no palette entry.
                val container = fillColorContainer
                if (container != null) {
                    for (i in 0 until container.childCount) {
                        val child = container.getChildAt(i)
                        if (child is RelativeLayout) {
                            child.getChildAt(0)?.visibility = View.GONE
                        }
                    }
                }


                fullWaveView?.setWaveColor(Color.parseColor(selectedColor))
                waveView?.setWaveColor(Color.parseColor(selectedColor))
                // Only the shaped wave gets a background colour: the picked colour at the alpha
                // set by getTranslucentColor.
                waveView?.setWaveBgColor(getTranslucentColor(Color.parseColor(selectedColor)))


            }
        }



        textColorPickerIcon?.setOnClickListener {
            // Same seeding as the fill picker, but it branches on isTextColorCustom and uses the
            // text palette (type 2).
            val initialColor = if (isTextColorCustom) {
                "#%08X".format(textColor)
            } else {
                "#%08X".format(getPaletteColor(textColor, 2))
            }

            showColorPicker(
                R.string.text_color,
                false,
                "TextColorPicker",
                initialColor
            ) { selectedColor ->
                textColorPreviewLayout?.visibility = View.VISIBLE
                textColorPreview?.setColorFilter(
                    Color.parseColor(selectedColor),
                    PorterDuff.Mode.SRC_IN
                )
                textColorIcon?.setColorFilter(Color.parseColor(selectedColor), PorterDuff.Mode.SRC_IN)

                // textColor switches to ARGB mode; the custom flag was set by the callback just
                // before.
                textColor = Color.parseColor(selectedColor)


                val container = textColorContainer
                if (container != null) {
                    for (i in 0 until container.childCount) {
                        val child = container.getChildAt(i)
                        if (child is RelativeLayout) {
                            child.getChildAt(0)?.visibility = View.GONE
                        }
                    }
                }

                dateText?.setTextColor(Color.parseColor(selectedColor))
                timeClock?.setTextColor(Color.parseColor(selectedColor))

            }
        }

        // Restores the radios from the stored click preference. A value other than 0 or 1 leaves
        // both radios and the status text as the layout defines them.
        if (AppPreferences.getInt(applicationContext, "click", 0) == 0) {
            singleClickRadio?.isChecked = true
            doubleClickRadio?.isChecked = false
            clickStatusText?.text =
                StringResolver.getLocalizedString(
                    this,
                    R.string.single_click
                )
        } else if (AppPreferences.getInt(applicationContext, "click", 0) == 1) {
            singleClickRadio?.isChecked = false
            doubleClickRadio?.isChecked = true
            clickStatusText?.text =
                StringResolver.getLocalizedString(
                    this,
                    R.string.double_click
                )
        }

        singleClickLayout.setOnClickListener { selectSingleClick() }
        singleClickRadio?.setOnClickListener { selectSingleClick() }
        doubleClickLayout.setOnClickListener { selectDoubleClick() }
        doubleClickRadio?.setOnClickListener { selectDoubleClick() }
        // Each header toggles its own panel and arrow. togglePanel closes any other open panel,
        // and rotateArrow turns the previous arrow back.
        wakeupLayout?.setOnClickListener{

            if (wakeupExpanded == null) {
            } else {
                togglePanel(wakeupExpanded!!)
            }
            rotateArrow(expandIcon1)
        }
        waveSpeedLayout?.setOnClickListener{

            if (waveSpeedExpanded == null) {
            } else {
                togglePanel(waveSpeedExpanded!!)
            }
            rotateArrow(expandIcon2)
        }
        fillColorLayout?.setOnClickListener{

            if (fillColorExpanded == null) {
            } else {
                togglePanel(fillColorExpanded!!)
            }
            rotateArrow(expandIcon3)
        }
        textStyleLayout?.setOnClickListener{

            if (textStyleExpanded == null) {
            } else {
                togglePanel(textStyleExpanded!!)
            }
            rotateArrow(expandIcon4)
        }
        textColorLayout?.setOnClickListener{

            if (textColorExpanded == null) {
            } else {
                togglePanel(textColorExpanded!!)
            }
            rotateArrow(expandIcon5)
        }


    }
    /**
     * Ignores back presses for 2000 ms after a relaunch by restartOverlayIfAllowed or
     * restartAppIfAllowed, which set lastLaunchTime.
     */
    override fun onBackPressed() {
        val now = SystemClock.elapsedRealtime()
        if (now - lastLaunchTime < 2000) return
        super.onBackPressed()
    }

    /**
     * Stops both polling loops. The statics are cleared only if they still point to this instance,
     * so a newer instance that already registered itself keeps its references.
     */
    override fun onDestroy() {
        cancelOverlayCheck()
        cancelRestartCheck()
        if (currentActivity === this) {
            currentActivity = null
            waveView = null
            fullWaveView = null
        }
        super.onDestroy()
    }

    private var amplitudeSeekBar: SeekBar? = null

    private fun selectDoubleClick() {

        MyAppIsland.logEvent(this@AnimatorActivity, "CustomizeAnimationScreen", "Wakeup_DoubleClick")
        singleClickRadio?.isChecked = false
        doubleClickRadio?.isChecked = true


        clickMode = 1
        AppPreferences.saveInt(applicationContext, "click", 1)
        clickStatusText?.text =
            StringResolver.getLocalizedString(
                this,
                R.string.double_click
            )

        updateApplyButtonState()
    }

    /**
     * Works as an accordion: at most one panel stays visible, and a transition of 120 ms animates
     * the change. For example, with panel A open, tapping B hides A and shows B, and tapping B
     * again hides it and sets currentPanel to null.
     */
    private fun togglePanel(newPanel: View) {
        val mainLayout = findViewById<LinearLayout>(R.id.main)
        val autoTransition = AutoTransition()
        autoTransition.duration = 120 // transition duration in ms
        TransitionManager.beginDelayedTransition(mainLayout, autoTransition)

        if (currentPanel != null && currentPanel != newPanel) {
            currentPanel?.visibility = View.GONE
        }

        if (newPanel.visibility == View.VISIBLE) {
            newPanel.visibility = View.GONE
            currentPanel = null
        } else {
            newPanel.visibility = View.VISIBLE
            currentPanel = newPanel
        }
    }


    /**
     * Mirrors togglePanel for the arrows. Tapping the same arrow rotates it back to 0 and clears
     * the selection, while tapping another rotates the old arrow to 0 and the new one to 180
     * degrees.
     */
    private fun rotateArrow(selectedArrow: ImageView?) {
        if (selectedArrow == this.selectedArrow) {
            selectedArrow?.animate()?.rotation(0f)?.setDuration(200)?.start()
            this.selectedArrow = null
        } else {
            this.selectedArrow?.animate()?.rotation(0f)?.setDuration(200)?.start()
            selectedArrow?.animate()?.rotation(180f)?.setDuration(200)?.start()
            this.selectedArrow = selectedArrow
        }
    }



    /**
     * Builds one square swatch per palette entry, each with a hidden check mark as child 0, marks
     * the default swatch, and scrolls to it the first time the fill panel is shown.
     */
    private fun setupColorPalette() {


        val screenWidth = resources.displayMetrics.widthPixels
        // Swatch side in pixels. For example, a 1080 px wide screen gives 1080 / 8 - 32 = 103 px.
        // The margins and padding below are also raw pixels.
        val size = (screenWidth / 8) - 32

        fillColorContainer?.orientation = LinearLayout.HORIZONTAL


        val swatches = mutableListOf<RelativeLayout>()

        WaveThemePalette.getWaveColorSwatches().forEachIndexed { index, colorRes ->
            val swatch = RelativeLayout(this).apply {
                layoutParams = LinearLayout.LayoutParams(size, size).apply {
                    setMargins(13, 13, 13, 13)
                }
                background = ContextCompat.getDrawable(this@AnimatorActivity, colorRes)
                setPadding(10, 10, 10, 10)
            }

            val check = ImageView(this).apply {
                setImageResource(R.drawable.icon_select2)
                visibility = View.GONE
                layoutParams = RelativeLayout.LayoutParams(50, 50).apply {
                    addRule(RelativeLayout.CENTER_IN_PARENT)
                }
            }

            swatch.addView(check)

            // Selecting a swatch puts fillColor back into index mode and hides the custom preview.
            // Only Int palette entries recolour the waves and the icon, so an entry of another
            // type changes the stored index but leaves the preview as it was.
            swatch.setOnClickListener {
                swatches.forEach { it.getChildAt(0)?.visibility = View.GONE }
                check.visibility = View.VISIBLE
                selectedLayout = swatch

                isFillColorSolid = false
                fillColorPreviewLayout?.visibility = View.GONE
                fillColor = index


                updateApplyButtonState()

                getPaletteColor(index, 1)?.let { res ->
                    if (res is Int) {
                        fullWaveView?.setWaveColor(res)
                        waveView?.setWaveColor(res)
                        waveView?.setWaveBgColor(getTranslucentColor(res))
                        fillColorIcon?.setColorFilter(res, PorterDuff.Mode.SRC_IN)
                    }
                }

            }
            fillColorContainer?.addView(swatch)
            swatches.add(swatch)
        }

        // A saved index in 1 until size is used as it stands. Anything else (0, out of range, or a
        // negative ARGB value) falls back to index 6; for example, fillColor 3 marks the fourth
        // swatch and 0 marks the seventh.
        val selectedIndex = if (fillColor > 0 && fillColor < WaveThemePalette.getWaveColorSwatches().size) {
            fillColor
        } else {
            6
        }



        val defaultLayout = swatches.getOrNull(selectedIndex)

        // Only apply default selection if no solid color is active
        if (!isFillColorSolid && defaultLayout != null) {
            swatches.forEach { it.getChildAt(0)?.visibility = View.GONE }
            defaultLayout.getChildAt(0).visibility = View.VISIBLE
            selectedLayout = defaultLayout

            // Auto scroll to selected item once layout is ready
            fillColorExpanded?.let {
                // The listener stays registered until a layout pass happens while the panel is
                // visible. The scroll therefore waits until the user first opens the fill panel,
                // when the swatch's left edge is known.
                val observer = it.viewTreeObserver
                observer?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        if (fillColorExpanded?.visibility == View.VISIBLE) {
                            fillColorScroll?.post {
                                try {
                                    fillColorScroll?.smoothScrollTo(defaultLayout.left, 0)
                                } catch (_: Exception) {
                                }
                            }

                            fillColorExpanded?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        }
                    }
                })
            }
        }

    }


    /**
     * Keeps the RGB channels and sets alpha to 51 of 255, which is 20% opacity, for the wave
     * background behind the fill.
     */
    private fun getTranslucentColor(color: Int): Int {
        return Color.argb(
            51,
            Color.red(color),
            Color.green(color),
            Color.blue(color)
        )
    }

    /**
     * Builds the text colour swatches the same way as setupColorPalette. Tapping one stores its
     * index, applies the colour through applyPaletteTextColor and clears the custom mode.
     */
    private fun setupTextColorPalette() {

        val screenWidth = resources.displayMetrics.widthPixels
        val size = (screenWidth / 8) - 32

        textColorContainer?.orientation = LinearLayout.HORIZONTAL

        val swatches = mutableListOf<RelativeLayout>()

        WaveThemePalette.getTextColorSwatches().forEachIndexed { index, colorRes ->

            val swatch = RelativeLayout(this).apply {
                layoutParams = LinearLayout.LayoutParams(size, size).apply {
                    setMargins(13, 13, 13, 13)
                }
                background = ContextCompat.getDrawable(this@AnimatorActivity, colorRes)
                setPadding(10, 10, 10, 10)
            }

            val check = ImageView(this).apply {
                setImageResource(R.drawable.icon_select2)
                visibility = View.GONE
                layoutParams = RelativeLayout.LayoutParams(50, 50).apply {
                    addRule(RelativeLayout.CENTER_IN_PARENT)
                }
            }

            swatch.addView(check)

            swatch.setOnClickListener {
                swatches.forEach { it.getChildAt(0)?.visibility = View.GONE }
                check.visibility = View.VISIBLE


                selectedLayout = swatch
                textColor = index
                applyPaletteTextColor(index)
                isTextColorCustom = false
                textColorPreviewLayout?.visibility = View.GONE

                // Refresh apply button
                updateApplyButtonState()
            }

            textColorContainer?.addView(swatch)
            swatches.add(swatch)
        }

        // -1 maps to the first swatch. When isTextColorCustom is true, textColor is an ARGB value
        // and no swatch gets a check mark.
        val selectedIndex = if (textColor == -1) 0 else textColor

        swatches.forEach { it.getChildAt(0)?.visibility = View.GONE }

        if (!isTextColorCustom) {
            val defaultLayout = swatches.getOrNull(selectedIndex)
            if (defaultLayout != null) {
                defaultLayout.getChildAt(0).visibility = View.VISIBLE
                selectedLayout = defaultLayout

                val panel = textColorExpanded

                panel?.let { layout ->

                    val observer = layout.viewTreeObserver

                    observer?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

                        override fun onGlobalLayout() {

                            val visibleLayout = textColorExpanded

                            if (visibleLayout != null && visibleLayout.visibility == View.VISIBLE) {

                                val tree = textColorExpanded?.viewTreeObserver
                                tree?.removeOnGlobalLayoutListener(this)

                                val margin = 26   // (13 left + 13 right)

                                // Computes the offset instead of reading the swatch position. For
                                // example, with 103 px swatches, index 3 scrolls to 3 * (103 + 26)
                                // = 387 px.
                                val scrollX = selectedIndex * (size + margin)

                                val scroll = textColorScroll

                                scroll?.scrollTo(scrollX, 0)
                            }
                        }
                    })
                }
            }
        }
    }


    /**
     * Lists the fonts in a one-row horizontal grid. Picking a font applies it to the preview text,
     * and the list scrolls to the font stored in IslandSettings.
     */
    private fun setupFontList() {
        val layoutManager = NoPredictiveGridLayoutManager(
            this,
            1,
            RecyclerView.HORIZONTAL,
            false
        )

        fillColorContainerGetter?.layoutManager = layoutManager

        // The override from MyAppIsland wins when it is non-null; otherwise the current theme
        // preference decides.
        val isDarkMode = MyAppIsland.getDarkModeOverride() ?: SharedPrefer.isCurrentThemeDark(this)
        val fontList = FontLoader.fontPaths

        val adapter = FontListAdapter(this, fontList, isDarkMode)
        fillColorContainerGetter?.adapter = adapter


        // Only the current fontName changes here; nothing is stored until apply.
        adapter.listener = FontListAdapter.FontSelectListener { selectedFont, position ->
            MyAppIsland.logEvent(this, "WaveAnimationScreen", "Font_pos_$position")
            fontName = selectedFont
            applyFontTypeface()
            updateApplyButtonState()
        }

        // Auto-scroll to saved font position
        val selected = IslandSettings(this).getFontStyle()
        // -1 means the stored font is not in FontLoader.fontPaths, and then no scroll is done. The
        // scroll is posted so it runs after the RecyclerView has laid out.
        val selectedIndex = fontList.indexOfFirst { it == selected }

        if (selectedIndex != -1) {
            fillColorContainerGetter?.post {
                layoutManager.scrollToPositionWithOffset(selectedIndex, 0)
            }
        }
    }


    /**
     * Explains the lock-screen permission. Retry dismisses the dialog and re-enters
     * checkPermissionsAndProceed, and any exception while building or showing the dialog is
     * swallowed.
     */
    private fun showLockScreenPermissionDialog() {
        try {
            val builder = AlertDialog.Builder(this)
            val view = LayoutInflater.from(this).inflate(R.layout.dialog_no_permission_on, null)
            builder.setView(view)
            builder.setCancelable(true)
            val dialog = builder.create()

            val window = dialog.window
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val btnClickQuit = view.findViewById<TextView>(R.id.btnClickQuit)
            val txt = view.findViewById<TextView>(R.id.txt1)
            val txt1 = view.findViewById<TextView>(R.id.txt)
            val btnClickRetry = view.findViewById<TextView>(R.id.btnClickRetry)


            txt1.setText(
                StringResolver.getLocalizedString(
                    this,
                    R.string.lock_screen_permission_desc
                )
            )
            txt.text = StringResolver.getLocalizedString(
                this,
                R.string.show_on_lock_screen
            )
            btnClickQuit.setOnClickListener { dialog.dismiss() }

            btnClickRetry.setOnClickListener {
                dialog.dismiss()
                checkPermissionsAndProceed()
            }


            // Skips showing the dialog when the activity is finishing, since the window would then
            // be gone.
            if (!isFinishing) {
                dialog.show()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Opens the system overlay-permission screen for this package, waiting for a result under
     * overlayRequestCode. It then immediately starts DrawOverPopupActivity on top, and failures
     * are swallowed silently.
     */
    private fun requestOverlayPermission() {

        try {
            val intent = Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:${applicationContext.packageName}")
            )


            val bundle = Bundle().apply {
                putString(":settings:fragment_args_key", packageName)
            }
            intent.putExtra(":settings:fragment_args_key", packageName)
            intent.putExtra(":settings:show_fragment_args", bundle)


            startActivityForResult(intent, overlayRequestCode)
            AppOpenManager.setShowing(true)

            val intent1 = Intent(this, DrawOverPopupActivity::class.java)
            startActivity(intent1)

        } catch (_: Exception) {
        }
    }

    /**
     * Returns the capacity property from BatteryManager, read directly without a broadcast intent.
     */
    fun getBatteryLevelFromSystem(context: Context): Int {
        val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager

        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
    }

    /**
     * Highlights the chosen button, then switches the preview between the full-screen rectangle
     * layout (5) and the shaped layout (1, 2, 3, 6). It ends by refreshing the apply button.
     */
    private fun applyShapeType(shape: Int) {
        val isDarkMode = MyAppIsland.getDarkModeOverride() ?: SharedPrefer.isCurrentThemeDark(this)

        // Normalize shape value so that shape 4 behaves same as shape 5
        val shapeToApply = if (shape == 4) 5 else shape

        // Update button shapes + background
        val shapeButtons = listOf(
            shape1Button,
            shape2Button,
            shape3Button,
            shape5Button,
            shape6Button
        )
        val shapeImages = listOf(
            shape1Image,
            shape2Image,
            shape3Image,
            shape5Image,
            shape6Image
        )

        // Reset all shapes to default background and tint
        shapeButtons.forEach {
            it?.setBackgroundResource(
                if (isDarkMode) R.drawable.bg_with_border_5_dark else R.drawable.bg_with_border_5_light
            )
        }
        shapeImages.forEach {
            it?.imageTintList = ColorStateList.valueOf(Color.parseColor("#B7B7B7"))
        }

        // Determine which shape is selected
        val selectedIndex = when (shapeToApply) {
            1 -> 0
            2 -> 1
            3 -> 2
            5 -> 3
            6 -> 4
            else -> -1
        }


        // Highlight the selected shape
        if (selectedIndex != -1) {

            shapeButtons.getOrNull(selectedIndex)?.setBackgroundResource(
                if (isDarkMode) R.drawable.bg_with_border_5_blue_dark
                else R.drawable.bg_with_border_5_blue_light
            )

            shapeImages.getOrNull(selectedIndex)?.imageTintList = ColorStateList.valueOf(Color.parseColor("#3478F6"))
        }

        // Apply shape type
        when (shapeToApply) {

            5 -> { // Full Screen Layout
                // Full-screen mode shows the rectangular full wave view, with black icon and text
                // on a charging background drawable.
                fullWaveView?.setShapeType(WaveLoadingView.ShapeType.RECTANGLE)
                newWave?.visibility = View.GONE
                fullLayout?.visibility = View.VISIBLE
                shapeLayout?.visibility = View.GONE
                chargingImage?.setColorFilter(
                    Color.BLACK,
                    PorterDuff.Mode.SRC_IN
                )

                chargingBackground?.setBackgroundResource(R.drawable.bg_cm_charging)
                chargingText?.setTextColor(Color.BLACK)
                percentText?.setTextColor(Color.BLACK)

            }

            else -> {

                // Shape 6 and unknown values both use a circle, and shape 6 adds the newWave image
                // over it.
                val selectedShapeType = when(shapeToApply) {
                    1 -> WaveLoadingView.ShapeType.CIRCLE
                    2 -> WaveLoadingView.ShapeType.SQUARE
                    3 -> WaveLoadingView.ShapeType.TRIANGLE
                    6 ->WaveLoadingView.ShapeType.CIRCLE
                    else -> WaveLoadingView.ShapeType.CIRCLE
                }
                waveView?.setShapeType(selectedShapeType)

                newWave?.visibility = if (shapeToApply == 6) View.VISIBLE else View.GONE

                chargingImage?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
                // Clears the background drawable that full-screen mode set, so the shaped layout
                // shows no charging background.
                chargingBackground?.setBackgroundResource(0)
                chargingText?.setTextColor(Color.WHITE)
                percentText?.setTextColor(Color.WHITE)

                fullLayout?.visibility = View.GONE
                shapeLayout?.visibility = View.VISIBLE
            }
        }

        updateApplyButtonState()

    }




    /**
     * Loads the typeface for fontName and sets it on every preview text view, so the preview
     * matches the font that would be saved.
     */
    private fun applyFontTypeface() {

        val typeface= FontLoader.loadTypeface(this, fontName)

        dateText?.typeface = typeface

        timeClock?.typeface = typeface
        chargingText?.typeface = typeface
        percentText?.typeface = typeface
        styleStatusText?.typeface = typeface

    }

    /**
     * Starts ChargingService only when it is not already running; a start failure is swallowed.
     * The service flag and the settings are written either way.
     */
    private fun startChargingService() {
        val isServiceRunning = ServiceChecker.isServiceRunning(ChargingService::class.java, this@AnimatorActivity)
        if (!isServiceRunning) {
            try {
                startService(Intent(this@AnimatorActivity, ChargingService::class.java))
            } catch (_: Exception) {}
        }

        prefs?.setService(true)

        updateSettingsApplied()
    }

    /**
     * Status is computed before the snapshot is refreshed, so it chooses between the "applied" and
     * "already applied" messages. After that, every current value and both mode flags are stored
     * and copied into the saved fields.
     */
    private fun updateSettingsApplied() {
        val status : Int  =
            if (prefs?.getType() == "cs_anim" && savedShapeType == shapeType && savedFontName == fontName && savedAmplitude == amplitude &&
                fillColor == savedFillColor && textColor == savedTextColor && savedClickMode == clickMode) 0 else 1
        Toast.makeText(
            this,
            StringResolver.getLocalizedString(
                this,
                if (status != 0) R.string.animation_theme_applied else R.string.already_applied
            ),
            Toast.LENGTH_SHORT
        ).show()
        applyButton?.alpha = 0.4f

        val settings = prefs
        settings?.setType("cs_anim")
        settings?.setShapeType(shapeType)
        savedShapeType = shapeType
        settings?.setFontStyle(fontName)
        savedFontName = fontName
        settings?.setAmplitude(amplitude)
        savedAmplitude = amplitude
        settings?.setWaveColor(fillColor)
        savedFillColor = fillColor
        settings?.setTextColor(textColor)
        savedTextColor = textColor
        settings?.setTextColorFrom(isTextColorCustom)
        settings?.setWaveColorFrom(isFillColorSolid)
        // An unset click mode (-1) leaves both the stored preference and savedClickMode unchanged.
        if (clickMode != -1) {
            AppPreferences.saveInt(applicationContext, "click", clickMode)
            savedClickMode = clickMode
        }
    }

    /**
     * Checks run in order, and the first failure shows its own dialog and returns false. On one
     * vendor, the overlay and lock-screen readiness are checked first; then the overlay grant for
     * all devices, then battery optimization.
     */
    private fun checkAllPermissions(isfrombuttonclick: Boolean = true): Boolean {
        val manufacturer = Build.MANUFACTURER

        if (manufacturer == "Xiaomi" && !Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog()
            return false
        }

        if (manufacturer == "Xiaomi" && !StringResolver.isOverlayReady(this)) {
            showLockScreenPermissionDialog()
            return false
        }

        if (!Settings.canDrawOverlays(this)) {
            showOverlayPermissionDialog()
            return false
        }

        // The battery-optimization request opens only when the flag is true. Callers coming back
        // from the battery screen pass false so they do not reopen it.
        if (!SystemSettingsHelper.isIgnoringBatteryOptimizations2(this)) {
            if (isfrombuttonclick) {
                requestBatteryOptimization()
            }
            return false
        }

        return true
    }

    /**
     * Used after returning from settings. A running service needs only updateSettingsApplied,
     * while a stopped one goes through startChargingService, which also saves.
     */
    private fun startChargingIfAllowed(isfrombuttonclick: Boolean) {

        if (checkAllPermissions(isfrombuttonclick)) {
            val isServiceRunning = ServiceChecker.isServiceRunning(ChargingService::class.java, this@AnimatorActivity)
            if (!isServiceRunning) {
                startChargingService()
                return
            }
            updateSettingsApplied()
        }
    }

    /**
     * Called from the dialogs' retry button. It starts polling before opening the relevant
     * settings screen, so the screen can relaunch itself once the grant shows up.
     */
    private fun checkPermissionsAndProceed() {
        when {
            Build.MANUFACTURER == "Xiaomi" -> {

                if (!Settings.canDrawOverlays(this)) {
                    scheduleOverlayCheck()
                    requestOverlayPermission()
                } else if (!StringResolver.isOverlayReady(this)) {

                    try {
                        scheduleRestartCheck()

                        // Opens the vendor permission editor for this package under
                        // overlayRequestCode, after restart polling has been scheduled.
                        val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
                        intent.setClassName(
                            "com.miui.securitycenter",
                            "com.miui.permcenter.permissions.PermissionsEditorActivity"
                        )

                        intent.putExtra("extra_pkgname", this.packageName)
                        startActivityForResult(intent, overlayRequestCode)

                    } catch (e: Exception) {

                        // If the editor cannot be opened, NotchPreferences records that, and the
                        // restart polling already scheduled keeps running.
                        NotchPreferences(this).setPermanentLockNotFound(true)
                    }
                }
            }

            else -> {
                scheduleOverlayCheck()
                requestOverlayPermission()
            }
        }
    }

    /**
     * Called right before the overlay settings screen opens, so the first check runs one second
     * later.
     */
    private fun scheduleOverlayCheck() {
        try {
            overlayRunnable?.let { overlayHandler?.removeCallbacks(it) }
        } catch (_: Exception) {
        }

        try {
            // The handler is created only when none exists. A second call while polling is
            // already running removes the pending run and posts it again.
            if (overlayHandler == null) {
                overlayHandler = Handler(Looper.getMainLooper())
                overlayRunnable = Runnable { restartOverlayIfAllowed() }
            }
            overlayRunnable?.let {
                overlayHandler?.postDelayed(
                    it,
                    overlayDelay
                )
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Like scheduleOverlayCheck, but it polls isOverlayReady through restartAppIfAllowed.
     */
    private fun scheduleRestartCheck() {
        try {
            restartRunnable?.let { restartHandler?.removeCallbacks(it) }
        } catch (_: Exception) {
        }

        try {
            if (restartHandler == null) {
                restartHandler = Handler(Looper.getMainLooper())
                restartRunnable = Runnable { restartAppIfAllowed() }
            }
            restartHandler?.postDelayed(restartRunnable!!, restartDelay)
        } catch (_: Exception) {
        }
    }

    /**
     * Nulling the handler makes the next schedule call build a fresh handler and runnable.
     */
    private fun cancelRestartCheck() {
        try {
            restartRunnable?.let {
                restartHandler?.removeCallbacks(it)
            }
            restartHandler = null
        } catch (_: Exception) {
        }
    }


    private fun cancelOverlayCheck() {
        try {
            overlayRunnable?.let {
                overlayHandler?.removeCallbacks(it)
            }
            overlayHandler = null
        } catch (_: Exception) {
        }
    }
    /**
     * Reposts itself every overlayDelay until the overlay grant appears. It then brings
     * MainActivity forward, starts or reorders this screen to the front, and stops polling.
     */
    private fun restartOverlayIfAllowed() {
        if (Settings.canDrawOverlays(this)) {

            // Marks the relaunch time so onBackPressed ignores back presses for the next two
            // seconds.
            lastLaunchTime = SystemClock.elapsedRealtime()

            val restartIntent = Intent(this, MainActivity::class.java)
            restartIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP

            startActivity(restartIntent)

            val animatorIntent = Intent(this, AnimatorActivity::class.java)
            animatorIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT

            startActivity(animatorIntent)


            cancelOverlayCheck()

        } else {

            overlayRunnable?.let { runnable ->
                overlayHandler?.postDelayed(runnable, overlayDelay)
            }
        }
    }


    /**
     * Same loop as restartOverlayIfAllowed, but it waits for isOverlayReady and uses the restart
     * handler.
     */
    private fun restartAppIfAllowed() {
        if (StringResolver.isOverlayReady(this)) {

            lastLaunchTime = SystemClock.elapsedRealtime()

            val restartIntent = Intent(this, MainActivity::class.java)
            restartIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(restartIntent)


            val animatorIntent = Intent(this, AnimatorActivity::class.java)

            animatorIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT

            startActivity(animatorIntent)


            cancelRestartCheck()

        } else {


            restartRunnable?.let { r ->
                restartHandler?.postDelayed(r, restartDelay)
            }
        }
    }

    // Public methods to provide access to properties
    fun getAmplitudeLabel(): TextView? {return waveSpeedText}
    fun getAmplitudeValue(): Int {return amplitude}

    /**
     * ColorPickerCallback calls these before the selection lambda runs, so the lambda sees the
     * mode already switched.
     */
    fun setFillColorSolidFlag(isFillColorSolid: Boolean){ this.isFillColorSolid = isFillColorSolid }
    fun setTextColorCustom(isTextColorCustom: Boolean){ this.isTextColorCustom = isTextColorCustom }
    private fun setAmplitudeLevel(progress: Int){ this.amplitude = progress }

    /**
     * Returns the expanded fill panel layout, not the scroll view.
     */
    fun getFillColorScrollView(): LinearLayout? { return fillColorExpanded }
    fun getTextColorExpanded(): LinearLayout? { return textColorExpanded }


    /**
     * Updates the level label and the wave progress from the same number. Any exception, for
     * example from views that are gone, is swallowed.
     */
    fun updateChargingLevel(batteryLevel: Int) {
        try {
            chargingText?.text = batteryLevel.toString()
            updateProgress(batteryLevel.toString())
        } catch (_: Exception) {}
    }


    /**
     * Same dialog layout as the lock-screen dialog, with overlay texts. Retry dismisses the dialog
     * and restarts the permission flow.
     */
    private fun showOverlayPermissionDialog() {
        try {

            val builder = AlertDialog.Builder(this)
            val view = LayoutInflater.from(this).inflate(R.layout.dialog_no_permission_on, null)
            builder.setView(view)
            builder.setCancelable(true)
            val dialog = builder.create()

            val window = dialog.window
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val btnClickQuit = view.findViewById<TextView>(R.id.btnClickQuit)
            val txt = view.findViewById<TextView>(R.id.txt1)
            val txt1 = view.findViewById<TextView>(R.id.txt)
            val btnClickRetry = view.findViewById<TextView>(R.id.btnClickRetry)

            txt1.text = StringResolver.getLocalizedString(this, R.string.overlay_permission_desc)
            txt.text = StringResolver.getLocalizedString(this, R.string.draw_over_app)
            btnClickQuit.setOnClickListener { dialog.dismiss() }
            btnClickRetry.setOnClickListener {
                dialog.dismiss()
                checkPermissionsAndProceed()
            }

            if (!this@AnimatorActivity.isFinishing) {
                dialog.show()
            }
        } catch (_: Exception) {
        }
    }


    /**
     * Returns early if the app is already exempt. Otherwise it asks for the exemption under
     * batteryRequestCode, and any failure calls setBatteryCheckEnabled(false).
     */
    private fun requestBatteryOptimization() {

        try {
            val intent = Intent()
            val packageName = packageName
            val pm = getSystemService(POWER_SERVICE) as PowerManager?

            if (pm!!.isIgnoringBatteryOptimizations(packageName)) return

            intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
            intent.data = Uri.parse("package:$packageName")
            startActivityForResult(intent, batteryRequestCode)
        } catch (_: Exception) {

            SystemSettingsHelper.setBatteryCheckEnabled(false)
        }
    }

    /**
     * Returns Any?: an index out of range or an unknown type gives null. A one-element list of
     * colour strings is parsed to an Int, and any other entry is returned unchanged, so callers
     * check for Int or List.
     */
    private fun getPaletteColor(index: Int, type: Int): Any? {
        return when (type) {
            1 ->  WaveThemePalette.getWaveColors().getOrNull(index)
            2 ->
                WaveThemePalette.getTextColors().getOrNull(index)

            else -> null
        }?.let { res ->
            when {
                    res is List<*> && res.size == 1 -> Color.parseColor(res[0] as String)
                else -> res
            }
        }
    }

    /**
     * Shows the colour picker with presets and an alpha slider, starting at initialColor. The
     * chosen colour reaches onColorSelected through ColorPickerCallback, and any failure shows a
     * short toast.
     */
    private fun showColorPicker(
        titleRes: Int,
        isForWaveColor: Boolean,
        tag: String,
        initialColor: String,
        onColorSelected: (String) -> Unit
    ) {
        try {

            val dialog = ColorPickerDialog.newBuilder()
                .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                .setAllowPresets(true)
                .setShowAlphaSlider(true)
                .setColor(Color.parseColor(initialColor))
                .setDialogTitle(titleRes)
                .create()

            dialog.setColorPickerDialogListener(ColorPickerCallback(isForWaveColor, this, onColorSelected))

            dialog.show(supportFragmentManager, tag)
        } catch (_: Exception) {

            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT)
                .show()
        }
    }


    /**
     * Overlay results pass true as the button-click flag and battery results pass false, so
     * returning from the battery screen never reopens it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        var check = false
        if (requestCode == overlayRequestCode) {
            check = true
        }

        if (requestCode == overlayRequestCode ||
            requestCode == batteryRequestCode) {

            val isfrombuttonclick = check

            // On that vendor, the exemption is checked again after 1000 ms. The charge flow
            // continues only if the exemption is then in place.
            if (requestCode == batteryRequestCode && Build.MANUFACTURER == "Xiaomi") {
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    if (SystemSettingsHelper.isIgnoringBatteryOptimizations2(this)) {
                        startChargingIfAllowed(isfrombuttonclick)
                    }
                }, 1000)
            } else {
                startChargingIfAllowed(isfrombuttonclick)
            }
        }
    }

    /**
     * Turns a text palette entry into one colour. An Int is used as it stands, a list uses its
     * first string (or "#000000" if that is missing), and anything else becomes white.
     */
    private fun applyPaletteTextColor(index: Int) {


        val result = getPaletteColor(index, 2)

        val colorValue: Int = when (result) {
            is Int -> result
            is List<*> -> Color.parseColor(result.firstOrNull() as? String ?: "#000000")
            else ->Color.WHITE
        }


        // Apply color to text views
        dateText?.setTextColor(colorValue)
        timeClock?.setTextColor(colorValue)


        // A white result removes the icon tint instead of tinting it white.
        if (colorValue != Color.WHITE) textColorIcon?.setColorFilter(colorValue, PorterDuff.Mode.SRC_IN) else textColorIcon?.clearColorFilter()
    }


    /**
     * Restores every option from IslandSettings and the click preference into both the current and
     * saved fields, then pushes them to the preview. The shape is applied first, so the other
     * values see the right layout.
     */
    private fun loadSavedSettings() {
        // ---------------- Shape ----------------
        shapeType = prefs?.getShapeType() ?: 5
        // Each fallback on these lines applies only when prefs is null.
        savedShapeType = shapeType
        applyShapeType(shapeType)

        // ---------------- Amplitude ----------------
        amplitude = prefs?.getAmplitude() ?: 50
        savedAmplitude = amplitude

        // ---------------- Font ----------------
        fontName = prefs?.getFontStyle() ?: "font/font_1.ttf"
        savedFontName = fontName

        fillColor = prefs?.getWaveColor() ?: 6
        savedFillColor = fillColor


        textColor = prefs?.getTextColor() ?: 0
        savedTextColor = textColor

        // These flags decide whether the colour fields below are treated as ARGB values or as
        // palette indices.
        isFillColorSolid = prefs?.isWaveColorFrom() == true
        isTextColorCustom = prefs?.isTextColorFrom() == true

        // ---------------- Apply UI elements ----------------
        waveSpeedText?.text = "${amplitude}%"
        waveView?.setAmplitudeRatio(amplitude)
        fullWaveView?.setAmplitudeRatio(amplitude)
        amplitudeSeekBar?.progress = amplitude

        if (isTextColorCustom) {
            // A custom text colour of 0 is shown as white instead of fully transparent.
            val finalColor = if (textColor == 0) Color.WHITE else textColor

            dateText?.setTextColor(finalColor)
            timeClock?.setTextColor(finalColor)
            textColorPreviewLayout?.visibility = View.VISIBLE
            textColorPreview?.setColorFilter(finalColor, PorterDuff.Mode.SRC_IN)
            textColorIcon?.setColorFilter(finalColor, PorterDuff.Mode.SRC_IN)
        } else {
            textColorPreviewLayout?.visibility = View.GONE
            // Palette mode applies the stored index again through applyPaletteTextColor.
            prefs?.getTextColor()?.let { applyPaletteTextColor(it) }
        }


        if (isFillColorSolid) {
            // A solid fill stored as 0 falls back to this fixed colour, so the wave never becomes
            // fully transparent.
            val solidColor =
                if (fillColor == 0) 0xFFFD4747.toInt() else fillColor
            waveView?.setWaveColor(solidColor)
            waveView?.setWaveBgColor(getTranslucentColor(solidColor))

            fullWaveView?.setWaveColor(solidColor)

            fillColorPreviewLayout?.visibility = View.VISIBLE
            fillColorPreview?.setColorFilter(solidColor, PorterDuff.Mode.SRC_IN)
            fillColorIcon?.setColorFilter(solidColor, PorterDuff.Mode.SRC_IN)

        } else {
            fillColorPreviewLayout?.visibility = View.GONE
            getPaletteColor(fillColor, 1)?.let { res ->
                if (res is Int) {
                    waveView?.setWaveColor(res)
                    waveView?.setWaveBgColor(getTranslucentColor(res))
                    fullWaveView?.setWaveColor(res)

                    fillColorIcon?.setColorFilter(res, PorterDuff.Mode.SRC_IN)
                }
            }
        }
        // The click mode comes from its own preference with a default of 0, so after loading it is
        // never -1.
        clickMode = AppPreferences.getInt(applicationContext, "click", 0)
        savedClickMode = clickMode

        applyFontTypeface()
    }



    /**
     * Statics shared with code outside this activity: the live instance, its two wave views, the
     * launch time used by onBackPressed, and the level read in onCreate.
     */
    companion object {
        @SuppressLint("StaticFieldLeak")
        private var currentActivity: Activity? = null

        @SuppressLint("StaticFieldLeak")
        var waveView: WaveLoadingView? = null
            private set

        @SuppressLint("StaticFieldLeak")
        var fullWaveView: WaveLoadingView? = null
            private set

        /**
         * Elapsed-realtime timestamp of the last permission-driven relaunch; 0 until one happens.
         */
        private var lastLaunchTime = 0L

        var batteryLevel = 0
            private set

        /**
         * Clamps a level string for the wave progress. For example, 100 gives 100, 98 gives 99, 95
         * gives 90, 50 gives 50, and 5, null or text that is not a number give 10.
         */
        fun updateProgress(progressPercent: String?) {
            val level = progressPercent?.toIntOrNull() ?: 10
            val progress = when {
                level > 99 -> 100
                level > 97 -> 99
                level > 90 -> 90
                level >= 11 -> level
                else -> 10
            }
            waveView?.setProgressValue(progress)
            fullWaveView?.setProgressValue(progress)
        }

        /**
         * Works only while an instance is registered. Levels outside 0..100, or equal to the level
         * read in onCreate, are ignored; the others are posted to the UI thread, and every
         * exception is swallowed.
         */
        fun onBatteryChanged(intent: Intent) {
            try {
                val activity = currentActivity
                if (activity != null) {
                    val level = ChargingService.getBatteryLevel(activity, BatteryInfo(intent)).toIntOrNull() ?: 0
                    if (level >= 0 && level < 101 && batteryLevel != level) {
                        currentActivity?.runOnUiThread {
                            (currentActivity as? AnimatorActivity)?.updateChargingLevel(level)
                        }
                    }
                }
            } catch (_: Exception) {}
        }

        /**
         * A grid layout manager that turns off predictive item animations for the font list.
         */
        class NoPredictiveGridLayoutManager(
            context: Context,
            spanCount: Int,
            orientation: Int,
            reverseLayout: Boolean
        ) : GridLayoutManager(context, spanCount, orientation, reverseLayout) {

            override fun supportsPredictiveItemAnimations(): Boolean {
                return false
            }
        }
    }


    /**
     * Connects the picker to the activity. It turns the chosen Int into "#AARRGGBB", sets the fill
     * or text custom flag, runs the caller's lambda, and then refreshes the apply button.
     */
    class ColorPickerCallback(
        private val isForWaveColor: Boolean,
        private val activity: AnimatorActivity,
        private val onColorSelected: (String) -> Unit
    ) : ColorPickerDialogListener {

        override fun onColorSelected(dialogId: Int, color: Int) {
            try {
                // For example, an opaque 0xFF00AA33 becomes "#FF00AA33", which Color.parseColor
                // reads back in the lambda.
                val colorHex = "#%08X".format(color)

                if (isForWaveColor) {
                    activity.setFillColorSolidFlag(true)
                } else {
                    activity.setTextColorCustom(true)
                }

                onColorSelected.invoke(colorHex)
                activity.updateApplyButtonState()
            } catch (_: Exception) {
            }
        }

        /**
         * Closing the dialog without a choice changes nothing, so the earlier colour and mode stay
         * in place.
         */
        override fun onDialogDismissed(dialogId: Int) {

        }
    }


}
