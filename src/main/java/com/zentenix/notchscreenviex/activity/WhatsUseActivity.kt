package com.zentenix.notchscreenviex.activity

import android.os.Bundle
import android.view.View
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.MyAppIsland

/**
 * "What's new / how to use" screen, opened from the what's-new prompt after a call ends
 * (ExploreNewActivity). No extras.
 */
class WhatsUseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_whats_use)
        MyAppIsland.logAnalyticsEvent(this, "WhatsUseScreen", "ScreenOpen")
        findViewById<View>(R.id.backButton)?.setOnClickListener { onBackPressed() }
    }
}
