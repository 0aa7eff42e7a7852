package com.zentenix.notchscreenview.activity

import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity

/**
 * Activity that finishes as soon as it is created.
 */
class FirebaseEmptyActivity : AppCompatActivity() {
    /**
     * Finishes at once; nothing is shown and no result is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Enable edge-to-edge
        enableEdgeToEdge()

        finish()
    }
}
