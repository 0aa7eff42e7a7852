/*
 * Lets the user set up an animated gradient border with two styles: style 1 is a list of up to
 * five colors, and style 2 uses a fixed two-entry list where only the second color can be edited.
 * The user also sets thickness and speed, and every change shows on the in-activity preview and,
 * when MyAccesibilityService.borderAnimation is set, on the running overlay as well. Colors are
 * kept as ';'-joined hex strings in AppSettings/NotchPreferences and are split into working lists
 * with GradientBorderAnimation.parse. Each control exists once per style panel, so every change
 * writes to both seekbars and both pairs of +/- buttons. The seekbar listeners are attached before
 * applyStyle runs at the end of onCreate, so its setProgress calls reach the preview and overlay.
 */
package com.zentenix.notchscreenviex.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.customviews.GradientBorderAnimation
import com.zentenix.notchscreenviex.helpers.AdBannerHelper2
import com.zentenix.notchscreenviex.helpers.BannerAdManager
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.helpers.NativeAdHelper
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings
import com.facebook.ads.NativeAdLayout
import com.intuit.sdp.R.dimen
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import app.nativead.NativeBannerHelper
import app.notch2.NotchManager
import app.notch2.NotchStateStore
import app.notch2.QuickToggleHelper
import viewbinding.NotchBorderAnimationBinding

/**
 * Holds working copies of the colors and progress values. The persisted copies live in AppSettings
 * and NotchPreferences, and the +/- buttons and updateResetAlpha reread the persisted copies
 * rather than these fields.
 */
class BorderAnimationActivity : AppCompatActivity() {
    /**
     * Nullable field, read only by syncThicknessState, which runs from a posted runnable; every
     * other method is handed the non-null local from onCreate.
     */
    private var binding: NotchBorderAnimationBinding? = null
    /**
     * Seekbar progress, 0..100, turned into pixels through thicknessRange rather than used
     * directly.
     */
    var thicknessProgress: Int = 0
    /**
     * Seekbar progress, 1..5, passed unchanged as a float to the preview and overlay speed.
     */
    var speedProgress: Int = 0
    /**
     * Color list for style 1, as "#AARRGGBB"-style strings, kept at five or fewer by addColor. The
     * adapter holds its own copy, which only changes through updateItems.
     */
    val multiColors = mutableListOf<String>()
    /**
     * Color list for style 2, which needs at least two entries because index 1 is read directly.
     * Only index 1 is editable, but the whole list becomes the gradient.
     */
    val singleColors = mutableListOf<String>()
    var adapter: ColorListAdapter? = null
    /**
     * Set once a picker dialog is shown and cleared in onDialogDismissed. All three picker methods
     * check it so that only one dialog opens at a time.
     */
    var colorPickerOpen = false
    /**
     * Starts at 1, so onCreate has to call applyStyle with force; without it a saved style of 1
     * would return early and skip the panel setup.
     */
    private var animationStyle = 1

    val thicknessRange = mutableListOf(0, 0) // base width, extra width at full progress

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is inflated and set as content before anything else, because every later
        // step reads its views.
        val binding = NotchBorderAnimationBinding.inflate(layoutInflater)
        this.binding = binding
        setContentView(binding.root)
        enableEdgeToEdge()
        QuickToggleHelper.applyStatusBarTheme(this)
        // Pads the root view by the system bar insets; enableEdgeToEdge lets content draw behind
        // the bars otherwise.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.main)) { v: View, insets: WindowInsetsCompat ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        MainActivity.isRatingShown = true
        singleColors.clear()
        multiColors.clear()
        // Both lists are cleared and then refilled from the stored strings, so a recreated
        // activity does not append onto old entries.
        singleColors.addAll(GradientBorderAnimation.parse(AppSettings.getBorderAnimationSingleColor(this)))
        multiColors.addAll(GradientBorderAnimation.parse(AppSettings.getBorderAnimationMultiColor(this)))

        // The preview stays still until the play button runs it for a moment.
        binding.activityBorderAnimationPreview.animating = false
        // Any exception from the banner helpers is swallowed so that the rest of onCreate still
        // runs.
        try {
            val appInfo = MyAppIsland
            // When MyAppIsland.isCountryAllowedWithTag passes, NativeBannerHelper is used;
            // otherwise the helper is chosen by substrings of MyAppIsland.storeName, with the
            // image banner as the fallback.
            if (appInfo.isCountryAllowedWithTag(this)) {
                val helper = NativeBannerHelper
                helper.showBanner(
                    this,
                    findViewById<RelativeLayout>(R.id.parentYandNative),
                    findViewById<FrameLayout>(R.id.frameYandNative)
                )
            } else {
                val store = appInfo.storeName
                // TextUtils.isEmpty is checked first, so a null or empty store name goes to the
                // image banner branch.
                if (!TextUtils.isEmpty(store) && store.contains("google")) {
                    NativeAdHelper
                        .showUnifiedBannerAd(
                            this,
                            findViewById<FrameLayout>(R.id.framSmall),
                            findViewById<RelativeLayout>(R.id.rlBanner)
                        )
                } else if (!TextUtils.isEmpty(store) && store.contains("fb")) {
                    AdBannerHelper2
                        .loadBannerAd(
                            this,
                            findViewById<RelativeLayout>(R.id.relFasBanner),
                            findViewById<FrameLayout>(R.id.framefbattach),
                            findViewById<NativeAdLayout>(R.id.nativelayfbsLayout)
                        )
                } else {
                    AdBannerHelper2
                        .showImageBanner(
                            this,
                            findViewById<RelativeLayout>(R.id.rlBanner),
                            findViewById<FrameLayout>(R.id.framSmall)
                        )
                }
            }
        } catch (ignored: Exception) {
        }

