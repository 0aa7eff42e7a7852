/*
 * Shows a popup layout that closes itself when its root view is tapped or after 3.5 seconds,
 * whichever comes first. The root is padded by the system bar insets, so edge-to-edge content
 * stays clear of the status and navigation bars.
 */
package com.zentenix.notchscreenviex.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.zentenix.notchscreenviex.R
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class DrawOverPopupActivity : AppCompatActivity() {
    companion object {
        /**
         * Turns the system bar insets into padding and returns them unconsumed, so child views
         * still receive the same insets.
         */
        private fun applyInsetPadding(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            return insets
        }

        /**
         * Runs from the delayed post, which can fire after a tap has already finished the
         * activity; any exception from finish is ignored.
         */
        private fun finishQuietly(activity: DrawOverPopupActivity) {
            try {
                activity.finish()
            } catch (e: Exception) {

            }
        }

        private fun finishOnClick(activity: DrawOverPopupActivity, view: View?) {
            activity.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_draw_over_popup)
        enableEdgeToEdge()

        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.main)) { v: View, insets: WindowInsetsCompat ->
            applyInsetPadding(v, insets)
        }
        findViewById<ConstraintLayout>(R.id.main)
            .setOnClickListener { view: View? -> finishOnClick(this, view) }
        // Closes the popup after 3500 ms even without a tap, posting on the main looper so finish
        // runs on the UI thread.
        Handler(Looper.getMainLooper()).postDelayed({ finishQuietly(this) }, 3500)
    }
}
