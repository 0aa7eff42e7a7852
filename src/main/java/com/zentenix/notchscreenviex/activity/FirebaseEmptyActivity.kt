/*
 * Closes itself straight after creation, so starting it shows no content of its own and returns
 * control at once.
 */
package com.zentenix.notchscreenviex.activity

import android.os.Bundle

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity

class FirebaseEmptyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        finish()
    }
}