        // Runs outside the try block, whatever branch was taken above.
        BannerAdManager
            .showBanner(
                this,
                findViewById<RelativeLayout>(R.id.cardBAnner),
                findViewById<FrameLayout>(R.id.admobBanner),
                findViewById<RelativeLayout>(R.id.cardFbanner),
                findViewById<FrameLayout>(R.id.bannerAdfbcontainer),
                findViewById<RelativeLayout>(R.id.parentYandBanner),
                findViewById<FrameLayout>(R.id.frameYandBanner),
                true
            )
        // The adapter gets a copy of multiColors. This lets updateItems diff the old adapter list
        // against the edited multiColors; if both were the same list, the diff would find no
        // change.
        adapter = ColorListAdapter(multiColors.toMutableList(),
            this,
            { pos: Int? -> pickColorAt(binding, pos!!) },
            { color: String? -> removeColor(binding, color!!) })
        binding.activityBorderAnimationPreview.setVisibilityHandler(false)

        // RecyclerView
        val layoutManager = LinearLayoutManager(this)
        // The color swatches scroll horizontally.
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        binding.recyclerViewBorderAnimationColors.setLayoutManager(layoutManager)
        binding.recyclerViewBorderAnimationColors.setAdapter(adapter)
        // Five is the color cap, so the add button is hidden from the start when the saved list is
        // already full.
        if (multiColors.size == 5) {
            binding.addNewColor.setVisibility(View.GONE)
        }
        binding.addNewColor.setOnClickListener(View.OnClickListener { v: View? -> addColor(binding) })

        // Play button
        binding.playBorderAnimation.setOnClickListener(View.OnClickListener { v: View? -> onPlayClick(binding) })

        // Back button
        binding.backButton.setOnClickListener(View.OnClickListener { v: View? -> onBackPressedDispatcher.onBackPressed() })

        // Use range for thickness for seekbars
        thicknessRange[0] =
            getResources().getDimensionPixelSize(dimen._1sdp)
        thicknessRange[1] =
            getResources().getDimensionPixelSize(dimen._9sdp)

        // Load saved progress
        thicknessProgress = NotchPreferences.getBorderAnimationWidth(getApplicationContext())
        speedProgress = NotchPreferences.getBorderAnimationSpeed(getApplicationContext())

        // Both speed seekbars share the range 1..5, so speed can never be zero.
        binding.multicolorSeekbarSpeed.setMin(1)
        binding.multicolorSeekbarSpeed.setMax(5)
        binding.linearBorderSpeed.setMin(1)
        binding.linearBorderSpeed.setMax(5)

        // Example: if the dimensions resolve to 3 px and 27 px, a progress of 10 gives 10/100*27+3
        // = 5.7 px.
        binding.activityBorderAnimationPreview.borderWidth = (thicknessProgress / (100f)) * thicknessRange.get(1) + thicknessRange.get(0)
        binding.activityBorderAnimationPreview.speed = speedProgress.toFloat()
        // When the service's clip layout is available, its corner radius is copied so that the
        // preview matches the real border's rounding.
        val overlayView =
            MyAccesibilityService.clipLayout
        if (overlayView != null) {
            val radius = overlayView.radius
            binding.activityBorderAnimationPreview.cornerRadius = radius
        }

        // Both thickness seekbars use 0..100, and the listeners and +/- buttons compare against
        // the literals 0 and 100 to match.
        binding.linerBorderThickNess.setMin(0)
        binding.linerBorderThickNess.setMax(100)
        binding.multicolorSeekbarBorder.setMin(0)
        binding.multicolorSeekbarBorder.setMax(100)


        // Shows the editable single color, which is index 1; this throws if the stored
        // single-color string has fewer than two entries.
        binding.linearColor.setCardBackgroundColor(Color.parseColor(singleColors.get(1)))

        binding.linearColor.setOnClickListener(View.OnClickListener { v: View? -> pickSingleColor(binding) })


        // One listener serves both speed seekbars, so dragging either one updates the same state.
        val speedSeekChange: SeekBar.OnSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                view: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                // The preview and overlay update on every change, including setProgress calls from
                // code, so the +/- buttons and applyStyle push speed through here.
                binding.activityBorderAnimationPreview.speed = progress.toFloat()
                val love =
                    MyAccesibilityService.borderAnimation
                if (love != null) love.speed = progress.toFloat()
                speedProgress = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            // The value is persisted only when a drag ends; programmatic setProgress calls never
            // reach this method, so the +/- methods write preferences themselves.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar != null) {
                    NotchPreferences.setBorderAnimationSpeed(getApplicationContext(), seekBar.progress)
                    // A button is dimmed to half alpha when the bar sits at the limit it would
                    // move toward; min is 1 and max is 5.
                    binding.btnMinusBorderAnimationSpeedSingleColor.setAlpha(if (seekBar.min == seekBar.progress) 0.5f else 1.0f)
                    binding.btnMinusBorderAnimationSpeedMultiColor.setAlpha(if (seekBar.min == seekBar.progress) 0.5f else 1.0f)

