package com.zentenix.notchscreenview.activity

import android.view.View
import m3.f0_2

class PlaybackHideListener(private val view: View) : f0_2.d_2 {
    override fun onPlaybackStateChanged(state: Int) {
        // Hides the view only when the state equals 3; every other state leaves it as it is.
        if (state == 3) view.visibility = View.GONE
    }
}
