package com.zentenix.notchscreenviex.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.widget.NestedScrollView
import com.zentenix.notchscreenviex.R

/**
 * The notification screen. The island's "show sensitive content" button opens it with
 * "zoomSensitiveItem", which scrolls to the sensitive-content entry and pulses it.
 */
class NotificationActivity : BaseActivity() {

    private val scrollView by lazy { findViewById<NestedScrollView>(R.id.main) }
    private val sensitiveEntry by lazy { findViewById<View>(R.id.linShowSensitiveContent) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        handleZoomExtra(intent)
    }

    // The island starts it with SINGLE_TOP, so a screen already open gets the extra here.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleZoomExtra(intent)
    }

    private fun handleZoomExtra(intent: Intent?) {
        if (intent?.getBooleanExtra("zoomSensitiveItem", false) != true) return
        intent.removeExtra("zoomSensitiveItem")
        sensitiveEntry.post { scrollView?.playHighlightAnimation(sensitiveEntry) }
    }
}
