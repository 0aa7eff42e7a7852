package com.zentenix.notchscreenview.discountscreens

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * ViewOutlineProvider that rounds the view's corners with the given radius
 */
class RoundedOutlineProvider(private val cornerRadius: Float) : ViewOutlineProvider() {
    /**
     * Rounds the outline over the view's current size; the outline is only refreshed when the view
     * asks for it again after a resize.
     */
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, cornerRadius)
    }
}

/**
 * ViewOutlineProvider that rounds the view's corners with the given radius
 */
class RoundedClipOutlineProvider(private val cornerRadius: Float) : ViewOutlineProvider() {
    /**
     * Same rounded rectangle as RoundedOutlineProvider; it only clips content when the view has
     * clipping to its outline turned on.
     */
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, cornerRadius)
    }
}
