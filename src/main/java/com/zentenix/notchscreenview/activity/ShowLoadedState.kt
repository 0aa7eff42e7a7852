/*
 * Activates the app list, sets the Lottie layout's rootView to GONE and refreshes any adapter.
 */
package com.zentenix.notchscreenview.activity

import android.view.View
import com.zentenix.notchscreenviex.activity.DisablePopupsActivity

fun DisablePopupsActivity.showLoadedState() {
    binding?.showAllAppRecyclerView?.isActivated = true
    binding?.showLottieLayout?.rootView?.visibility = View.GONE
    adapter?.notifyDataSetChanged()
}
