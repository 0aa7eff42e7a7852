package com.zentenix.notchscreenview.discountscreens

import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity

/**
 * Slideshow container of the deal screens: shows a slide fragment inside itself.
 */
class ViewFlipper @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Puts the slide into this container, replacing the slide shown before.
     */
    fun setViewPager(slide: SampleSlideFragment) {
        val activity = findActivity(context) ?: return
        // The fragment transaction needs a container id; a view from code may have none.
        if (id == View.NO_ID) id = View.generateViewId()
        activity.supportFragmentManager.beginTransaction()
            .replace(id, slide)
            .commitAllowingStateLoss()
    }

    private fun findActivity(context: Context): FragmentActivity? {
        var current: Context? = context
        while (current is ContextWrapper) {
            if (current is FragmentActivity) return current
            current = current.baseContext
        }
        return null
    }
}
