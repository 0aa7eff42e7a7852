/*
 * When the animation ends, returns the view's height to wrap-content so it sizes to its content
 * again, then makes the RecyclerView rebind all items. With no adapter set, only the height is
 * reset.
 */
package com.zentenix.notchscreenview.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class HeightResetListener(val view: View, val recycler: RecyclerView) : AnimatorListenerAdapter() {
      override fun onAnimationEnd(animation: Animator) {
         view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
         recycler.adapter?.notifyDataSetChanged()
      }
   }
