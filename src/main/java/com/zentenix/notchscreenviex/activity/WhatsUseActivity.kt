package com.zentenix.notchscreenviex.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.features.FeatureType
import com.zentenix.notchscreenviex.Models.WhatsNewFeatureModel
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.customthemeviews.MyLanguageTextView
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenview.activity.ShowImageWhatsUseActivity

/**
 * "What's new / how to use" screen, opened from the main screen and from the what's-new prompt
 * after a call ends (ExploreNewActivity). It lists the features; a tap opens the feature's page
 * (ShowImageWhatsUseActivity) with its animation and its try-now button.
 */
class WhatsUseActivity : BaseActivity() {

    companion object {
        /**
         * The features the list shows, one per feature that the try-now button opens, each with
         * its title, description, picture and, where the app holds one, its animation.
         */
        fun getFeatures(context: Context): List<WhatsNewFeatureModel> = listOf(
            feature(FeatureType.QUICK_CONTROL, "QuickControl", R.string.wn_quick_control, R.string.wn_quick_control_desc, R.drawable.bg_feature_quick_control_gradient, R.raw.feature_hl_10_quick_controls),
            feature(FeatureType.AI_NOTCH, "AiNotch", R.string.wn_ai_notch, R.string.wn_ai_notch_desc, R.drawable.bg_feature_ai_notch_gradient, R.raw.feature_hl_30_ai_notch),
            feature(FeatureType.FAVORITE_CONTACTS, "FavoriteContacts", R.string.wn_favorite_contacts, R.string.wn_favorite_contacts_desc, R.drawable.ic_contact_placeholder, R.raw.feature_hl_31_fav_contacts),
            feature(FeatureType.STANDBY_MODE, "StandbyMode", R.string.wn_standby_mode, R.string.wn_standby_mode_desc, R.drawable.bg_feature_standby_mode_gradient, R.raw.feature_hl_26_standby_mode),
            feature(FeatureType.LIVE_CRI_SCORE, "LiveCricScore", R.string.wn_live_cri_score, R.string.wn_live_cri_score_desc, R.drawable.bg_feature_live_cricscore_gradient, R.raw.feature_hl_29_live_cricscore),
            feature(FeatureType.WEATHER, "Weather", R.string.wn_weather, R.string.wn_weather_desc, R.drawable.bg_feature_weather_gradient, R.raw.feature_hl_05_weather),
            feature(FeatureType.BLUETOOTH, "Bluetooth", R.string.wn_bluetooth, R.string.wn_bluetooth_desc, R.drawable.bg_feature_bluetooth_gradient, R.raw.feature_hl_02_bluetooth),
            feature(FeatureType.MAP_DIRECTION, "MapDirection", R.string.wn_map_direction, R.string.wn_map_direction_desc, R.drawable.bg_feature_map_gradient, R.raw.feature_hl_01_map_nav),
            feature(FeatureType.TEXT_CUSTOMIZATION, "TextCustomization", R.string.wn_text_customization, R.string.wn_text_customization_desc, R.drawable.bg_feature_textcustomize_gradient, R.raw.feature_hl_03_text_customize),
            feature(FeatureType.AUTO_COLOR, "AutoColor", R.string.wn_auto_color, R.string.wn_auto_color_desc, R.drawable.bg_feature_autocolor_gradient, R.raw.feature_hl_04_auto_color),
            feature(FeatureType.SMALL_CHARGING, "SmallCharging", R.string.wn_small_charging, R.string.wn_small_charging_desc, R.drawable.bg_feature_smallcharging_gradient, R.raw.feature_hl_06_small_charging_anim),
            feature(FeatureType.SILENT_RING, "SilentRing", R.string.wn_silent_ring, R.string.wn_silent_ring_desc, R.drawable.bg_feature_system_alert_gradient, R.raw.feature_hl_08_system_alert),
            feature(FeatureType.HIDE_SYSTEM_NOTIFICATION, "HideSystemNotification", R.string.wn_hide_system_notification, R.string.wn_hide_system_notification_desc, R.drawable.bg_feature_hide_system_popup_gradient, R.raw.feature_hl_09_hide_system_popup),
            feature(FeatureType.VOICE_RECORDER, "VoiceRecorder", R.string.wn_voice_recorder, R.string.wn_voice_recorder_desc, R.drawable.bg_feature_voice_recording_gradient, R.raw.feature_hl_27_voice_recording),
            feature(FeatureType.REFER_PREMIUM, "ReferPremium", R.string.wn_refer_premium, R.string.wn_refer_premium_desc, R.drawable.bg_feature_refer_get_premium_gradient, R.raw.feature_hl_18_refer_get_premium),
            feature(FeatureType.TESTIMONIAL, "Testimonial", R.string.wn_testimonial, R.string.wn_testimonial_desc, R.drawable.bg_feature_testimonial_gradient, R.raw.feature_hl_28_testimonial),
            feature(FeatureType.TRY_MORE_APPS, "TryMoreApps", R.string.wn_try_more_apps, R.string.wn_try_more_apps_desc, R.drawable.bg_feature_more_apps_gradient, R.raw.feature_hl_20_more_apps),
            feature(FeatureType.DOWNLOADING_NOTCH, "DownloadingNotch", R.string.wn_downloading_notch, R.string.wn_downloading_notch_desc, R.drawable.bg_feature_system_alert_gradient),
            feature(FeatureType.DOT_INDICATOR, "DotIndicator", R.string.wn_dot_indicator, R.string.wn_dot_indicator_desc, R.drawable.ic_microphone),
            feature(FeatureType.FACE_ANIMATION, "FaceAnimation", R.string.wn_face_animation, R.string.wn_face_animation_desc, R.drawable.bg_feature_system_alert_gradient),
            feature(FeatureType.FLASHLIGHT, "Flashlight", R.string.wn_flashlight, R.string.wn_flashlight_desc, R.drawable.ic_qs_torch),
            feature(FeatureType.ALARM_TIMER, "AlarmTimer", R.string.wn_alarm_timer, R.string.wn_alarm_timer_desc, R.drawable.bg_feature_system_alert_gradient),
            feature(FeatureType.MUSIC_PLAYBACK, "MusicPlayback", R.string.wn_music_playback, R.string.wn_music_playback_desc, R.drawable.i_music_default_icon),
            feature(FeatureType.NOTCH_PARTITION, "NotchPartition", R.string.wn_notch_partition, R.string.wn_notch_partition_desc, R.drawable.bg_feature_quick_control_gradient),
            feature(FeatureType.TWO_NOTCH, "TwoNotch", R.string.wn_two_notch, R.string.wn_two_notch_desc, R.drawable.bg_feature_whats_new_gradient),
            feature(FeatureType.LANDSCAPE, "Landscape", R.string.wn_landscape, R.string.wn_landscape_desc, R.drawable.ic_qs_orientation),
            feature(FeatureType.GAME_MODE, "GameMode", R.string.wn_game_mode, R.string.wn_game_mode_desc, R.drawable.ic_gamepad),
            feature(FeatureType.DARK_THEME, "DarkTheme", R.string.wn_dark_theme, R.string.wn_dark_theme_desc, R.drawable.ic_qs_dark_mode),
            feature(FeatureType.REMOVE_NOTCH_IN_APP, "RemoveNotchInApp", R.string.wn_remove_notch_in_app, R.string.wn_remove_notch_in_app_desc, R.drawable.bg_feature_notchkillauto_gradient),
            feature(FeatureType.FLASHY_BORDER, "FlashyBorder", R.string.wn_flashy_border, R.string.wn_flashy_border_desc, R.drawable.bg_feature_whats_new_gradient),
            feature(FeatureType.CHARGING_SCREEN, "ChargingScreen", R.string.wn_charging_screen, R.string.wn_charging_screen_desc, R.drawable.bg_cm_charging),
        )

        /** The picture serves as the list's image and icon; features without an animation show none on their page. */
        private fun feature(type: FeatureType, event: String, title: Int, description: Int, image: Int, lottie: Int? = null) =
            WhatsNewFeatureModel(type, event, title, description, image, image, lottieRes = lottie)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_whats_use)
        MyAppIsland.logAnalyticsEvent(this, "WhatsUseScreen", "ScreenOpen")
        findViewById<View>(R.id.backButton)?.setOnClickListener { onBackPressed() }
        findViewById<RecyclerView>(R.id.rvWhatsNew).apply {
            layoutManager = LinearLayoutManager(this@WhatsUseActivity)
            adapter = FeatureListAdapter(getFeatures(this@WhatsUseActivity))
        }
    }

    /** One row per feature: picture and title; a tap opens the feature's page at its index. */
    private inner class FeatureListAdapter(private val features: List<WhatsNewFeatureModel>) :
        RecyclerView.Adapter<FeatureListAdapter.Holder>() {

        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val image: ImageView = view.findViewById(R.id.imgIcon)
            val title: MyLanguageTextView = view.findViewById(R.id.txt_Heading)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(this@WhatsUseActivity).inflate(R.layout.item_whats_new_home, parent, false))

        override fun getItemCount(): Int = features.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val feature = features[position]
            holder.image.setImageResource(feature.imageSmallRes)
            holder.title.setResId(feature.titleWhatsRes)
            holder.itemView.setOnClickListener {
                startActivity(Intent(this@WhatsUseActivity, ShowImageWhatsUseActivity::class.java).putExtra("index", position))
            }
        }
    }
}
