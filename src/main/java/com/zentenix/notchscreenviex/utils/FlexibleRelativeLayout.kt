/*
 * Sizes views at run time from dimension resource names written in their tags, so layouts can be
 * rescaled when a foldable display changes width. Tag entries are parsed into key/value pairs, and
 * each value is turned into pixels by resolveDimension. That function caches raw pixel sizes in
 * values and shrinks them to 65% while the device reports folded. The results are written into
 * layout params, padding, margins, background corners, text size or card radius.
 * updateForScreenWidth styles the layout itself and its children whenever the display width
 * differs from currentWidth, reloading the notch style first and clearing the cache afterwards.
 */
package com.zentenix.notchscreenviex.utils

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

/**
 * A RelativeLayout that re-applies its own tag and its descendants' tags when the width changes;
 * it has only the (Context, AttributeSet) constructor, so it is built by inflation.
 */
class FlexibleRelativeLayout(
    context: Context,
    attrs: AttributeSet?
) : RelativeLayout(context, attrs) {
    /**
     * Display width in pixels at the last styling pass; it is 0 until onFinishInflate or the first
     * update sets it, and a pass runs only when the live width differs from it.
     */
    var currentWidth = 0
    /**
     * Cache from dimen resource name to raw pixel size before the fold ratio; it is filled lazily
     * and cleared after each width-driven pass, so the next pass reads resources again.
     */
    val values = mutableMapOf<String, Int>()
    /**
     * 1-based notch style read from preferences; it picks the entry in a styledBackgroundCorner
     * list and decides between full and bottom-only rounding.
     */
    var style = 1

    /**
     * Depth-first: styles the view, then every descendant. With smallNotch set, a
     * FlexibleRelativeLayout passed in directly is skipped together with its whole subtree;
     * recursive calls use the default false, so the check applies only at the level where the flag
     * is passed.
     */
    fun applyStyleRecursively(view: View?, smallNotch: Boolean = false) {
        if (view == null) return
        if (smallNotch && view is FlexibleRelativeLayout) return
        applyTagStyles(view)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                applyStyleRecursively(view.getChildAt(i))
            }
        }
    }

    // The view tag holds "key:dimenName" pairs separated by ';'
    fun applyTagStyles(view: View) {
        try {
            // Views without a String tag are left untouched. Example: "width:_100sdp;
            // padding:_8sdp" yields width to _100sdp and padding to _8sdp; an entry with no colon
            // or with more than one colon is dropped, and a repeated key keeps its last value.
            val tag = view.tag as? String ?: return
            val res = context.resources
            val styleMap = tag
                .split(";")
                .mapNotNull { entry ->
                    val parts = entry.split(":")
                    if (parts.size == 2) {
                        parts[0].trim() to parts[1].trim()
                    } else {
                        null
                    }
                }
                .toMap()

            // Null when the view's params carry no margins; then every margin key below is ignored
            // while the size and padding keys still apply.
            val layoutParams = view.layoutParams as? ViewGroup.MarginLayoutParams

            // Keys are applied in this fixed order, not in tag order, so a specific key such as
            // paddingStart overrides its side of padding wherever it appears in the tag. A
            // resolved size of 0 from an unknown name leaves the property unchanged.
            styleMap["width"]?.let { dp ->
                val px = resolveDimension(res, dp)
                if (px > 0)
                    // Writes into the existing params object; if the view has no params, the
                    // exception ends the whole pass through the outer catch and keeps the changes
                    // made so far.
                    view.layoutParams.width = px
            }
            styleMap["height"]?.let { dp ->
                val px = resolveDimension(res, dp)
                if (px > 0) view.layoutParams.height = px
            }

            styleMap["minHeight"]?.let { dp ->
                val px = resolveDimension(res, dp)
                if (px > 0) view.minimumHeight = px
            }
            styleMap["minWidth"]?.let { dp ->
                val px = resolveDimension(res, dp)
                if (px > 0) {
                    // TextView keeps its own minimum width for text layout, separate from
                    // View.minimumWidth, so the TextView setter is used for it.
                    if (view is TextView) {
                        view.minWidth = px
                    } else {
                        view.minimumWidth = px
                    }
                }
            }

            styleMap["padding"]?.let { dp ->
                val px = resolveDimension(res, dp)
                if (px > 0) view.setPadding(px, px, px, px)
            }
            styleMap["paddingStart"]?.let { dp ->
                val px = resolveDimension(res, dp)
                // Relative padding keeps the other three sides as they are now, so sides set by
                // earlier keys in this pass are preserved.
                if (px > 0) view.setPaddingRelative(
                    px,
                    view.paddingTop,
                    view.paddingEnd,
                    view.paddingBottom
                )
            }
            styleMap["paddingEnd"]?.let { dp ->
                val px = resolveDimension(res, dp)
                if (px > 0) view.setPaddingRelative(
                    view.paddingStart,
                    view.paddingTop,
                    px,
                    view.paddingBottom
                )
            }
            styleMap["paddingTop"]?.let { dp ->
                val px = resolveDimension(res, dp)
                if (px > 0) view.setPaddingRelative(
                    view.paddingStart,
                    px,
                    view.paddingEnd,
                    view.paddingBottom
                )
            }
            styleMap["paddingBottom"]?.let { dp ->
                val px = resolveDimension(res, dp)
                if (px > 0) view.setPaddingRelative(
                    view.paddingStart,
                    view.paddingTop,
                    view.paddingEnd,
                    px
                )
            }
            styleMap["paddingHorizontal"]?.let { dp ->
                val px = resolveDimension(res, dp)
                if (px > 0) view.setPaddingRelative(px, view.paddingTop, px, view.paddingBottom)
            }
            styleMap["paddingVertical"]?.let { dp ->
                val px = resolveDimension(res, dp)
                if (px > 0) view.setPaddingRelative(view.paddingStart, px, view.paddingEnd, px)
            }

            // Later margin keys read back the values written here, so margin followed by marginTop
            // changes only the top.
            styleMap["margin"]?.let { dp ->
                resolveDimension(res, dp).takeIf { it > 0 }?.let { px ->
                    layoutParams?.setMargins(px, px, px, px)
                }
            }
            styleMap["marginVertical"]?.let { dp ->
                resolveDimension(res, dp).takeIf { it > 0 }?.let { px ->
                    layoutParams?.setMargins(
                        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0,
                        px,
                        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0,
                        px
                    )
                }
            }
            styleMap["marginHorizontal"]?.let { dp ->
                resolveDimension(res, dp).takeIf { it > 0 }?.let { px ->
                    layoutParams?.setMargins(
                        px,
                        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
                        px,
                        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
                    )
                }
            }

            styleMap["marginStart"]?.let { dp ->
                resolveDimension(res, dp).takeIf { it > 0 }?.let { px ->
                    layoutParams?.marginStart = px
                }
            }
            styleMap["marginEnd"]?.let { dp ->
                resolveDimension(res, dp).takeIf { it > 0 }?.let { px ->
                    layoutParams?.marginEnd = px
                }
            }
            styleMap["marginTop"]?.let { dp ->
                resolveDimension(res, dp).takeIf { it > 0 }?.let { px ->
                    layoutParams?.setMargins(
                        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0,
                        px,
                        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0,
                        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
                    )
                }
            }
            styleMap["marginBottom"]?.let { dp ->
                resolveDimension(res, dp).takeIf { it > 0 }?.let { px ->
                    layoutParams?.setMargins(
                        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0,
                        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
                        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0,
                        px
                    )
                }
            }

            // Sets a uniform radius on a plain GradientDrawable background, or on every
            // GradientDrawable layer of a LayerDrawable; other background types are left as they
            // are.
            styleMap["backgroundCorner"]?.let { dp ->
                resolveDimension(res, dp).takeIf { it > 0 }?.let { corner ->
                    when (val bg = view.background) {
                        is GradientDrawable -> bg.cornerRadius = corner.toFloat()
                        is LayerDrawable -> {
                            for (i in 0 until bg.numberOfLayers) {
                                val layer = bg.getDrawable(i)
                                if (layer is GradientDrawable) {
                                    layer.cornerRadius = corner.toFloat()
                                }
                            }
                        }
                    }
                }
            }

            // "[dimenA,dimenB,...]": the entry is picked by the current notch style
            styleMap["styledBackgroundCorner"]?.let { json ->
                val clean = json.trim('[', ']')
                // Example: "[_20sdp,_30sdp]" with style 2 picks _30sdp. A style beyond the list
                // length throws, and the outer catch then skips every remaining key, including
                // textSize, corner and the final params assignment.
                val list = clean.split(",").map { it.trim() }
                val dp = list[style - 1]
                // Unlike resolveDimension, an unknown name falls back to the library's _26sdp
                // size, and that fallback is cached under the unknown name.
                val cornerPx = values[dp] ?: run {
                    val id = res.getIdentifier(dp, "dimen", context.packageName)
                    val fetched = if (id == 0) res.getDimensionPixelSize(R.dimen._26sdp) else res.getDimensionPixelSize(id)
                    values[dp] = fetched
                    fetched
                }
                // Same folded reduction as resolveDimension: 40 px becomes 26 px while folded.
                val ratio = if (NotchManager.defaultConfig.isFoldableFolded()) 0.65f else 1f
                val scaled = cornerPx * ratio

                // Style 1 rounds every corner, other styles only the bottom ones
                val radii = if (style == 1) {
                    floatArrayOf(scaled, scaled, scaled, scaled, scaled, scaled, scaled, scaled)
                } else {
                    // Radii come as x/y pairs in top-left, top-right, bottom-right, bottom-left
                    // order, so the four leading zeros keep the top corners square.
                    floatArrayOf(
                        0f,
                        0f,
                        0f,
                        0f,
                        scaled,
                        scaled,
                        scaled,
                        scaled
                    )
                }
                if (scaled > 0) {
                    when (val bg = view.background) {
                        is GradientDrawable -> bg.setCornerRadii(radii)
                        is LayerDrawable -> {
                            for (i in 0 until bg.numberOfLayers) {
                                (bg.getDrawable(i) as? GradientDrawable)?.setCornerRadii(radii)
                            }
                        }
                    }
                }
            }

            // The size is set in raw pixels so the resolved dimension is not scaled a second time
            // by the user's font scale.
            if (view is TextView && styleMap["textSize"] != null) {
                styleMap["textSize"]?.let { dp ->
                    val px = resolveDimension(res, dp)
                    if (px > 0) view.setTextSize(TypedValue.COMPLEX_UNIT_PX, px.toFloat())
                }
            }
            if (view is CardView && styleMap["corner"] != null) {
                styleMap["corner"]?.let { dp ->
                    val px = resolveDimension(res, dp)
                    if (px > 0) view.radius = px.toFloat()
                }
            }

            // Assigning the params back lets the parent pick up the new size and margins.
            view.layoutParams = layoutParams
        } catch (e: Exception) {
        }
    }

    /**
     * Returns the pixel size for a dimen resource name, or 0 when the app's package has no such
     * resource; callers treat 0 as "leave unchanged". The raw size is cached, but the fold ratio
     * is applied on every call, so a cached 40 px resolves to 40 unfolded and 26 folded (40 × 0.65
     * = 26.0, truncated).
     */
    fun resolveDimension(res: Resources, name: String): Int {
        val fetched = values[name] ?: run {
            val id = res.getIdentifier(name, "dimen", context.packageName)
            // Returns from the whole function, so unknown names are never cached and are looked up
            // again on each call.
            if (id == 0) return 0
            res.getDimensionPixelSize(id).also { values[name] = it }
        }
        val ratio = if (NotchManager.defaultConfig.isFoldableFolded()) 0.65f else 1f
        return (fetched * ratio).toInt()
    }

    /**
     * Does work only on foldable configurations, and only when the display width has changed, so
     * repeated calls at one width do nothing. With childOnly, only the direct children are styled;
     * otherwise each child subtree is walked, and smallNotch is passed so child
     * FlexibleRelativeLayouts are skipped.
     */
    fun updateForScreenWidth(childOnly: Boolean = false, smallNotch: Boolean = false) {
        try {
            if (NotchManager.defaultConfig.foldable) {
                val width = context.resources.displayMetrics.widthPixels
                if (width != currentWidth) {
                    currentWidth = width
                    // The style has to be refreshed before any tag is applied, because
                    // styledBackgroundCorner indexes its list with it.
                    style = AppPreferences.getInt(context, "keyNotchStyle", 1)
                    applyTagStyles(this)
                    for (i in 0 until childCount) {
                        val child = getChildAt(i)
                        if (childOnly) applyTagStyles(child)
                        else applyStyleRecursively(child, smallNotch)
                    }
                    requestLayout()
                    // Cleared after the pass, so sizes looked up at this width are read again from
                    // resources after the next configuration change.
                    values.clear()
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * A folded foldable styles itself at once, since currentWidth starts at 0 and differs from the
     * live width. Otherwise the configured width becomes the baseline, and later calls restyle
     * only once the display width departs from it.
     */
    public override fun onFinishInflate() {
        super.onFinishInflate()
        if (NotchManager.defaultConfig.foldable && NotchManager.defaultConfig.isFoldableFolded()) {
            updateForScreenWidth()
        } else {
            currentWidth = NotchManager.defaultConfig.width
        }
    }
}
