/*
 * Shows a full-screen prompt with four tap targets: a close icon, the outside area, Later and
 * Explore. It logs one analytics event when created and a distinct event for each tap, all under
 * the same category, then leaves through back handling. Only the Explore path writes
 * whatsNewVersion to NotchPreferences and opens WhatsUseActivity first, so the other three
 * dismissals leave the stored value as it was. The listeners set in onCreate go through the
 * companion's on* wrappers to the matching track* methods.
 */
package com.zentenix.notchscreenviex.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.utils.NotchPreferences
import androidx.activity.enableEdgeToEdge

class ExploreNewActivity : BaseActivity() {

    @JvmField
    val whatsNewVersion = 47

    companion object {

        /**
         * Each on* wrapper only forwards to its track* method with the same arguments. The
         * listeners in onCreate call these wrappers, not the track* methods directly.
         */
        @JvmStatic
        fun onOutsideTap(activity: ExploreNewActivity, view: View) = trackOutsideTap(activity, view)

        @JvmStatic
        fun onExploreClick(activity: ExploreNewActivity, view: View) = trackExploreButton(activity, view)

        @JvmStatic
        fun onLaterClick(activity: ExploreNewActivity, view: View) = trackLaterButton(activity, view)

        @JvmStatic
        fun onCloseClick(activity: ExploreNewActivity, view: View) = trackCloseButton(activity, view)

        @JvmStatic
        fun trackCloseButton(activity: ExploreNewActivity, view: View) {
            MyAppIsland.logAnalyticsEvent(
                activity,
                "WhatsNewAfterCallEnd",
                "DialogCloseButton"
            )
            activity.onBackPressed()
        }

        @JvmStatic
        fun trackOutsideTap(activity: ExploreNewActivity, view: View) {
            MyAppIsland.logAnalyticsEvent(
                activity,
                "WhatsNewAfterCallEnd",
                "DialogOutsideTap"
            )
            activity.onBackPressed()
        }

        @JvmStatic
        fun trackLaterButton(activity: ExploreNewActivity, view: View) {
            MyAppIsland.logAnalyticsEvent(
                activity,
                "WhatsNewAfterCallEnd",
                "DialogLaterButton"
            )
            activity.onBackPressed()
        }

        @JvmStatic
        fun trackExploreButton(activity: ExploreNewActivity, view: View) {
            // Only this handler writes the saved version code. Close, outside tap and Later never
            // call it, so after those dismissals the preference keeps whatever value it already
            // had.
            NotchPreferences.setSavedVersionCode(activity, activity.whatsNewVersion)
            MyAppIsland.logAnalyticsEvent(
                activity,
                "WhatsNewAfterCallEnd",
                "ExploreButton"
            )
            // WhatsUseActivity is started before back handling runs on this screen, so the new
            // screen is launched even as this one is dismissed.
            activity.startActivity(Intent(activity, WhatsUseActivity::class.java))
            activity.onBackPressed()
        }

    }

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_explore_new)
        // Called after setContentView, so the layout is already attached when edge-to-edge drawing
        // is turned on.
        enableEdgeToEdge()
        val iVclose = findViewById<ImageView>(R.id.btn_Close)
        val llcontainer = findViewById<View>(R.id.layout_outside)
        val txtLater = findViewById<TextView>(R.id.btnLater)
        val txtExplore = findViewById<TextView>(R.id.btnExplore)
        // Logged on every onCreate, so if Android recreates the activity, for example on a
        // configuration change, the shown event is logged again.
        MyAppIsland.logAnalyticsEvent(this, "WhatsNewAfterCallEnd", "DialogShown")
        iVclose.setOnClickListener { onCloseClick(this, it) }
        // A tap on the layout_outside view counts as an outside dismissal and logs
        // DialogOutsideTap. A child view with its own click listener handles its own taps instead.
        llcontainer.setOnClickListener { onOutsideTap(this, it) }
        txtLater.setOnClickListener { onLaterClick(this, it) }
        txtExplore.setOnClickListener { onExploreClick(this, it) }
    }
}
