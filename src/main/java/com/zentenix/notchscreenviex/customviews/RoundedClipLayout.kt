/*
 * Clips its children to a rounded rectangle and can stroke a border around them. The radius comes
 * from the screen size and a stored percentage. `onSizeChanged`, `recalculateCorners`, `setCorner`
 * and `refreshFromDisplay` each interpolate between small and large notch radii. Each spreads the
 * result over four corners with `radiiCalculator` and hands it to `setCornerRadiiVal`, which
 * stores it in `cornerRadiiInput` and refreshes the border flags. `draw` rebuilds the clip and
 * border paths through `updatePaths` only when marked dirty or resized, then clips the normal
 * drawing and strokes the border. While attached, a shared-preference listener reloads the display
 * state when "keyNotchStyle" changes.
 */
package com.zentenix.notchscreenviex.customviews

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.RelativeLayout
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import app.notch2.NotchLayout
import app.recorder.AppPreferences
import kotlin.math.min
import kotlin.math.roundToLong

class RoundedClipLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RelativeLayout(context, attrs, defStyleAttr) {
    private var measured = false
    /**
     * Holds a rotation from 0 to 3. Values 0 and 2 use the vertical extent for sizing, and 1 and 3
     * use the horizontal one.
     */
    private var displayRotation = 0
    private var borderColor = 0
    /**
     * True only inside `onSizeChanged`, which sends `setCornerRadiiVal` into its branch that does
     * not invalidate.
     */
    private var sizeChanging = false
    private var hasCornerRadius = false
    private var hasBorder = false
    private val clipPath = Path()
    private val borderPath = Path()
    private val bounds = RectF()
    private val borderBounds = RectF()
    /**
     * Eight values, an x/y pair per corner in the order top-left, top-right, bottom-right,
     * bottom-left, as `addRoundRect` expects.
     */
    private val clipRadii = FloatArray(8)
    private val borderRadii = FloatArray(8)
    /**
     * Per-corner radii read from XML attributes, in the same four-corner order.
     */
    private val cornerRadii = floatArrayOf(0f, 0f, 0f, 0f)

