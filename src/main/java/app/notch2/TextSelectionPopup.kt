/*
 * Builds a row of four text actions inside a popup window that does not take focus, and places
 * that row just above a given view. attach must run first. Until it does, every view field is
 * null, so the visibility setters do nothing and show returns without showing anything. Each call
 * to show binds fresh click handlers, so only the callbacks passed to the latest show can run. The
 * same popup and views are reused for every show.
 */
package app.notch2

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

/**
 * Copy / cut / paste / select-all bar shown above a text field of the island. attach builds it
 * once; the set*Visible calls choose the actions before each show.
 */
class TextSelectionPopup {
    /**
     * Null until attach runs; show and dismiss check it and do nothing while it is missing.
     */
    private var popup: PopupWindow? = null
    private var container: LinearLayout? = null
    private var copyView: TextView? = null
    private var cutView: TextView? = null
    private var pasteView: TextView? = null
    private var selectAllView: TextView? = null

    fun attach(context: Context): TextSelectionPopup {
        val density = context.resources.displayMetrics.density
        // The padding is 10 dp converted to pixels. At density 2.75 that gives 27 px on the sides
        // and 13 px on the top and bottom, since pad / 2 uses integer division.
        val pad = (10 * density).toInt()
        // Each action takes its label from the platform's own string resources, so the labels
        // follow the device language.
        fun action(labelRes: Int) = TextView(context).apply {
            setText(labelRes)
            setTextColor(Color.WHITE)
            textSize = 13f
            setPadding(pad, pad / 2, pad, pad / 2)
        }
        copyView = action(android.R.string.copy)
        cutView = action(android.R.string.cut)
        pasteView = action(android.R.string.paste)
        selectAllView = action(android.R.string.selectAll)
        container = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#333333"))
                cornerRadius = 8 * density
            }
            addView(copyView)
            addView(cutView)
            addView(pasteView)
            addView(selectAllView)
        }
        // The false focusable argument keeps the popup from taking focus away from the text field
        // it serves.
        popup = PopupWindow(
            container,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            false
        ).apply {
            // Outside touches are reported to the popup, so a tap elsewhere can close the bar.
            isOutsideTouchable = true
            elevation = 4 * density
        }
        return this
    }

    /**
     * Each setter returns this so calls chain. GONE removes the action's space, so the bar shrinks
     * instead of leaving a gap.
     */
    fun setCopyVisible(visible: Boolean): TextSelectionPopup = apply { copyView?.visibility = if (visible) View.VISIBLE else View.GONE }
    fun setCutVisible(visible: Boolean): TextSelectionPopup = apply { cutView?.visibility = if (visible) View.VISIBLE else View.GONE }
    fun setPasteVisible(visible: Boolean): TextSelectionPopup = apply { pasteView?.visibility = if (visible) View.VISIBLE else View.GONE }
    fun setSelectAllVisible(visible: Boolean): TextSelectionPopup = apply { selectAllView?.visibility = if (visible) View.VISIBLE else View.GONE }

    /** Shows the bar above [anchor]; each action runs its callback and closes the bar. */
    fun show(
        anchor: View,
        onCopy: () -> Unit,
        onPaste: () -> Unit,
        onSelectAll: () -> Unit,
        onCut: () -> Unit
    ) {
        val window = popup ?: return
        val content = container ?: return
        copyView?.setOnClickListener { window.dismiss(); onCopy() }
        pasteView?.setOnClickListener { window.dismiss(); onPaste() }
        selectAllView?.setOnClickListener { window.dismiss(); onSelectAll() }
        cutView?.setOnClickListener { window.dismiss(); onCut() }
        // A bar that is already showing is closed first, so it reopens at the new anchor's
        // position.
        if (window.isShowing) window.dismiss()
        // Measuring with UNSPECIFIED gives the bar's natural height before it is on screen, which
        // is needed to place it above the anchor.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        // The bar's top goes one bar height above the anchor's top, clamped at 0. An anchor at y
        // 40 with a 100 px bar puts the bar at 0 instead of -60, so the bar then overlaps the
        // anchor.
        val y = (location[1] - content.measuredHeight).coerceAtLeast(0)
        // NO_GRAVITY makes x and y absolute screen coordinates, so the bar's left edge lines up
        // with the anchor's left edge.
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], y)
    }

    /**
     * Does nothing before attach or while the bar is hidden.
     */
    fun dismiss() {
        popup?.dismiss()
    }
}
