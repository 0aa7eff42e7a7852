package com.zentenix.notchscreenview.activity

import android.view.View

fun DisablePopupsActivity.showLoadedState() {
    // Each safe call does nothing when binding or the adapter is null.
    binding?.showAllAppRecyclerView?.isActivated = true
    binding?.showLottieLayout?.rootLayout?.visibility = View.GONE
    adapterOf(this)?.notifyDataSetChanged()
}
