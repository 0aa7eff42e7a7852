/*
 * Shows an on/off switch as a single image inside a FrameLayout, swapping between two drawables
 * given as XML attributes whenever the state changes. Clicks call toggle, which flips the state
 * and always notifies the one registered listener, while setChecked lets code set the state
 * silently unless withCallBack is true.
 */
package com.zentenix.notchscreenviex.weatherpkgs.customView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import com.zentenix.notchscreenviex.R

class SwitchView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(context, attr, defStyle) {
    /**
     * Starts true; init then overwrites it from the enabled attribute, which also defaults to
     * true.
     */
    private var checked: Boolean = true
    private var listener: ((Boolean) -> Unit)? = null
    /**
     * Resource ids default to 0 when the onImage or offImage attribute is absent.
     */
    private var onImageRes: Int = 0
    private var offImageRes: Int = 0

    private val switchImage: ImageView

    init {
        LayoutInflater.from(context).inflate(R.layout.custome_switch_view, this, true)
        switchImage = findViewById(R.id.customSwitch)

        // Read attributes through the theme
        val styled = context.theme.obtainStyledAttributes(attr, R.styleable.SwitchView, 0, 0)
        try {
            // fallback default true if attr missing
            checked = styled.getBoolean(R.styleable.SwitchView_enabled, true)
            onImageRes = styled.getResourceId(R.styleable.SwitchView_onImage, 0)
            offImageRes = styled.getResourceId(R.styleable.SwitchView_offImage, 0)

            // initial image based on checked
            if (checked) {
                switchImage.setImageResource(onImageRes)
            } else {
                switchImage.setImageResource(offImageRes)
            }
        } catch (e: Exception) {
        } finally {
            // Recycling in finally releases the TypedArray even when reading an attribute throws.
            styled.recycle()
        }

        // click toggles state (and calls callback)
        setOnClickListener {
            toggle()
        }
    }

    // sets the state; notifies the listener only when asked to
    fun setChecked(checked: Boolean, withCallBack: Boolean = false) {
        // With the default withCallBack false, setting the state from code does not reach the
        // listener, so a listener that calls setChecked this way does not recurse.
        this.checked = checked
        if (checked) {
            switchImage.setImageResource(onImageRes)
        } else {
            switchImage.setImageResource(offImageRes)
        }

        if (withCallBack)
        {
            listener?.invoke(this.checked)
        }
    }

    fun toggle() {
        checked = !checked
        // update image
        if (checked) {
            switchImage.setImageResource(onImageRes)
        } else {
            switchImage.setImageResource(offImageRes)
        }
        // notify listener
        listener?.invoke(checked)
    }

    // allow external listener to receive state changes
    fun setOnCheckedChangeListener(listener: (Boolean) -> Unit) {
        // Only one listener is kept; each call replaces the previous one.
        this.listener = listener
    }

}
