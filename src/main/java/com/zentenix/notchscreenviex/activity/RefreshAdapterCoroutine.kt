package com.zentenix.notchscreenviex.activity

import android.view.View

/**
 * Marks the list as activated, hides the loading layout and notifies the
 * adapter.
 */
fun DisablePopupsActivity.refreshAdapter() {
    // Each step is a no-op when binding or adapter is null.
    binding?.showAllAppRecyclerView?.setActivated(true)
    binding?.showLottieLayout?.root?.setVisibility(View.GONE)
    adapter?.notifyDataSetChanged()
}
