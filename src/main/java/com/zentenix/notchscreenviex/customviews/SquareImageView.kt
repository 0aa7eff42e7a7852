/*
 * Hosts an inflated layout's ImageView inside a LinearLayout, sets its image and tint from XML
 * attributes, and keeps the view square. onMeasure passes one measure spec as both width and
 * height, and useHeight chooses which spec drives the square. setImage and setTint replace the
 * image or tint after construction.
 */
package com.zentenix.notchscreenviex.customviews

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import com.zentenix.notchscreenviex.R

class SquareImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

     lateinit var imageView: ImageView
    private var useHeight = false
    private var imageResId = 0
    private var tint = 0

    init {
        // With attachToRoot true, inflate returns this view, so findViewById searches the freshly
        // inflated children.
        val root = LayoutInflater.from(context).inflate(R.layout.square_image_view, this, true)
        imageView = root.findViewById(R.id.squareImage)

        // The finally block recycles the TypedArray even when a read throws, and any exception is
        // swallowed.
        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.SquareImageView, 0, 0)
        try {
            useHeight = array.getBoolean(R.styleable.SquareImageView_useHeight, false)
            imageResId = array.getResourceId(R.styleable.SquareImageView_image, 0)
            tint = array.getColor(R.styleable.SquareImageView_tint, 0)

            // A value of 0 means the attribute is unset. This also means a tint of 0, which is
            // fully transparent, is never applied from XML.
            if (imageResId != 0) imageView.setImageResource(imageResId)
            if (tint != 0) imageView.setColorFilter(tint, android.graphics.PorterDuff.Mode.SRC_IN)
        } catch (_: Exception) {
        } finally {
            array.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For example, with useHeight false and a width spec of exactly 200px, the view measures
        // 200x200 whatever the height spec is.
        if (useHeight) super.onMeasure(heightMeasureSpec, heightMeasureSpec)
        else super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    // Setter for image
    fun setImage(resId: Int) {
        imageResId = resId
        try {
            imageView.setImageResource(resId)
        } catch (_: Exception) {
        }
    }

    // Setter for tint
    fun setTint(color: Int) {
        tint = color
        // Unlike the XML path, a color of 0 is applied here as well.
        imageView.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN)
    }
}
