package com.zentenix.notchscreenview.discountscreens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment

/**
 * One slide of a deal screen's slideshow: a full-size picture from a drawable resource.
 */
class SampleSlideFragment() : Fragment() {

    constructor(imageRes: Int) : this() {
        // Kept in the arguments so the slide survives the fragment being recreated.
        arguments = Bundle().apply { putInt(ARG_IMAGE_RES, imageRes) }
    }

    companion object {
        private const val ARG_IMAGE_RES = "image_res"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ImageView(inflater.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            scaleType = ImageView.ScaleType.CENTER_CROP
            val imageRes = arguments?.getInt(ARG_IMAGE_RES) ?: 0
            if (imageRes != 0) setImageResource(imageRes)
        }
    }
}
