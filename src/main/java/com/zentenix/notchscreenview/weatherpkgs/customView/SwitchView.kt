/*
 * Shows an on or off image inside a FrameLayout and reports the checked state through a single
 * BooleanCallback. The initial state and both image resources come from the SwitchView styleable.
 * A click runs toggle, which flips the state, swaps the image and always notifies the listener.
 * setChecked sets the state directly and notifies only when asked.
 */
package com.zentenix.notchscreenview.weatherpkgs.customView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import com.zentenix.notchscreenview.R
import oh.BooleanCallback

class SwitchView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attr, defStyle) {

    private val switchImage: ImageView
    private var checked: Boolean = true
    /**
     * Holds a single listener; each setOnCheckedChangeListener call replaces the previous one.
     */
    private var onCheckedChangeListener: BooleanCallback? = null
    private var onImageRes = 0
    private var offImageRes = 0


    init {
        LayoutInflater.from(context).inflate(R.layout.custome_switch_view, this, true)
        switchImage = findViewById(R.id.customSwitch)
        val resolveAttributes =
            context.theme.obtainStyledAttributes(attr, R.styleable.SwitchView, 0, 0)
        try {
            // The attribute named enabled seeds the checked state and defaults to true when
            // absent; both image ids default to 0.
            checked = resolveAttributes.getBoolean(R.styleable.SwitchView_enabled, true)
            onImageRes = resolveAttributes.getResourceId(R.styleable.SwitchView_onImage, 0)
            offImageRes = resolveAttributes.getResourceId(R.styleable.SwitchView_offImage, 0)
            if (checked) switchImage.setImageResource(onImageRes) else switchImage.setImageResource(
                offImageRes
            )
        } catch (exception: Exception) {
        } finally {
            resolveAttributes.recycle()
        }

        // Every click goes through toggle, so user taps always reach the listener.
        setOnClickListener { toggle() }
    }

    /**
     * Refreshes the image even when the state is unchanged; withCallBack defaults to false, so
     * programmatic updates stay silent unless requested.
     */
    fun setChecked(checked: Boolean, withCallBack: Boolean = false) {
        this.checked = checked
        if (checked) switchImage.setImageResource(onImageRes) else switchImage.setImageResource(
            offImageRes
        )

        if (withCallBack) onCheckedChangeListener?.invoke(this.checked)
    }

    fun toggle() {
        checked = !checked
        if (checked) switchImage.setImageResource(onImageRes) else switchImage.setImageResource(
            offImageRes
        )

        // The listener receives the state after the flip: a switch that was true passes false.
        onCheckedChangeListener?.invoke(checked)
    }

    fun setOnCheckedChangeListener(listener: BooleanCallback) {
        onCheckedChangeListener = listener
    }
}
