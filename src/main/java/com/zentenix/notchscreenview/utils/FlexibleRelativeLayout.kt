/*
 * Restyles views at runtime from size rules stored in their tags, so a layout can scale its
 * dimensions to the screen width and to the notch style. applyStyles parses one view's tag into
 * key and dimen-name pairs and turns each name into pixels through resolveDimension.
 * resolveDimension caches raw pixel sizes in values and scales them by 0.65 when
 * NotchManager.Animator.isSmall() is true. applyToViewTree walks a subtree and calls applyStyles
 * on each view. updateForScreenWidth runs a full pass only when the display width changes, reading
 * the notch style first and clearing the cache afterward, and onFinishInflate either runs that
 * pass at once or records the starting width.
 */
package com.zentenix.notchscreenview.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.intuit.sdp.R
import app.recorder.AppPreferences
import app.notch2.NotchManager

class FlexibleRelativeLayout(
    context: Context,
    attrs: AttributeSet?
) : RelativeLayout(context, attrs) {

    /**
     * Display width in pixels from the last styling pass or from onFinishInflate.
     * updateForScreenWidth compares against it, so an unchanged width skips the whole restyle.
     */
    var currentWidth = 0
    /**
     * Cache from dimen name to its unscaled pixel size, filled by resolveDimension and by the
     * styled corner lookup. It is cleared at the end of each updateForScreenWidth pass, so a size
     * read once in a pass is reused for every view in that pass.
     */
    val values = mutableMapOf<String, Int>()
    /**
     * One-based notch style read from the keyNotchStyle preference. It picks the entry of a
     * styledBackgroundCorner list and decides whether all four corners or only the bottom two are
     * rounded.
     */
    var style = 1


    /**
     * Applies the styles written in the view's tag ("key:dimenName" pairs separated by ';')
     */
    fun applyStyles(view: View) {
        // An exception in parsing or applying stops the remaining keys for this view and is
        // swallowed, so a bad tag leaves the view partly styled instead of crashing.
        try {
            (view.tag as? String)?.let { tag ->
                val resources = context.resources

                // Parse styles from the tag
                val styles = tag.split(";").mapNotNull { part ->
                    val sub = part.split(":")
                    // Each part must split into exactly two pieces on ':'. A part with no colon or
                    // with extra colons is dropped, and for a repeated key toMap keeps the last
                    // one. Example: "width:_100sdp; padding:_8sdp" gives width->_100sdp and
                    // padding->_8sdp.
                    if (sub.size == 2) sub[0]
                        .trim() to sub[1].trim() else null
                }.toMap()

                // This is null when the view's params do not carry margins. The margin keys below
                // then have no effect, while width and height still write to view.layoutParams
                // directly.
                val layoutParams = view.layoutParams as? MarginLayoutParams

                // Width
                styles["width"]?.let { dimenKey ->
                    val px = resolveDimension(resources, dimenKey)
                    // Keys are applied in this fixed code order, not in tag order. A zero result,
                    // from an unknown name or a zero-sized dimen, leaves the current value
                    // unchanged. Example: _100sdp at 200 px becomes 130 px when the notch is
                    // small.
                    if (px > 0) view.layoutParams.width = px
                }

                // Height
                styles["height"]?.let { dimenKey ->
                    val px = resolveDimension(resources, dimenKey)
                    if (px > 0) view.layoutParams.height = px
                }


                styles["minHeight"]?.let { dimenKey ->
                    val px = resolveDimension(resources, dimenKey)
                    if (px > 0) view.minimumHeight = px
                }

                styles["minWidth"]?.let { dimenKey ->
                    val px = resolveDimension(resources, dimenKey)
                    if (px > 0) {
                        // TextView keeps its own minimum width through setMinWidth, separate from
                        // View.minimumWidth, so text views need that setter for the limit to take
                        // effect.
                        when (view) {
                            is TextView -> view.minWidth = px
                            else -> view.minimumWidth = px
                        }
                    }
                }

                styles["padding"]?.let { dimenKey ->
                    val px = resolveDimension(resources, dimenKey)
                    // This runs before the side-specific padding keys. A tag with both padding and
                    // paddingTop therefore ends with the shared value on three sides and the
                    // paddingTop value on top.
                    if (px > 0) view.setPadding(px, px, px, px)
                }

                // PaddingStart
                styles["paddingStart"]?.let { dimenKey ->

                    val px = resolveDimension(resources, dimenKey)
                    // Each single-side key rewrites only its own side and reads the other sides
                    // back from the view, so it keeps what earlier keys set.
                    if (px > 0) view.setPaddingRelative(
                        px,
                        view.paddingTop,
                        view.paddingEnd,
                        view.paddingBottom
                    )
                }

                // PaddingEnd
                styles["paddingEnd"]?.let { dimenKey ->
                    val px = resolveDimension(resources, dimenKey)
                    if (px > 0) view.setPaddingRelative(
                        view.paddingStart,
                        view.paddingTop,
                        px,
                        view.paddingBottom
                    )

                }

                // PaddingTop
                styles["paddingTop"]?.let { dimenKey ->
                    val px = resolveDimension(resources, dimenKey)
                    if (px > 0) view.setPaddingRelative(
                        view.paddingStart,
                        px,
                        view.paddingEnd,
                        view.paddingBottom
                    )

                }

                // PaddingBottom
                styles["paddingBottom"]?.let { dimenKey ->
                    val px = resolveDimension(resources, dimenKey)
                    if (px > 0) view.setPaddingRelative(
                        view.paddingStart,
                        view.paddingTop,
                        view.paddingEnd,
                        px
                    )

                }

                // Horizontal Padding
                styles["paddingHorizontal"]?.let { dimenKey ->
                    val px = resolveDimension(resources, dimenKey)
                    // Horizontal and vertical padding are applied after the single-side keys, so
                    // they override paddingStart/End or paddingTop/Bottom from the same tag.
                    if (px > 0) view.setPaddingRelative(
                        px,
                        view.paddingTop,
                        px,
                        view.paddingBottom
                    )

                }

                // Vertical Padding
                styles["paddingVertical"]?.let { dimenKey ->
                    val px = resolveDimension(resources, dimenKey)
                    if (px > 0) view.setPaddingRelative(
                        view.paddingStart,
                        px,
                        view.paddingEnd,
                        px
                    )

                }

                // Spaces
                styles["margin"]?.let { dimenKey ->
                    val px = resolveDimension(resources, dimenKey)
                    // This and the other margin keys change the same params object that
                    // view.layoutParams is set to again at the end of this method.
                    if (px > 0) layoutParams?.setMargins(px, px, px, px)
                }

                // Spaces
                styles["marginVertical"]?.let { dimenKey ->
                    val px = resolveDimension(resources, dimenKey)
                    // Keeps the current start and end margins, passed positionally as left and
                    // right, and replaces top and bottom.
                    if (px > 0) layoutParams?.apply {
                        setMargins(
                            (view.layoutParams as? MarginLayoutParams)?.marginStart ?: 0,
                            px,
                            (view.layoutParams as? MarginLayoutParams)?.marginEnd ?: 0,
                            px
                        )
                    }
                }

                // Spaces
                styles["marginHorizontal"]?.let { dimenKey ->
                    val px = resolveDimension(resources, dimenKey)
                    if (px > 0) layoutParams?.apply {
                        setMargins(
                            px,
                            (view.layoutParams as? MarginLayoutParams)?.topMargin ?: 0,
                            px,
                            (view.layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0
                        )
                    }
                }

                // Spaces
                styles["marginStart"]?.let { dimenKey ->
                    val px = resolveDimension(resources, dimenKey)
                    // Start and end margins are applied after the combined margin keys, so they
                    // win over the horizontal part of margin or marginHorizontal.
                    if (px > 0) layoutParams?.apply {
                        setMarginStart(px)
                    }
                }

                // Spaces
                styles["marginEnd"]?.let { dimenKey ->
                    val px = resolveDimension(resources, dimenKey)
                    if (px > 0) layoutParams?.apply {
                        setMarginEnd(px)
                    }
                }

                // Spaces
                styles["marginTop"]?.let { dimenKey ->
                    val px = resolveDimension(resources, dimenKey)
                    if (px > 0) layoutParams?.apply {
                        setMargins(
                            (view.layoutParams as? MarginLayoutParams)?.marginStart ?: 0,
                            px,
                            (view.layoutParams as? MarginLayoutParams)?.marginEnd ?: 0,
                            (view.layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0
                        )
                    }
                }

                // Spaces
                styles["marginBottom"]?.let { dimenKey ->
                    val px = resolveDimension(resources, dimenKey)
                    if (px > 0) layoutParams?.apply {
                        setMargins(
                            (view.layoutParams as? MarginLayoutParams)?.marginStart ?: 0,
                            (view.layoutParams as? MarginLayoutParams)?.topMargin ?: 0,
                            (view.layoutParams as? MarginLayoutParams)?.marginEnd ?: 0,
                            px
                        )
                    }
                }

                // Background cornerRadius
                styles["backgroundCorner"]?.let { dimenKey ->
                    val radius = resolveDimension(resources, dimenKey).toFloat()
                    // Only GradientDrawable backgrounds take the radius, whether used alone or as
                    // layers of a LayerDrawable. Other background types and other layers are left
                    // as they are.
                    if (radius > 0) {
                        view.background?.let { bg ->
                            when (bg) {
                                is GradientDrawable -> bg.cornerRadius = radius
                                is LayerDrawable -> {
                                    for (i in 0 until bg.numberOfLayers) {
                                        (bg.getDrawable(i) as? GradientDrawable)
                                            ?.cornerRadius = radius
                                    }
                                }
                            }
                        }
                    }
                }

                // Background corners depending on the current notch style
                styles["styledBackgroundCorner"]?.let { dimenKey ->
                    // value like "[_50sdp,_30sdp,_20sdp,_10sdp]" -> nth style picks the (n-1)th item
                    val dimenIndexedKey =
                        dimenKey.trim('[', ']').split(",")
                            .get(style - 1)

                    // Example: with style 2 and "[_50sdp,_30sdp,_20sdp]" the name is _30sdp.
                    // Pieces are not trimmed, so spaces after commas stay in the name. A style
                    // beyond the list length throws, and the outer catch ends styling for this
                    // view.
                    val raw = values.getOrElse(dimenIndexedKey) {
                        val id = resources.getIdentifier(
                            dimenIndexedKey,
                            "dimen",
                            context.packageName
                        )
                        // An unknown name falls back to the pixel size of the _26sdp dimen.
                        val px = if (id == 0) resources.getDimensionPixelSize(R.dimen._26sdp)
                        else resources.getDimensionPixelSize(id)
                        // Caches the unscaled size, including the _26sdp fallback, under the
                        // requested name, so later views in the same pass skip the resource
                        // lookup.
                        px.also { values[dimenIndexedKey] = it }
                    }
                    // Scaling is applied after the cache read, so the cache holds raw sizes
                    // whichever notch size is active when it is read.
                    val px = raw * (if (NotchManager.Animator.isSmall()) 0.65f else 1f)
                    // Style 1 rounds all corners, other styles only the bottom ones
                    val radii = if (style == 1)
                        // cornerRadii takes eight values, an x and a y radius for top-left,
                        // top-right, bottom-right and bottom-left. Zeroing the first four squares
                        // the top corners.
                        floatArrayOf(px, px, px, px, px, px, px, px)
                    else
                        arrayOf(0f, 0f, 0f, 0f, px, px, px, px).toFloatArray()

                    if (px > 0) {
                        view.background?.let { bg ->
                            when (bg) {
                                is GradientDrawable -> bg.cornerRadii = radii
                                is LayerDrawable -> {
                                    for (i in 0 until bg.numberOfLayers) {
                                        (bg.getDrawable(i) as? GradientDrawable)
                                            ?.cornerRadii = radii
                                    }
                                }
                            }
                        }
                    }

                }


                // TextSize
                if (view is TextView && styles["textSize"] != null) styles["textSize"]?.let { dimenKey ->
                    val px = resolveDimension(resources, dimenKey)
                    // The size is set in raw pixels because resolveDimension already returns
                    // pixels, so no further density or font scaling is applied.
                    if (px > 0) view.setTextSize(TypedValue.COMPLEX_UNIT_PX, px.toFloat())
                }

                // CardView corner
                if (view is CardView && styles["corner"] != null) styles["corner"]?.let { dimenKey ->
                    val px = resolveDimension(resources, dimenKey)
                    // CardView.radius takes pixels as a float.
                    if (px > 0) view.radius = px.toFloat()
                }
                // Setting the params again makes the view request a new layout with the width,
                // height and margin changes made above.
                view.layoutParams = layoutParams
            }
        } catch (e: Exception) {

        }
    }

/**
 * Styles view and then each descendant, depth-first. With smallNotch set, any nested
 * FlexibleRelativeLayout and its whole subtree are skipped, leaving them to their own styling
 * pass.
 */
fun applyToViewTree(view: View?, smallNotch: Boolean = false) {
    if (view == null) return
    if (smallNotch && view is FlexibleRelativeLayout) return

    applyStyles(view)
   // Children are visited with the same smallNotch flag, so the skip works at every level.
   if (view is ViewGroup) repeat(view.childCount) { applyToViewTree(view.getChildAt(it), smallNotch) }
}

    /**
     * Returns the pixel size of a dimen resource by name, scaled by 0.65 for a small notch and
     * truncated to Int. A cached raw size is reused. An unknown name returns 0 straight out of the
     * lambda, unscaled and not cached, which callers read as leave unchanged. Example: a cached 40
     * px gives 26 when small and 40 otherwise.
     */
    fun resolveDimension(res: Resources, name: String): Int {
        return values.getOrElse(name) {
            val id = res.getIdentifier(name, "dimen", context.packageName)
            if (id == 0) return 0
            res.getDimensionPixelSize(id).also { values[name] = it }
        }.let {
            it * (if (NotchManager.Animator.isSmall()) 0.65f else 1f)
        }.toInt()
    }

    /**
     * Restyles this layout and its children only in screen-width mode and only when the width
     * differs from currentWidth. currentWidth is stored before styling, so a pass that throws
     * midway is not retried for the same width. childOnly limits the pass to direct children, and
     * smallNotch is passed on to applyToViewTree.
     */
    fun updateForScreenWidth(childOnly: Boolean = false, smallNotch: Boolean = false) {
        try {
            if (!NotchManager.Animator.isForScreenWidth()) return
            val newWidth = context.resources.displayMetrics.widthPixels
            if (newWidth == currentWidth) return
            currentWidth = newWidth
            // The style is read before any applyStyles call because styledBackgroundCorner uses it
            // to pick its list entry.
            style = AppPreferences.instance.getInt(
                context,
                "keyNotchStyle",
                1
            )
            applyStyles(this)
            repeat(childCount) {
                // childOnly styles just the direct children, otherwise their whole subtrees
                if (childOnly) {
                    applyStyles(getChildAt(it))
                    return@repeat
                }

                applyToViewTree(getChildAt(it), smallNotch)
            }
            // Layout is requested once after all params changes. The cache is then emptied so the
            // next pass reads dimens afresh.
            requestLayout()
            values.clear()
        } catch (e: Exception) {
        }
    }

    public override fun onFinishInflate() {
        super.onFinishInflate()
        // In screen-width mode with a small notch, the first pass runs right after inflation,
        // because currentWidth still holds 0. Otherwise the width from
        // NotchManager.Animator.getScreenWidthPX() becomes the baseline, so a later
        // updateForScreenWidth restyles only after that width changes.
        if (NotchManager.Animator.isForScreenWidth() && NotchManager.Animator.isSmall()) updateForScreenWidth()
        else currentWidth = NotchManager.Animator.getScreenWidthPX()

    }


}
