/*
 * Fills an avatar image and an initial-letter label from a contact bitmap or, failing that, the
 * contact name, falling back to stock drawables.
 */
package com.zentenix.notchscreenview.service

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zentenix.notchscreenview.R

internal fun loadAvatar(bitmap: Bitmap?, imageView: ImageView, textView: TextView, name: String) {
    try {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap)
            textView.visibility = View.GONE
        } else if (name.isNotEmpty() && name[0].isLetter() && name != "Unknown" && name != "Phone") {
            imageView.setImageResource(R.drawable.user_profile_call3)
            textView.visibility = View.VISIBLE
            textView.text = name[0].toString()
        } else {
            imageView.setImageResource(R.drawable.user_profile_call)
            textView.visibility = View.GONE
        }
    } catch (e: Exception) {}
}
