/*
 * Finishes a collapse animation by hiding the view, then restoring wrap-content height, the given
 * top margin and full opacity, so the view appears normally when shown again. The RecyclerView
 * then rebinds all its items.
 */
package com.zentenix.notchscreenview.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class CollapseEndListener(val view: View, val params: ViewGroup.MarginLayoutParams, val topMargin: Int, val recycler: RecyclerView) : AnimatorListenerAdapter() {
   override fun onAnimationEnd(animation: Animator) {
      view.visibility = View.GONE
      params.height = ViewGroup.LayoutParams.WRAP_CONTENT
      params.topMargin = topMargin
      view.alpha = 1f
      recycler.adapter?.notifyDataSetChanged()
   }
}
