package com.zentenix.notchscreenview.activity

import android.view.View
import androidx.media3.common.Player

class PlaybackHideListener(private val view: View) : Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {
        // Hides the view only when the state equals 3; every other state leaves it as it is.
        if (state == 3) view.visibility = View.GONE
    }
}