    var currentWidth = Resources.getSystem().displayMetrics.widthPixels
    private var borderWidth = dpToPx(0f)
    private val borderPaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
        }

    private var screenSize = context.resources.displayMetrics.heightPixels
    /**
     * The input range for the interpolation. On a 2400 px screen, width is 168 and depth is 60.
     */
    private var notchWidth = (screenSize * 0.07).roundToLong()
    private var notchDepth = (screenSize * 0.025).roundToLong()
    /**
     * Index 0 is the upper radius and index 1 the lower one for the percentage mapping. Each is
     * capped by a fixed pixel ceiling.
     */
    private val notchRadiiLarge = mutableListOf(min(110f, sdpToPx(27f)), min(30f, sdpToPx(9f)))
    private val notchRadiiSmall = mutableListOf(min(35f, sdpToPx(10f)), min(14f, sdpToPx(4f)))
    private val cornerRadiiList = mutableListOf(notchRadiiLarge[0], notchRadiiLarge[1])
    private var cornerPercent = 100
    private var notchStyle = true

    private var lastWidth = -1
    private var lastHeight = -1
    private var dirty = true
    private var lastWidthSpec = -1
    private var lastHeightSpec = -1
    var radius = 60f
        private set

    private var cornerRadiiInput: FloatArray = floatArrayOf(0f, 0f, 0f, 0f)

    /**
     * Returns [topLeft, topRight, bottomRight, bottomLeft]. Style true rounds all corners.
     * Otherwise only two corners are rounded, chosen from NotchLayout's mode and rotation; for
     * example _0 or Flexible rounds the two bottom corners. The orientation used comes from
     * `NotchLayout.rotation`.
     */
    private val radiiCalculator: (Float, Boolean, Int) -> FloatArray = { r, style, rot ->
        if (style) {
            floatArrayOf(r, r, r, r)
        } else {
            when (NotchLayout.visibilityMode) {
                NotchLayout.VisibilityMode.Flexible -> floatArrayOf(0f, 0f, r, r)
                else -> when (NotchLayout.rotation) {
                    NotchLayout.Rotation._0 -> floatArrayOf(0f, 0f, r, r)
                    NotchLayout.Rotation._90 -> floatArrayOf(0f, r, r, 0f)
                    NotchLayout.Rotation._180 -> floatArrayOf(r, r, 0f, 0f)
                    NotchLayout.Rotation._270 -> floatArrayOf(r, 0f, 0f, r)
                }
            }
        }
    }

    private fun setCornerRadiiVal(value: FloatArray) {
        // Only a real change outside a size change marks the paths dirty and invalidates. During a
        // size change, `updatePaths` rebuilds anyway because the width and height differ from the
        // last ones.
        if (!sizeChanging && !value.contentEquals(cornerRadiiInput)) {
            // Copies exactly four values, so `value` must hold at least four.
            System.arraycopy(value, 0, cornerRadiiInput, 0, 4)
            markDirty()
            updateBorder()
            invalidate()
        } else {
            System.arraycopy(value, 0, cornerRadiiInput, 0, 4)
            updateBorder()
        }
    }

    private fun handlePreferenceChanged(preferences: SharedPreferences, key: String?) {
        when (key) {
            "keyNotchStyle" -> {
                // -1 means the key is missing; any stored value triggers a refresh.
                if (preferences.getInt(key, -1) != -1) {
                    refreshFromDisplay()
                }
                invalidate()
            }
        }
    }

    private val preferences: SharedPreferences?
    private val preferenceListener =
        SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
            handlePreferenceChanged(prefs, key)
        }

    init {
        setWillNotDraw(false)
        // The style counts as all-corners only when the stored value is 1, which is also the
        // default.
        notchStyle = AppPreferences.getInt(
            context,
            "keyNotchStyle",
            1,
        ) == 1
        cornerPercent = AppPreferences.getInt(
            context,
            "notchRadius",
            100,
        )
        if (attrs != null) {
            readAttributes(attrs)
        }
        updateBorder()
        preferences = NotchPreferences(context).openMultiProcessPrefs("mySmartPreference")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        preferences?.registerOnSharedPreferenceChangeListener(preferenceListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        preferences?.unregisterOnSharedPreferenceChangeListener(preferenceListener)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        lastWidthSpec = widthMeasureSpec
        lastHeightSpec = heightMeasureSpec
        measured = true
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Example on a 2400 px screen: h = 114 lies halfway between depth 60 and width 168, giving
        // radii halfway between small and large. `mapRange` does not clamp, so sizes outside that
        // range extrapolate.
        val distance = if (displayRotation == 0 || displayRotation == 2) h else w
        cornerRadiiList[0] = mapRange(
            distance.toFloat(),
            notchDepth.toFloat(),
            notchWidth.toFloat(),
            notchRadiiSmall[0],
            notchRadiiLarge[0],
        )
        cornerRadiiList[1] = mapRange(
            distance.toFloat(),
            notchDepth.toFloat(),
            notchWidth.toFloat(),
            notchRadiiSmall[1],
            notchRadiiLarge[1],
        )
        // Percentage 0 gives the lower radius, index 1, and 100 gives the upper one, index 0.
        radius = mapRange(
            cornerPercent.toFloat(), 0f, 100f, cornerRadiiList[1], cornerRadiiList[0],
        )
        sizeChanging = true
        cornerRadii.let {
            setCornerRadiiVal(radiiCalculator(radius, notchStyle, displayRotation))
        }
        sizeChanging = false
        // An actual resize forces a path rebuild on the next draw.
        if (w != oldw || h != oldh) {
            markDirty()
            measured = false
        }
    }

    override fun draw(canvas: Canvas) {
        // With no rounding and no border, no path work is done.
        if (!hasCornerRadius && !hasBorder) {
            super.draw(canvas)
            return
        }
        updatePaths()
        if (hasCornerRadius) {
            // Restoring in finally keeps the clip from reaching the border stroke or the parent's
            // drawing, even if a child throws.
            val state = canvas.save()
            try {
                canvas.clipPath(clipPath)
                super.draw(canvas)
            } finally {
                canvas.restoreToCount(state)
            }
        } else {
            super.draw(canvas)
        }
        if (hasBorder) {
            if (hasCornerRadius) {
                // Drawn after the restore, so the border lies outside the clip and over the
                // content.
                canvas.drawPath(borderPath, borderPaint)
            } else {
                canvas.drawRect(borderBounds, borderPaint)
            }
        }
    }

    /**
     * Like `onSizeChanged`, but it re-reads the sdp dimensions and always uses the view height. It
     * stores the radius under "notchCorner". Any exception leaves the fields partly updated and is
     * swallowed.
     */
    fun recalculateCorners() {
        try {
            val w = if (displayRotation == 0 || displayRotation == 2) {
                context.resources.displayMetrics.heightPixels
            } else {
                context.resources.displayMetrics.widthPixels
            }
            screenSize = w
            notchWidth = (screenSize * 0.07).roundToLong()
            notchDepth = (screenSize * 0.025).roundToLong()
            notchRadiiLarge[0] = min(110f, sdpToPx(27f))
            notchRadiiLarge[1] = min(30f, sdpToPx(9f))
            notchRadiiSmall[0] = min(35f, sdpToPx(10f))
            notchRadiiSmall[1] = min(14f, sdpToPx(4f))
            cornerRadiiList[0] = mapRange(
                height.toFloat(),
                notchDepth.toFloat(),
                notchWidth.toFloat(),
                notchRadiiSmall[0],
                notchRadiiLarge[0],
            )
            cornerRadiiList[1] = mapRange(
                height.toFloat(),
                notchDepth.toFloat(),
                notchWidth.toFloat(),
                notchRadiiSmall[1],
                notchRadiiLarge[1],
            )
            radius = mapRange(
                cornerPercent.toFloat(),
                0f,
                100f,
                cornerRadiiList[1],
                cornerRadiiList[0],
            )
            cornerRadii.let {
                setCornerRadiiVal(radiiCalculator(radius, notchStyle, displayRotation))
            }
            AppPreferences.saveFloat(context, "notchCorner", radius)
        } catch (_: Exception) {
        }
    }

    fun mapRange(value: Float, inputStart: Float, inputEnd: Float, outputStart: Float, outputEnd: Float): Float {
        // Linear map with no clamping. For example, mapRange(50, 0, 100, 10, 30) = 20.
        return (value - inputStart) / (inputEnd - inputStart) * (outputEnd - outputStart) + outputStart
    }

    /**
     * `rad` is not clamped to 0..100, and it reuses the radii bounds from the last size change or
     * recalculation.
     */
    fun setCorner(rad: Int) {
        cornerPercent = rad
        radius = mapRange(
            rad.toFloat(),
            0f,
            100f,
            cornerRadiiList[1],
            cornerRadiiList[0],
        )
        cornerRadii.let {
            setCornerRadiiVal(radiiCalculator(radius, notchStyle, displayRotation))
        }
    }

    private fun dpToPx(dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.resources.displayMetrics,
        )
    }

    fun setBorderWidth(widthDp: Float) {
        // Converted from dp and floored at 0. An unchanged pixel width returns early with no
        // redraw.
        val px = dpToPx(widthDp).coerceAtLeast(0f)
        if (borderWidth == px) return
        borderWidth = px
        updateBorder()
        markDirty()
        requestLayout()
        invalidate()
    }

    fun setBorderColor(color: Int) {
        if (borderColor == color) return
        borderColor = color
        updateBorder()
        markDirty()
        // A border with zero width or zero color draws nothing, so no redraw is needed.
        if (hasBorder) invalidate()
    }

    fun refreshFromDisplay() {
        // Falls back to ROTATION_0 when the service has no window manager.
        displayRotation = MyAccesibilityService.windowManager?.defaultDisplay?.rotation
            ?: android.view.Surface.ROTATION_0
        screenSize = if (displayRotation == 0 || displayRotation == 2) {
            context.resources.displayMetrics.heightPixels
        } else {
            context.resources.displayMetrics.widthPixels
        }
        notchWidth = (screenSize * 0.07).roundToLong()
        notchDepth = (screenSize * 0.025).roundToLong()
        notchStyle = AppPreferences.getInt(
            context,
            "keyNotchStyle",
            1,
        ) == 1
        cornerPercent = AppPreferences.getInt(
            context,
            "notchRadius",
            100,
        )
        // Uses the `cornerRadiiList` bounds from the last computation. The new notch sizes take
        // effect only on the next size change or `recalculateCorners`.
        radius = mapRange(
            cornerPercent.toFloat(),
            0f,
            100f,
            cornerRadiiList[1],
            cornerRadiiList[0],
        )
        // Ensures a changed value takes the dirty-and-invalidate path.
        sizeChanging = false
        cornerRadii.let {
            setCornerRadiiVal(radiiCalculator(radius, notchStyle, displayRotation))
        }
    }

    private fun sdpToPx(sdpValue: Float): Float {
        return try {
            // Looks up a dimen named "_" plus the integer part plus "sdp", so 27f becomes
            // "_27sdp". A zero id, meaning not found, or an error falls back to plain dp.
            val resourceId = context.resources.getIdentifier(
                "_${sdpValue.toInt()}sdp",
                "dimen",
                context.packageName,
            )
            if (resourceId != 0) {
                context.resources.getDimension(resourceId)
            } else {
                dpToPx(sdpValue)
            }
        } catch (_: Exception) {
            dpToPx(sdpValue)
        }
    }

    private fun readAttributes(attrs: AttributeSet) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.RoundedClipLayout, 0, 0)
        try {
            // Each corner falls back to the shared `cornerRadius` attribute. Errors are swallowed,
            // and the array is recycled in every case.
            val all = a.getDimension(R.styleable.RoundedClipLayout_cornerRadius, 0f)
            cornerRadii[0] = a.getDimension(R.styleable.RoundedClipLayout_topLeftRadius, all)
            cornerRadii[1] = a.getDimension(R.styleable.RoundedClipLayout_topRightRadius, all)
            cornerRadii[2] = a.getDimension(R.styleable.RoundedClipLayout_bottomRightRadius, all)
            cornerRadii[3] = a.getDimension(R.styleable.RoundedClipLayout_bottomLeftRadius, all)
            borderWidth = a.getDimension(R.styleable.RoundedClipLayout_borderWidth, 0f)
            borderColor = a.getColor(R.styleable.RoundedClipLayout_borderColor, 0)
            // Passes a copy so `cornerRadii` and `cornerRadiiInput` stay separate arrays.
            setCornerRadiiVal(cornerRadii.copyOf())
        } catch (_: Exception) {
        } finally {
            a.recycle()
        }
    }

    private fun markDirty() {
        dirty = true
    }

    /**
     * Rebuilds only when dirty or resized. Radii are capped at half the shorter side so opposite
     * corners cannot overlap. Example: a 100×40 view with radius 30 clips at 20. With a 4 px
     * border, the border rect is 2..98 × 2..38, so the border radius is capped at 18.
     */
    private fun updatePaths() {
        val w = width
        val h = height
        if (w <= 0 || h <= 0) {
            clipPath.reset()
            borderPath.reset()
            return
        }
        if (!dirty && w == lastWidth && h == lastHeight) {
            return
        }
        if (hasBorder) {
            // Inset by half the stroke so the centred border stays inside the view.
            val inset = borderWidth * 0.5f
            borderBounds.set(inset, inset, w - inset, h - inset)
            bounds.set(0f, 0f, w.toFloat(), h.toFloat())
            val maxBorderRadius = min(borderBounds.width(), borderBounds.height()) * 0.5f
            val maxClipRadius = min(bounds.width(), bounds.height()) * 0.5f
            var i = 0
            while (i < 4) {
                val br = cornerRadiiInput[i].coerceAtMost(maxBorderRadius)
                borderRadii[i * 2] = br
                borderRadii[i * 2 + 1] = br
                i++
            }
            i = 0
            while (i < 4) {
                val cr = cornerRadiiInput[i].coerceAtMost(maxClipRadius)
                clipRadii[i * 2] = cr
                clipRadii[i * 2 + 1] = cr
                i++
            }
            borderPath.reset()
            borderPath.addRoundRect(borderBounds, borderRadii, Path.Direction.CW)
        } else {
            bounds.set(0f, 0f, w.toFloat(), h.toFloat())
            val maxClipRadius = min(w, h) * 0.5f
            var i = 0
            while (i < 4) {
                val cr = cornerRadiiInput[i].coerceAtMost(maxClipRadius)
                clipRadii[i * 2] = cr
                clipRadii[i * 2 + 1] = cr
                i++
            }
            borderPath.reset()
        }
        clipPath.reset()
        clipPath.addRoundRect(bounds, clipRadii, Path.Direction.CW)
        lastWidth = w
        lastHeight = h
        dirty = false
    }

    private fun updateBorder() {
        hasCornerRadius = cornerRadiiInput.any { it > 0f }
        // Color 0 is fully transparent, so a border also needs a non-zero color.
        hasBorder = borderWidth > 0f && borderColor != 0
        if (hasBorder) {
            borderPaint.color = borderColor
            borderPaint.strokeWidth = borderWidth
        }
    }
}