                    binding.btnPlusBorderAnimationSpeedSingleColor.setAlpha(if (seekBar.max == seekBar.progress) 0.5f else 1.0f)
                    binding.btnPlusBorderAnimationSpeedMultiColor.setAlpha(if (seekBar.max == seekBar.progress) 0.5f else 1.0f)
                }
                updateResetAlpha(binding)
            }
        }

        // One listener serves both thickness seekbars.
        val thicknessSeekChange: SeekBar.OnSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                // Progress 0 gives thicknessRange[0], and progress 100 gives thicknessRange[0] +
                // thicknessRange[1].
                val outerSize =
                    (progress / 100f) * thicknessRange.get(1) + thicknessRange.get(0)
                binding.activityBorderAnimationPreview.borderWidth = outerSize
                val animation =
                    MyAccesibilityService.borderAnimation
                // Only the overlay width is scaled by 0.65 when NotchManager.isFolded() is true;
                // the preview keeps the unscaled width. For example, 5.7 px becomes 3.705 px on
                // the overlay.
                if (animation != null) animation.borderWidth = outerSize * (if (NotchManager.isFolded()) 0.65f else 1f)
                thicknessProgress = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            // As with speed, the width is persisted only when a drag is released.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar != null) {
                    NotchPreferences.setBorderAnimationWidth(
                        getApplicationContext(),
                        seekBar.progress
                    )
                    binding.btnMinusBorderAnimationWidthSingleColor.setAlpha(if (seekBar.progress == 0) 0.5f else 1.0f)
                    binding.btnMinusBorderAnimationWidthMultiColor.setAlpha(if (seekBar.progress == 0) 0.5f else 1.0f)

                    binding.btnPlusBorderAnimationWidthSingleColor.setAlpha(if (100 == seekBar.progress) 0.5f else 1.0f)
                    binding.btnPlusBorderAnimationWidthMultiColor.setAlpha(if (100 == seekBar.progress) 0.5f else 1.0f)
                }
                updateResetAlpha(binding)
            }
        }

        // Each listener instance is shared by the matching button in both style panels.
        val minusSpeedBtn = View.OnClickListener { v: View? -> decreaseSpeed(binding) }
        val plusSpeedBtn = View.OnClickListener { v: View? -> increaseSpeed(binding) }
        val minusWidthBtn = View.OnClickListener { v: View? -> decreaseThickness(binding) }
        val plusWidthBtn = View.OnClickListener { v: View? -> increaseThickness(binding) }

        binding.btnMinusBorderAnimationSpeedMultiColor.setOnClickListener(minusSpeedBtn)
        binding.btnMinusBorderAnimationSpeedSingleColor.setOnClickListener(minusSpeedBtn)
        binding.btnPlusBorderAnimationSpeedSingleColor.setOnClickListener(plusSpeedBtn)
        binding.btnPlusBorderAnimationSpeedMultiColor.setOnClickListener(plusSpeedBtn)

        binding.btnMinusBorderAnimationWidthMultiColor.setOnClickListener(minusWidthBtn)
        binding.btnMinusBorderAnimationWidthSingleColor.setOnClickListener(minusWidthBtn)
        binding.btnPlusBorderAnimationWidthMultiColor.setOnClickListener(plusWidthBtn)
        binding.btnPlusBorderAnimationWidthSingleColor.setOnClickListener(plusWidthBtn)

        // The single-color and multi-color panels each have their own seekbars but share one
        // listener per setting, so both panels follow the same state.
        binding.linearBorderSpeed.setOnSeekBarChangeListener(speedSeekChange)
        binding.linerBorderThickNess.setOnSeekBarChangeListener(thicknessSeekChange)

        binding.multicolorSeekbarSpeed.setOnSeekBarChangeListener(speedSeekChange)
        binding.multicolorSeekbarBorder.setOnSeekBarChangeListener(thicknessSeekChange)

        // Each style button goes through selectStyle, which does nothing when that style is
        // already active.
        binding.borderAnimationStyle1.setOnClickListener(View.OnClickListener { v: View? ->
            selectStyle(
                1, binding
            )
        })
        binding.borderAnimationStyle2.setOnClickListener(View.OnClickListener { v: View? ->
            selectStyle(
                2, binding
            )
        })
        // The switch starts from the stored flag, and each toggle goes to setFlashy.
        binding.imgSwitchBorderAnimation.setChecked(NotchPreferences.isFlashyBorderEnabled(this))
        binding.imgSwitchBorderAnimation.setOnCheckedChangeListener { isChecked: Boolean -> setFlashy(isChecked) }
        // Sets the initial dimming from the loaded progress, using the same rules as the
        // listeners, so the buttons are correct before any interaction.
        binding.btnMinusBorderAnimationSpeedSingleColor.setAlpha(if (binding.linearBorderSpeed.getMin() == speedProgress) 0.5f else 1.0f)
        binding.btnMinusBorderAnimationSpeedMultiColor.setAlpha(if (binding.linearBorderSpeed.getMin() == speedProgress) 0.5f else 1.0f)

        binding.btnPlusBorderAnimationSpeedSingleColor.setAlpha(if (binding.linearBorderSpeed.getMax() == speedProgress) 0.5f else 1.0f)
        binding.btnPlusBorderAnimationSpeedMultiColor.setAlpha(if (binding.linearBorderSpeed.getMax() == speedProgress) 0.5f else 1.0f)

        // Set initial alpha for thickness buttons
        binding.btnMinusBorderAnimationWidthSingleColor.setAlpha(if (binding.linerBorderThickNess.getMin() == thicknessProgress) 0.5f else 1.0f)
        binding.btnMinusBorderAnimationWidthMultiColor.setAlpha(if (binding.linerBorderThickNess.getMin() == thicknessProgress) 0.5f else 1.0f)
        binding.btnPlusBorderAnimationWidthSingleColor.setAlpha(if (binding.linerBorderThickNess.getMax() == thicknessProgress) 0.5f else 1.0f)
        binding.btnPlusBorderAnimationWidthMultiColor.setAlpha(if (binding.linerBorderThickNess.getMax() == thicknessProgress) 0.5f else 1.0f)
        // Sets the reset button's initial alpha from the stored values.
        updateResetAlpha(binding)

        binding.btnResetBorderAnimation.setOnClickListener(View.OnClickListener { v: View? -> resetToDefaults(binding) })
        // Called last, with force set, so the saved style's panel, colors and progress are applied
        // after every listener above is in place.
        applyStyle(NotchPreferences.getBorderAnimationStyle(getApplicationContext()), binding, true)
    }

    /**
     * Opens a picker seeded with the color at position, writes the chosen color back to that slot,
     * and then repeats the full refresh that addColor does.
     */
    private fun pickColorAt(binding: NotchBorderAnimationBinding, position: Int) {
        try {
            // Returns at once while another picker is open.
            if (colorPickerOpen) return
            val builder = ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                .setAllowPresets(true)
                .setShowAlphaSlider(true)
                .setDialogTitle(R.string.choose_bg_color) // Title
                .setColor(Color.parseColor(multiColors.get(position))) // Initial color

            val picker = builder.create()
            picker.setColorPickerDialogListener(object : ColorPickerDialogListener {
                override fun onColorSelected(dialogId: Int, color: Int) {
                    try {
                        val newColorHex =
                            String.format("#%08X", color)
                        multiColors.set(position, newColorHex)
                        // Passes the edited list to the adapter, which diffs it against its own
                        // copy and copies it in.
                        adapter?.updateItems(multiColors)
                        try {
                            // Scrolls to the last swatch; any scroll failure is ignored so the
                            // color still applies.
                            binding.recyclerViewBorderAnimationColors.smoothScrollToPosition(multiColors.size - 1)
                        } catch (ignored: Exception) {
                        }

                        // Update live preview
                        binding.activityBorderAnimationPreview.gradientColors = multiColors.map { hex: String -> Color.parseColor(hex) }.toIntArray()
                        
                        val service =
                            MyAccesibilityService.borderAnimation
                        // The overlay is updated only while the service has set borderAnimation.
                        if (service != null) service.gradientColors = multiColors.map { hex: String ->
                            Color.parseColor(
                                hex
                            )
                        }.toIntArray()
                        // Stored in AppSettings as a ';'-joined string, the same format that
                        // GradientBorderAnimation.parse reads back in onCreate.
                        AppSettings.setBorderAnimationMultiColor(
                            getApplicationContext(),
                            multiColors.joinToString(";")
                        )
                        // Hides the add button once the list holds five colors.
                        if (multiColors.size == 5) {
                            binding.addNewColor.visibility = View.GONE
                        }
                        updateResetAlpha(binding)
                    } catch (ignored: Exception) {
                    }
                }

                override fun onDialogDismissed(dialogId: Int) {
                    colorPickerOpen = false
                }
            })
            // The flag is set after show, so if show throws, the catch leaves it false and later
            // taps can try again.
            picker.show(getSupportFragmentManager(), "BorderAnimationColor")
            colorPickerOpen = true
        } catch (ignored: Exception) {
        }
    }

    /**
     * Edits index 1 of singleColors, updates the swatch, preview and overlay, and persists the
     * list. Both entries are used as the style 2 gradient.
     */
    private fun pickSingleColor(binding: NotchBorderAnimationBinding) {
        try {
            if (colorPickerOpen) return
            val builder = ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                .setAllowPresets(true)
                .setShowAlphaSlider(true)
                .setDialogTitle(R.string.choose_bg_color) // Title
                .setColor(Color.parseColor(singleColors.get(1))) // Initial color

            val picker = builder.create()
            picker.setColorPickerDialogListener(object : ColorPickerDialogListener {
                override fun onColorSelected(dialogId: Int, color: Int) {
                    try {
                        val newColorHex =
                            String.format("#%08X", color)
                        // Index 0 is never changed here; only the second entry is user-editable.
                        singleColors.set(1, newColorHex)
                        binding.linearColor.setCardBackgroundColor(Color.parseColor(singleColors.get(1)))
                        // Update live preview
                        binding.activityBorderAnimationPreview.gradientColors = singleColors.map { hex: String -> Color.parseColor(hex) }.toIntArray()
                        
                        val service =
                            MyAccesibilityService.borderAnimation
                        if (service != null) service.gradientColors = singleColors.map { hex: String ->
                            Color.parseColor(
                                hex
                            )
                        }.toIntArray()
                        // The single-color list is written through NotchPreferences, while
                        // onCreate and updateResetAlpha read it through AppSettings.
                        NotchPreferences.setBorderAnimationSingleColor(
                            getApplicationContext(),
                            singleColors.joinToString(";")
                        )
                        updateResetAlpha(binding)
                    } catch (ignored: Exception) {
                    }
                }

                override fun onDialogDismissed(dialogId: Int) {
                    colorPickerOpen = false
                }
            })
            picker.show(getSupportFragmentManager(), "BorderAnimationColor")
            colorPickerOpen = true
        } catch (ignored: Exception) {
        }
    }

    /**
     * Appends a new color after the picker confirms. Nothing is added if the dialog is dismissed
     * without a selection.
     */
    private fun addColor(binding: NotchBorderAnimationBinding) {
        try {
            if (colorPickerOpen) return
            // Blocks a sixth color with a toast before any dialog opens.
            if (multiColors.size >= 5) {
                Toast.makeText(this, "Max Limit Of adding Color Reached !", Toast.LENGTH_SHORT)
                    .show()
                return
            }
            val builder = ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                .setAllowPresets(true)
                .setShowAlphaSlider(true)
                .setDialogTitle(R.string.choose_bg_color) // Title
                .setColor(Color.parseColor("#FFFF0000")) // Initial color

            val picker = builder.create()
            picker.setColorPickerDialogListener(object : ColorPickerDialogListener {
                override fun onColorSelected(dialogId: Int, color: Int) {
                    try {
                        val newColorHex =
                            String.format("#%08X", color)
                        // Appends to the end, which is why the code below scrolls to the last
                        // index.
                        multiColors.add(newColorHex)
                        adapter?.updateItems(multiColors)
                        try {
                            binding.recyclerViewBorderAnimationColors.smoothScrollToPosition(multiColors.size - 1)
                        } catch (ignored: Exception) {
                        }

                        // Update live preview
                        binding.activityBorderAnimationPreview.gradientColors = multiColors.map { hex: String -> Color.parseColor(hex) }.toIntArray()
                        
                        val service =
                            MyAccesibilityService.borderAnimation
                        if (service != null) service.gradientColors = multiColors.map { hex: String ->
                            Color.parseColor(
                                hex
                            )
                        }.toIntArray()
                        AppSettings.setBorderAnimationMultiColor(
                            getApplicationContext(),
                            multiColors.joinToString(";")
                        )
                        // Hides the add button once this addition fills the fifth slot;
                        // removeColor shows it again.
                        if (multiColors.size == 5) {
                            binding.addNewColor.visibility = View.GONE
                        }
                        updateResetAlpha(binding)
                    } catch (ignored: Exception) {
                    }
                }

                override fun onDialogDismissed(dialogId: Int) {
                    colorPickerOpen = false
                }
            })
            picker.show(getSupportFragmentManager(), "BorderAnimationColor")
            colorPickerOpen = true
        } catch (ignored: Exception) {
        }
    }

    /**
     * Runs the preview for one second; the play button is hidden meanwhile so it can't be tapped
     * twice, and NotchStateStore.refresh() is called.
     */
    private fun onPlayClick(binding: NotchBorderAnimationBinding) {
        binding.activityBorderAnimationPreview.animating = true
        NotchStateStore.refresh()
        binding.playBorderAnimation.visibility = View.GONE
        // After 1000 ms on the main looper, showPlayState stops the preview and shows the button
        // again.
        Handler(Looper.getMainLooper())
            .postDelayed(Runnable { this.showPlayState(binding) }, 1000)
    }

    private fun showPlayState(binding: NotchBorderAnimationBinding) {
        binding.activityBorderAnimationPreview.animating = false
        binding.playBorderAnimation.visibility = View.VISIBLE
    }

    /**
     * Switches between style 1 (multi-color panel) and style 2 (single-color panel). It syncs both
     * panels' seekbars, sends the matching color list to the preview and overlay, and persists the
     * style.
     */
    fun applyStyle(style: Int, binding: NotchBorderAnimationBinding, force: Boolean = false) {
        // Returns early when the style is unchanged, unless force is set.
        if (!force && animationStyle == style) return
        animationStyle = style
        // Any style other than 1 or 2 would show both panels, because each check excludes only one
        // value.
        binding.animationStyle2Controller.visibility =
            if (style == 1) View.GONE else View.VISIBLE
        binding.animationStyle1Controller.visibility =
            if (style == 2) View.GONE else View.VISIBLE
        binding.animationStyle2.setImageResource(if (style == 1) R.drawable.untick_blue else R.drawable.tick_blue)
        binding.animationStyle1.setImageResource(if (style == 2) R.drawable.untick_blue else R.drawable.tick_blue)
        // Sets both panels' bars to the shared progress, which also fires the listeners and
        // updates the preview and overlay width and speed.
        binding.linerBorderThickNess.setProgress(thicknessProgress)
        binding.multicolorSeekbarBorder.setProgress(thicknessProgress)
        binding.linearBorderSpeed.setProgress(speedProgress)
        binding.multicolorSeekbarSpeed.setProgress(speedProgress)
        // Style 1 uses multiColors, and any other value uses singleColors.
        binding.activityBorderAnimationPreview.gradientColors = (if (style == 1) multiColors.map { hex: String -> Color.parseColor(hex) } else singleColors.map { hex: String -> Color.parseColor(hex) })
                .toIntArray()
        
        val service =
            MyAccesibilityService.borderAnimation
        if (service != null) service.gradientColors = (if (style == 1) multiColors.map { hex: String ->
            Color.parseColor(
                hex
            )
        } else singleColors.map { hex: String ->
            Color.parseColor(
                hex
            )
        }).toIntArray()
        NotchPreferences.setBorderAnimationStyle(getApplicationContext(), style)
        // Rebinds every row, so the swatches redraw after a style change.
        if (adapter != null) adapter!!.notifyItemRangeChanged(0, adapter!!.getItemCount())
    }

    /**
     * Called by the style buttons without force, so tapping the style that is already active does
     * nothing.
     */
    private fun selectStyle(style: Int, binding: NotchBorderAnimationBinding) {
        applyStyle(style, binding)
    }


    /**
     * Adds one step to the stored speed and clamps it to the seekbar max. Example: stored 5 with
     * max 5 gives min(6, 5) = 5, and both plus buttons dim.
     */
    private fun increaseSpeed(binding: NotchBorderAnimationBinding) {
        try {
            // Reads the persisted value rather than speedProgress; the two match because each
            // speed change also writes to preferences.
            val currentProgress =
                NotchPreferences.getBorderAnimationSpeed(getApplicationContext())
            val newProgress =
                min((currentProgress + 1), binding.linearBorderSpeed.getMax())
            // setProgress fires onProgressChanged, which updates the preview, the overlay and
            // speedProgress.
            binding.linearBorderSpeed.setProgress(newProgress)
            binding.multicolorSeekbarSpeed.setProgress(newProgress)
            // Persisted here because a programmatic change never triggers onStopTrackingTouch.
            NotchPreferences.setBorderAnimationSpeed(getApplicationContext(), newProgress)
            binding.btnMinusBorderAnimationSpeedSingleColor.setAlpha((if (binding.linearBorderSpeed.getMin() == newProgress) 0.5f else 1.0f))
            binding.btnMinusBorderAnimationSpeedMultiColor.setAlpha((if (binding.linearBorderSpeed.getMin() == newProgress) 0.5f else 1.0f))

            binding.btnPlusBorderAnimationSpeedSingleColor.setAlpha((if (binding.linearBorderSpeed.getMax() == newProgress) 0.5f else 1.0f))
            binding.btnPlusBorderAnimationSpeedMultiColor.setAlpha((if (binding.linearBorderSpeed.getMax() == newProgress) 0.5f else 1.0f))
            updateResetAlpha(binding)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Adds one to the stored width and clamps it to 100, then updates both bars, the preference
     * and the button dimming.
     */
    private fun increaseThickness(binding: NotchBorderAnimationBinding) {
        try {
            val currentThicknessProgress =
                NotchPreferences.getBorderAnimationWidth(getApplicationContext())
            val newProgress =
                min((currentThicknessProgress + 1), binding.linerBorderThickNess.getMax())
            binding.linerBorderThickNess.setProgress(newProgress)
            binding.multicolorSeekbarBorder.setProgress(newProgress)
            NotchPreferences.setBorderAnimationWidth(getApplicationContext(), newProgress)
            binding.btnMinusBorderAnimationWidthSingleColor.setAlpha((if (newProgress == 0) 0.5f else 1.0f))
            binding.btnMinusBorderAnimationWidthMultiColor.setAlpha((if (newProgress == 0) 0.5f else 1.0f))

            binding.btnPlusBorderAnimationWidthSingleColor.setAlpha((if (100 == newProgress) 0.5f else 1.0f))
            binding.btnPlusBorderAnimationWidthMultiColor.setAlpha((if (100 == newProgress) 0.5f else 1.0f))
            updateResetAlpha(binding)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Stores the switch state in AppSettings and calls NotchStateStore.refresh() only when it is
     * turned on; errors are swallowed.
     */
    private fun setFlashy(checked: Boolean) {
        try {
            AppSettings.setFlashyBorderEnabled(this, checked)
            if (checked) NotchStateStore.refresh()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Deletes a color from the style 1 list, then pushes the shorter list to the adapter, preview
     * and overlay and persists it.
     */
    private fun removeColor(binding: NotchBorderAnimationBinding, color: String) {
        // Matches by value, so if the same hex string appears twice, the first occurrence is
        // removed.
        if (multiColors.contains(color)) {
            multiColors.remove(color)//remove color from list
            // When two colors remain, every row is rebound so that bind hides the remove buttons;
            // removal stops at two.
            if (multiColors.size == 2) {
                if (adapter != null) adapter!!.notifyItemRangeChanged(
                    0,
                    adapter!!.getItemCount()
                )
            }
            if (adapter != null) adapter!!.updateItems(multiColors)
            binding.activityBorderAnimationPreview.gradientColors = multiColors.map { hex: String -> Color.parseColor(hex) }.toIntArray()
            
            val overlayView =
                MyAccesibilityService.borderAnimation
            if (overlayView != null) {
                overlayView.gradientColors = multiColors.map { hex: String ->
                    Color.parseColor(
                        hex
                    )
                }.toIntArray()
            }
            // At least one slot is now free, so the add button is shown again.
            binding.addNewColor.visibility = (View.VISIBLE)
            AppSettings.setBorderAnimationMultiColor(
                getApplicationContext(),
                multiColors.joinToString(";")
            )
            updateResetAlpha(binding)
        }
    }

    /**
     * Subtracts one step from the stored speed and clamps it to the seekbar min of 1. Example:
     * stored 1 gives max(0, 1) = 1, and both minus buttons dim.
     */
    private fun decreaseSpeed(binding: NotchBorderAnimationBinding) {
        try {
            val currentProgress =
                NotchPreferences.getBorderAnimationSpeed(getApplicationContext())
            val newProgress =
                max((currentProgress - 1), binding.linearBorderSpeed.getMin())
            binding.linearBorderSpeed.setProgress(newProgress)
            binding.multicolorSeekbarSpeed.setProgress(newProgress)
            NotchPreferences.setBorderAnimationSpeed(getApplicationContext(), newProgress)
            binding.btnMinusBorderAnimationSpeedSingleColor.setAlpha((if (binding.linearBorderSpeed.getMin() == newProgress) 0.5f else 1.0f))
            binding.btnMinusBorderAnimationSpeedMultiColor.setAlpha((if (binding.linearBorderSpeed.getMin() == newProgress) 0.5f else 1.0f))


            binding.btnPlusBorderAnimationSpeedSingleColor.setAlpha((if (binding.linearBorderSpeed.getMax() == newProgress) 0.5f else 1.0f))
            binding.btnPlusBorderAnimationSpeedMultiColor.setAlpha((if (binding.linearBorderSpeed.getMax() == newProgress) 0.5f else 1.0f))
            updateResetAlpha(binding)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Subtracts one from the stored width and clamps it to 0. The change reaches the preview and
     * overlay through the seekbar listener and is persisted here.
     */
    private fun decreaseThickness(binding: NotchBorderAnimationBinding) {
        try {
            val currentThicknessProgress =
                NotchPreferences.getBorderAnimationWidth(getApplicationContext())
            val newProgress =
                max((currentThicknessProgress - 1), binding.linerBorderThickNess.getMin())
            binding.linerBorderThickNess.setProgress(newProgress)
            binding.multicolorSeekbarBorder.setProgress(newProgress)
            NotchPreferences.setBorderAnimationWidth(getApplicationContext(), newProgress)
            binding.btnMinusBorderAnimationWidthMultiColor.setAlpha((if (newProgress == 0) 0.5f else 1.0f))
            binding.btnMinusBorderAnimationWidthSingleColor.setAlpha((if (newProgress == 0) 0.5f else 1.0f))
            binding.btnPlusBorderAnimationWidthSingleColor.setAlpha((if (100 == newProgress) 0.5f else 1.0f))
            binding.btnPlusBorderAnimationWidthMultiColor.setAlpha((if (100 == newProgress) 0.5f else 1.0f))
            updateResetAlpha(binding)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Dims the reset button to half alpha when all four stored values equal the defaults that
     * resetToDefaults writes, and shows it at full alpha otherwise.
     */
    fun updateResetAlpha(binding: NotchBorderAnimationBinding) {
        val singleColor =
            AppSettings.getBorderAnimationSingleColor(getApplicationContext())
        val multiColor =
            AppSettings.getBorderAnimationMultiColor(getApplicationContext())
        val speed = NotchPreferences.getBorderAnimationSpeed(getApplicationContext())
        val width = NotchPreferences.getBorderAnimationWidth(getApplicationContext())
        // The comparison is exact string equality, so a list with the same colors but a different
        // letter case or alpha prefix counts as changed.
        val isDefault = singleColor == "#00000000;#FFFFFF00" && multiColor == "#4285F4;#EA4335;#FBBC04;#34A853;#4285F4" && speed == 4 && width == 10
        binding.btnResetBorderAnimation.setAlpha(if (isDefault) 0.5f else 1.0f)
        binding.btnResetBorderAnimation.setAlpha(if (isDefault) 0.5f else 1.0f)
    }

    /**
     * Writes the default colors, speed and width to preferences, applies them to the overlay if
     * one is running, and then resets the working lists, seekbars, buttons and preview.
     */
    private fun resetToDefaults(binding: NotchBorderAnimationBinding) {
        // The default multi-color list has five entries, which is the cap, so the add button is
        // hidden.
        binding.addNewColor.visibility = (View.GONE)
        val singleColorDefault = "#00000000;#FFFFFF00"
        val multiColorDefault = "#4285F4;#EA4335;#FBBC04;#34A853;#4285F4"
        val speedDefault = 4
        val widthDefault = 10

        // Reset preferences
        NotchPreferences.setBorderAnimationSingleColor(
            getApplicationContext(),
            singleColorDefault
        )
        AppSettings.setBorderAnimationMultiColor(getApplicationContext(), multiColorDefault)
        NotchPreferences.setBorderAnimationSpeed(getApplicationContext(), speedDefault)
        NotchPreferences.setBorderAnimationWidth(getApplicationContext(), widthDefault)

        // Reset service if running
        val overlayView =
            MyAccesibilityService.borderAnimation
        // The overlay values are rebuilt from the just-written preferences and the stored style,
        // in the same way as the listeners compute them.
        if (overlayView != null) {
            val style = NotchPreferences.getBorderAnimationStyle(getApplicationContext())
            overlayView.gradientColors = (if (style == 1) GradientBorderAnimation.parse(
                    AppSettings.getBorderAnimationMultiColor(
                        getApplicationContext()
                    )
                ) else GradientBorderAnimation.parse(
                    AppSettings.getBorderAnimationSingleColor(
                        getApplicationContext()
                    )
                )).map { hex -> Color.parseColor(hex) }.toIntArray()
            
            // With the default width of 10 this gives 0.1 times the _9sdp pixels plus the _1sdp
            // pixels, scaled by 0.65 when folded.
            overlayView.borderWidth = ((NotchPreferences.getBorderAnimationWidth(getApplicationContext()) / (100f)) * getResources().getDimensionPixelSize(
                    dimen._9sdp
                ) + getResources().getDimensionPixelSize(dimen._1sdp)) * (if (NotchManager.isFolded()) 0.65f else 1f)
            
            overlayView.speed = NotchPreferences.getBorderAnimationSpeed(getApplicationContext()).toFloat()
        }

        // Reset progress values
        thicknessProgress = widthDefault
        // The fields are set before the seekbars so that the progress values passed below are the
        // defaults.
        speedProgress = speedDefault
        // Reset color lists
        singleColors.clear()
        // The working lists are rebuilt from the default strings rather than the stored ones.
        singleColors.addAll(GradientBorderAnimation.parse(singleColorDefault))
        multiColors.clear()
        multiColors.addAll(GradientBorderAnimation.parse(multiColorDefault))
        // Update UI
        binding.linearBorderSpeed.setProgress(speedProgress)
        // Moving the bars also fires the listeners, which set the preview and overlay speed and
        // width a second time.
        binding.multicolorSeekbarSpeed.setProgress(speedProgress)
        binding.linerBorderThickNess.setProgress(thicknessProgress)
        binding.multicolorSeekbarBorder.setProgress(thicknessProgress)

        // Reset alpha for all buttons
        binding.btnMinusBorderAnimationSpeedSingleColor.setAlpha(1.0f)
        // The default speed 4 and width 10 are inside both ranges without touching either end, so
        // no button needs dimming.
        binding.btnMinusBorderAnimationSpeedMultiColor.setAlpha(1.0f)
        binding.btnPlusBorderAnimationSpeedSingleColor.setAlpha(1.0f)
        binding.btnPlusBorderAnimationSpeedMultiColor.setAlpha(1.0f)
        binding.btnMinusBorderAnimationWidthSingleColor.setAlpha(1.0f)
        binding.btnMinusBorderAnimationWidthMultiColor.setAlpha(1.0f)
        binding.btnPlusBorderAnimationWidthSingleColor.setAlpha(1.0f)
        binding.btnPlusBorderAnimationWidthMultiColor.setAlpha(1.0f)
        // Passes the five default colors to the adapter; a jump of more than one item also makes
        // updateItems rebind every row.
        if (adapter != null) adapter!!.updateItems(multiColors)
        // Redraws the single-color swatch from index 1 of the default list.
        binding.linearColor.setCardBackgroundColor(Color.parseColor(singleColors.get(1)))
        binding.activityBorderAnimationPreview.gradientColors = (if (NotchPreferences.getBorderAnimationStyle(getApplicationContext()) == 1) multiColors.map { hex: String -> Color.parseColor(hex) } else singleColors.map { hex: String -> Color.parseColor(hex) })
                .toIntArray()
        
        // Recomputes the reset button's alpha from the stored values just written.
        updateResetAlpha(binding)
    }

    /**
     * Each time the screen returns, the thickness state is reloaded, but only while the service's
     * clip layout exists.
     */
    override fun onResume() {
        super.onResume()
        // Sync thickness values on the overlay view's message queue
        val overlayView =
            MyAccesibilityService.clipLayout
        if (overlayView != null) {
            // The sync is posted to the clip layout's message queue instead of running at once.
            overlayView.post(Runnable { syncThicknessState() })
        }
    }

    /**
     * Reloads the pixel range and saved width progress, then moves both thickness bars, which
     * fires the listener so the preview and overlay widths follow.
     */
    private fun syncThicknessState() {
        thicknessRange.set(0, getResources().getDimensionPixelSize(dimen._1sdp))
        thicknessRange.set(1, getResources().getDimensionPixelSize(dimen._9sdp))
        thicknessProgress = NotchPreferences.getBorderAnimationWidth(getApplicationContext())
        // Uses safe calls because binding is read from the field in a posted runnable.
        binding?.linerBorderThickNess?.setProgress(thicknessProgress)
        binding?.multicolorSeekbarBorder?.setProgress(thicknessProgress)
    }

    /**
     * Shows the style 1 swatches horizontally. Tapping a swatch or its remove button calls back
     * into the activity, which edits multiColors and hands the result back through updateItems.
     */
    inner class ColorListAdapter(
        val list: MutableList<String>,
        private val context: Context,
        val onChangeColor: Function1<Int?, kotlin.Unit?>,
        val onRemove: Function1<String?, kotlin.Unit?>
    ) : RecyclerView.Adapter<ColorListAdapter.ColorViewHolder>() {
        /**
         * Inflates one swatch row without attaching it; RecyclerView attaches it.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
            val view =
                LayoutInflater.from(context).inflate(R.layout.item_border_animation_color, parent, false)
            return ColorViewHolder(view)
        }

        /**
         * Replaces the adapter's list with newList and dispatches DiffUtil's minimal insert,
         * remove and move updates.
         */
        fun updateItems(newList: List<String>) {
            val oldSize: Int =
                this.getItemCount()
            // The diff runs before list is changed, so the callbacks compare the adapter's old
            // contents with newList.
            val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize(): Int {
                    return list.size
                }

                override fun getNewListSize(): Int {
                    return newList.size
                }

                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    // Identity and content both use string equality, so a color whose hex text
                    // changes counts as a remove plus an insert.
                    return list.get(oldItemPosition) == newList.get(newItemPosition)
                }

                override fun areContentsTheSame(
                    oldItemPosition: Int,
                    newItemPosition: Int
                ): Boolean {
                    return list.get(oldItemPosition) == newList.get(newItemPosition)
                }
            })
            // The list is replaced before dispatch, so any bind caused by the updates reads the
            // new contents.
            list.clear()
            list.addAll(newList)
            diffResult.dispatchUpdatesTo(this)

            // Rebind every row for small lists or when the size jumps by more than one
            val newSize = newList.size
            // Example: removing a color takes the size from 3 to 2, and the newSize == 2 check
            // rebinds both rows to hide their remove buttons; a reset from 2 to 5 rebinds because
            // the jump is 3.
            if (newSize == 2 || newSize == 3 || abs(newSize - oldSize) > 1) {
                this.notifyItemRangeChanged(0, this.getItemCount())
            }
        }

        override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
            holder.bind(position)
        }

        /**
         * The count comes from the adapter's own copy, not from multiColors.
         */
        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * Binds one swatch and wires its remove and recolor taps.
         */
        inner class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val card: CardView = itemView.findViewById(R.id.rootColor)
            private val removeButton: ImageView = itemView.findViewById(R.id.removeColor)

            /**
             * Colors the card from list[position] and shows the remove button only when more than
             * two colors exist.
             */
            fun bind(position: Int) {
                val adapterPosition: Int =
                    this.getBindingAdapterPosition()
                // Returns early while the holder is not attached to a live adapter position.
                if (adapterPosition == RecyclerView.NO_POSITION) return
                card.setCardBackgroundColor(Color.parseColor(list.get(position)))
                // Hidden at two or fewer items, so the style 1 gradient always keeps at least two
                // colors.
                removeButton.visibility = (if (getItemCount() <= 2) View.GONE else View.VISIBLE)
                removeButton.setOnClickListener(View.OnClickListener { v: View? ->
                    val currentPos: Int =
                        this.getBindingAdapterPosition()
                    if (currentPos == RecyclerView.NO_POSITION) return@OnClickListener

                    // Checked again at click time, because the count may have dropped since this
                    // row was bound.
                    if (getItemCount() <= 2) return@OnClickListener
                    // Reads the color at the click-time position and passes the string value to
                    // onRemove, which looks up that value in multiColors.
                    val item = list.get(currentPos)
                    onRemove.invoke(item)
                    // Notified after onRemove, which has already replaced the list through
                    // updateItems. Rows after the removed one are rebound so their positions
                    // stay current.
                    this@ColorListAdapter.notifyItemRangeChanged(currentPos, getItemCount() - currentPos)
                })
                // Opens the picker for this swatch through onChangeColor, passing the position
                // given to bind.
                card.setOnClickListener(View.OnClickListener { v: View? ->
                    val currentPos = this.getBindingAdapterPosition()
                    if (currentPos == RecyclerView.NO_POSITION) return@OnClickListener
                    onChangeColor.invoke(position)
                })
            }
        }
    }
}
