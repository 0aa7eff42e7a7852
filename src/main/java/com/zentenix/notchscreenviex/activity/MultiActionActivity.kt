/*
 * Builds a settings screen that loads two partition flags from NotchPreferences into switches,
 * writes each change back through the top-level helpers, and shows one of four banner ad kinds.
 * onCreate does all setup in order: inflate and set the view, enable edge-to-edge, pad the root
 * view by the system bar insets, wire the back button, then load the ad and bind the switches. The
 * helpers below the class take the activity only to reach its application context or its back
 * navigation.
 */
package com.zentenix.notchscreenviex.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.nativead.NativeBannerHelper
import app.notch2.QuickToggleHelper
import app.recorder.AnimationTracker
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.AdBannerHelper2
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.helpers.NativeAdHelper
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenviex.weatherpkgs.customView.SwitchView
import com.facebook.ads.NativeAdLayout
import viewbinding.MultiActionBinding

/**
 * Settings screen with two partition switches that are saved straight to NotchPreferences, plus a
 * banner ad chosen by country and store.
 */
class MultiActionActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any view is touched, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: MultiActionBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MultiActionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        enableEdgeToEdge()
        QuickToggleHelper.applyStatusBarTheme(this)
        // Pads the view with id main by the system bar insets so content is not drawn under the
        // status or navigation bars once edge-to-edge is on. The insets are returned unconsumed,
        // so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(
                WindowInsetsCompat.Type.systemBars()
            )
            v.setPadding(
                systemBars.left,
                systemBars.top,
                systemBars.right,
                systemBars.bottom
            )
            insets
        }
        // Delegates to navigateBack, which calls onBackPressed on this activity.
        binding.backButton.setOnClickListener { navigateBack(this,it) }
        AnimationTracker.attachPressFeedback(binding.backButton)
        // Sets a static flag on MainActivity each time this screen is created.
        MainActivity.isRatingShown = true
        try {
            // Any exception thrown during initialization is swallowed, so the screen still opens
            // if it fails.
            MyAccesibilityService.initialize(this.applicationContext)
        } catch (e: java.lang.Exception) {
        }

        try {
            // The checks run in order and only the first match shows an ad: the country tag, then
            // a store name containing "google", then one containing "fb", otherwise an image
            // banner. For example, a store name of "google_play" with a country that is not
            // allowed takes the unified banner branch. An exception in any branch stops ad loading
            // silently and does not affect the switches below.
            if (MyAppIsland.isCountryAllowedWithTag(this)) {
                NativeBannerHelper.showBanner(
                    this,
                    findViewById<RelativeLayout>(R.id.parentYandNative),
                    findViewById<FrameLayout>(R.id.frameYandNative)
                )
            } else if (!TextUtils.isEmpty(MyAppIsland.getStoreName()) && MyAppIsland.getStoreName()
                    .contains("google")
            ) {
                NativeAdHelper.showUnifiedBannerAd(
                    this,
                    findViewById<FrameLayout>(R.id.framSmall),
                    findViewById<RelativeLayout>(R.id.rlBanner)
                )
            } else if (!TextUtils.isEmpty(MyAppIsland.getStoreName()) && MyAppIsland.getStoreName()
                    .contains("fb")
            ) {
                AdBannerHelper2.loadBannerAd(
                    this,
                    findViewById<RelativeLayout>(R.id.relFasBanner),
                    findViewById<FrameLayout>(R.id.framefbattach),
                    findViewById<NativeAdLayout>(
                        R.id.nativelayfbsLayout
                    )
                )
            } else {
                AdBannerHelper2.showImageBanner(
                    this,
                    findViewById<RelativeLayout>(R.id.rlBanner),
                    findViewById<FrameLayout>(R.id.framSmall)
                )
            }

        } catch (e: java.lang.Exception) {
        }

        // The switch state is loaded from preferences before the listener is attached, so this
        // initial setChecked cannot reach applyFirstSwitch.
        binding.imgSwitchQuickMultiSetting.setChecked(
            NotchPreferences.isQuickAndNotificationPartitionEnabled(applicationContext)
        )
        binding.imgSwitchQuickMultiSetting.setOnCheckedChangeListener { isOn ->
            applyFirstSwitch(this,isOn)
        }

        binding.imgSwitchWeatherVolumeControl.setChecked(
            NotchPreferences.isWeatherAndVolumePartitionEnabled(applicationContext)
        )
        binding.imgSwitchWeatherVolumeControl.setOnCheckedChangeListener { isOn ->
            applySecondSwitch(this,isOn)
        }
    }

}
fun navigateBack(activity: MultiActionActivity, view: View) {
    activity.onBackPressed()
}

/**
 * Writes the quick-and-notification partition flag through the application context, so no activity
 * reference is passed to NotchPreferences.
 */
fun applyFirstSwitch(activity: MultiActionActivity, isOn: Boolean) {
    NotchPreferences.setQuickAndNotificationPartitionEnabled(
        activity.applicationContext,
        isOn
    )
}

fun applySecondSwitch(activity: MultiActionActivity, isOn: Boolean) {
    NotchPreferences.setWeatherAndVolumePartitionEnabled(
        activity.applicationContext,
        isOn
    )
}
