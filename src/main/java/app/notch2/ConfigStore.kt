/*
 * Chooses which single highlight, whether a holiday offer, notice, prompt or feature tip, the
 * notch should show, and then renders it. findFeatureToShow applies a fixed priority order and
 * returns a feature key or null. showFeature takes that key, looks up its background, animation,
 * colors and label, applies them to the views from NotchLayoutHolder, starts looping audio for
 * Christmas, plays the animation and logs an event. hideFeature undoes the playback. The
 * singleton's fields player, isIdle and currentFeature are shared across these calls: showFeature
 * clears isIdle, and hideFeature resets the animation only while isIdle is false.
 */
package app.notch2

import androidx.core.content.ContextCompat
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.view.View
import app.recorder.StringResolver
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings
import java.util.Locale

/**
 * A singleton, so every caller reads and writes the same player, idle flag and current key.
 */
object ConfigStore {
    /**
     * Built by playAudio, which reuses it while it is non-null, and cleared by releasePlayer. It
     * is public and mutable, so code outside this object can also replace it.
     */
    var player: MediaPlayer? = null
    /**
     * Starts true. showFeature sets it false only after the animation has started, and hideFeature
     * resets the animation only while it is false and then sets it back to true. setIdle can
     * override it either way.
     */
    private var isIdle: Boolean = true
    /**
     * Holds the key last passed to showFeature or setCurrentFeature. showFeature's logging switch
     * reads this field, not its parameter, although both hold the same value there.
     */
    private var currentFeature: String = ""

    /**
     * Returns the stored key. Its initial value stays in place until showFeature or
     * setCurrentFeature runs.
     */
    fun getCurrentFeature() = currentFeature

    /**
     * Returns the first eligible key in a fixed priority order, or null when nothing applies or
     * anything throws. As a side effect, it permanently marks some features as shown through
     * markFeatureShown so that later calls skip them. It reads every setting through the
     * accessibility service's application context rather than through a passed-in context.
     */
    suspend fun findFeatureToShow(): String? {
        return try {
            val c = MyAccesibilityService.getAppContext()
            // Master switch. When it is off, nothing is returned, not even holiday offers or the
            // What's New notice.
            if (!NotchPreferences.isFeatureHighlightEnabled(c)) return null

            // 1. Valentine's Day
            val isValentine = MyAppIsland.isValentineDay()
            // Every holiday check uses the same gate: today matches, that holiday's own shown flag
            // is unset, neither isAnyFeatureEnabled nor alwaysEnabled holds, and canShowOffers
            // allows it. The first match wins, so on a day that counted as both Valentine's Day
            // and Holi only the Valentine key would be returned.
            if (isValentine && !AppSettings.isValentineNotchShownToday(c) &&
                !AppSettings.isAnyFeatureEnabled(c) && !AppSettings.alwaysEnabled(c) && NotchPreferences.canShowOffers(c)
            ) return "feature_valentine_day"

            // 2. Holi
            val isHoli = MyAppIsland.isHoliDhuletiDay(c)
            // Holi is checked before Eid. Its isHoli value is also reused below to suppress Eid.
            if (isHoli && !NotchPreferences.isHoliNotchShown(c) &&
                !AppSettings.isAnyFeatureEnabled(c) && !AppSettings.alwaysEnabled(c) && NotchPreferences.canShowOffers(c)
            ) return "feature_holidhuleti_day"

            // 3. Patrick's Day
            val isPatricks = MyAppIsland.isPatricksDay(c)
            if (isPatricks && !NotchPreferences.isPatricksNotchShown(c) &&
                !AppSettings.isAnyFeatureEnabled(c) && !AppSettings.alwaysEnabled(c) && NotchPreferences.canShowOffers(c)
            ) return "feature_patricks_day"

            // 4. Eid Al-Fitr (skipped when it is also Holi)
            val isEid = MyAppIsland.isEidAlFitr()
            // The Eid check tests isHoli, not whether the Holi offer was returned. For example, if
            // the Holi offer was already shown and today is also Eid, Eid is skipped and
            // evaluation moves on to Christmas.
            if (isEid && !isHoli && !NotchPreferences.isEidAlFitrNotchShown(c) &&
                !AppSettings.isAnyFeatureEnabled(c) && !AppSettings.alwaysEnabled(c) && NotchPreferences.canShowOffers(c)
            ) return "feature_eid_al_fitr"

            // 5. Christmas Day
            val isChristmas = MyAppIsland.isChristmasDay()
            if (isChristmas && !NotchPreferences.isChristmasNotchShown(c) &&
                !AppSettings.isAnyFeatureEnabled(c) && !AppSettings.alwaysEnabled(c) && NotchPreferences.canShowOffers(c)
            ) return "feature_christmas_day"

            // 6. New Year Day
            val isNewYear = MyAppIsland.isNewYearDay()
            if (isNewYear && !NotchPreferences.isNewYearNotchShown(c) &&
                !AppSettings.isAnyFeatureEnabled(c) && !AppSettings.alwaysEnabled(c) && NotchPreferences.canShowOffers(c)
            ) return "feature_newyear_day"

            // 7. Makar Sankranti
            val isMakarSankranti = MyAppIsland.isMakarSankranti(c)
            if (isMakarSankranti && !NotchPreferences.isMakarSankrantiNotchShown(c) &&
                !AppSettings.isAnyFeatureEnabled(c) && !AppSettings.alwaysEnabled(c) && NotchPreferences.canShowOffers(c)
            ) return "feature_makar_sankranti"

            // 8. Republic Day
            val isRepublicDay = MyAppIsland.isRepublicDay(c)
            // Republic Day and Lunar New Year read ShownToday preference methods, while most other
            // holidays read a plain shown flag. The meaning of each flag comes from
            // NotchPreferences.
            if (isRepublicDay && !NotchPreferences.isRepublicDayShownToday(c) &&
                !AppSettings.isAnyFeatureEnabled(c) && !AppSettings.alwaysEnabled(c) && NotchPreferences.canShowOffers(c)
            ) return "feature_republic_day"

            // 9. Lunar New Year
            val isLunarNewYear = MyAppIsland.isLunarNewYear(c)
            if (isLunarNewYear && !NotchPreferences.isLunarNewYearShownToday(c) &&
                !AppSettings.isAnyFeatureEnabled(c) && !AppSettings.alwaysEnabled(c) && NotchPreferences.canShowOffers(c)
            ) return "feature_lunar_new_year"

            // 10. US President Day
            val isUsPresidentDay = MyAppIsland.isUsPresidentDay(c)
            // This is the last holiday. The weekly Super Sunday and Super Friday offers that
            // follow require that none of the ten holiday tests held, so a holiday date still
            // blocks them even when its own offer was already shown or gated out. Super Friday
            // also needs the sale to be either unrestricted or unlocked.
            if (isUsPresidentDay && !NotchPreferences.isUsPresidentDayShown(c) &&
                !AppSettings.isAnyFeatureEnabled(c) && !AppSettings.alwaysEnabled(c) && NotchPreferences.canShowOffers(c)
            ) return "feature_us_president_day"

            // No holiday offer applies today
            val noHoliday = !isValentine && !isPatricks && !isEid && !isHoli && !isChristmas && !isNewYear &&
                    !isMakarSankranti && !isRepublicDay && !isLunarNewYear && !isUsPresidentDay

            // 11. Super Sunday
            if (noHoliday && MyAppIsland.isSuperSunday() && !NotchPreferences.isSuperSundayShown(c) &&
                !AppSettings.isAnyFeatureEnabled(c) && !AppSettings.alwaysEnabled(c) && NotchPreferences.canShowOffers(c)
            ) return "feature_super_sunday"

            // 12. Super Friday
            if (noHoliday && MyAppIsland.isSuperFriday() && !NotchPreferences.isFridayNotchShown(c) &&
                !AppSettings.isAnyFeatureEnabled(c) && !AppSettings.alwaysEnabled(c) &&
                (!NotchPreferences.isFridaySaleRestricted(c) || NotchPreferences.isFridaySaleUnlocked(c)) && NotchPreferences.canShowOffers(c)
            ) return "feature_super_friday"

            // Handle ordered normal features
            val shown = NotchPreferences.getShownHighlightedFeatures(c).toSet()
            // The What's New check compares this constant with the saved version code and looks
            // for the key suffixed with it. For example, a saved code of 46 is below 47, so if
            // shown lacks "feature_whats_new_47" the method returns the unsuffixed
            // "feature_whats_new". The check looks for the suffixed key, not the returned one.
            val code = 47

            // Check for What's New
            if (NotchPreferences.getSavedVersionCode(c) < code && !shown.contains("feature_whats_new_$code")) return "feature_whats_new"

            // The auto-kill notice, like What's New and the review prompt, is not gated by
            // shouldShowFeatureHighlight and ignores the offer gates.
            if (!shown.contains("feature_notchkillauto") && NotchPreferences.isNotchKilledAutomatic(c)) return "feature_notchkillauto"
            // shouldShowReview takes no context. The review prompt outranks the survey and every
            // ordinary feature.
            if (!shown.contains("feature_rate_app") && NotchPreferences.shouldShowReview()) {
                return "feature_rate_app"
            }
            // Second gate. The survey and the ordered list below appear only when
            // shouldShowFeatureHighlight allows them, while the three checks above bypass it.
            if (!NotchPreferences.shouldShowFeatureHighlight(c)) return null

            // The survey comes before every ordered feature but needs both its own shown key to be
            // absent and shouldShowSurvey to hold.
            if (!shown.contains("feature_survey") && NotchPreferences.shouldShowSurvey(c)) {
                return "feature_survey"
            }

            // List position is priority: the first entry that is neither in shown nor skipped
            // below is returned. A key added here also needs an entry in showFeature's map, or it
            // renders with the auto-color visuals, and a case in its logging switch, or it logs
            // nothing.
            val ordered_features = listOf(
                "feature_auto_color", "feature_weather", "feature_live_cricscore", "feature_small_charging",
                "feature_refer_get_premium", "feature_text_customization", "feature_hide_system_popup",
                "feature_quick_control", "feature_ai_notch", "feature_fav_contacts", "feature_standby_mode",
                "feature_bluetooth", "feature_call_enhance", "feature_map_navigation", "feature_live_alerts",
                "feature_more_apps", "feature_voice_recording", "feature_testimonial"
            )

            // shown is a snapshot taken before the loop, so features marked during this pass are
            // excluded by the continue statements, not by this set.
            for (f in ordered_features) {
                if (!shown.contains(f)) {
                    // A feature the user already uses is marked as shown and skipped
                    val isFeatureEnabled = when (f) {
                        "feature_live_cricscore" -> NotchPreferences.isCricScoreInNotch(c)
                        "feature_small_charging" -> NotchPreferences.isSmallChargingConnectPopup(c)
                        "feature_bluetooth" -> NotchPreferences.isShowBluetooth(c)
                        "feature_testimonial" -> NotchPreferences.isTestimonialSubmitted(c)
                        "feature_weather" -> NotchPreferences.isWeatherInNotch(c)
                        "feature_auto_color" -> NotchPreferences.isAutoColorAppWise(c)
                        "feature_quick_control" -> NotchPreferences.isDefaultQuickControl(c)
                        "feature_voice_recording" -> NotchPreferences.isVoiceRecordingShown(c)
                        else -> false
                    }

                    // A feature the user already has on, or a testimonial already submitted, is
                    // marked shown with false as the third argument and skipped, so later calls
                    // never test it again. Keys missing from the when above count as not enabled.
                    if (isFeatureEnabled) {
                        NotchPreferences.markFeatureShown(c, f, false)
                        continue
                    }

                    // Extra eligibility rules for three keys. Every other key that reaches this
                    // point is returned.
                    when (f) {
                        "feature_refer_get_premium" -> {
                            // Uses the same three conditions that showFeature uses for
                            // isFreeUsersLikeMode. When any of them holds, the referral tip is
                            // retired permanently.
                            if (AppSettings.alwaysEnabled(c) || AppSettings.isAnyFeatureEnabled(c) || NotchPreferences.isReferralCodeTimeUp(c)) {
                                NotchPreferences.markFeatureShown(c, f, false)
                                continue
                            }
                        }

                        "feature_more_apps" -> {
                            // The user hid more apps, so the tip is retired permanently.
                            if (NotchPreferences.isMoreAppsHidden(c)) {
                                NotchPreferences.markFeatureShown(c, f, false)
                                continue
                            }

                            // The list of more apps from remote config. A missing instance or
                            // config yields an empty list.
                            val planId =
                                MyAppIsland.getInstance()?.getMoreAppsConfig()?.moreApps ?: listOf()

                            // Stays false unless the app detail's showmoreapps field equals "1".
                            // If reading it throws, the value stays false.
                            var isProdEnabled = false
                            try {
                                isProdEnabled =
                                    MyAppIsland.getInstance()?.getDetailApp()?.showmoreapps == "1"
                            } catch (_: Exception) {
                            }

                            // Unlike the branches above, this skip does not mark the feature
                            // shown, so it is checked again on later calls once config data may be
                            // present.
                            if (planId.isEmpty() || !isProdEnabled) continue
                        }

                        "feature_live_cricscore" -> {
                            // The tip is also skipped without being marked, so it can be offered
                            // later when live scores become available.
                            if (!MyAppIsland.isLiveCricscoreAvailable(c)) continue
                        }
                    }

                    // The surviving key is returned without being marked shown by this method.
                    return f
                }
            }
            // Reached when every listed feature is already shown, retired or skipped on this call.
            null
        } catch (_: Exception) {
            // Any failure is treated the same as having nothing to show.
            null
        }
    }

    // Function to stop/release the player safely
    fun releasePlayer() {
        // Stops, resets and releases the current player. If there is none, the apply block does
        // nothing.
        try {
            player?.apply {
                stop()
                reset()
                release()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs whether or not a call above threw, so the next playAudio always builds a fresh
            // player.
            player = null
        }
    }

    // Play audio
    fun playAudio(context: Context, rawId: Int) {
        // Creates a player only when none exists. Otherwise it reuses the existing one whatever
        // rawId is passed, so a second call with a different sound keeps the first sound playing.
        try {
            if (player == null) {
                // Sonification usage with music content type. The same attributes are passed to
                // create and set again below.
                val attrs = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
                val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                // Uses a newly generated audio session id. MediaPlayer.create returns null when
                // the resource cannot be prepared, in which case the later start call does
                // nothing.
                player = MediaPlayer.create(context, rawId, attrs, audioManager.generateAudioSessionId())
                player?.apply {
                    try {
                        // Looping keeps the sound going until releasePlayer, which hideFeature
                        // calls first.
                        isLooping = true


                        setAudioAttributes(attrs)


                    } catch (e: Exception) {

                    }
                }
            }
            // Starting only when the player is not already playing means repeated calls neither
            // restart nor stack the sound.
            if (player?.isPlaying != true) {
                player?.start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Function to show feature
    suspend fun showFeature(
        context: Context,
        featureName: String
    ) {
        // Prepares the highlight views, records the key, resolves the key's visual configuration
        // with defaults, applies it, plays audio for Christmas, restarts the animation and logs an
        // event. Any exception aborts the remaining steps silently, which leaves isIdle unchanged
        // and logs no event.
        try {
            // Called first because the NotchLayoutHolder views read below are expected to be set
            // up by it.
            NotchLayoutHolder.showFeatureHighlights(context)

            // Stored before lookup, so unknown keys are recorded too. The logging switch at the
            // end reads this field.
            currentFeature = featureName
            val c = context

            // Only the rate-app highlight shows the content layout. The root constraint layout is
            // hidden for every key.
            NotchLayoutHolder.getContentLayout()?.visibility =
                if (featureName == "feature_rate_app") View.VISIBLE else View.GONE
            NotchLayoutHolder.getRootConstraintLayout()?.visibility =
                View.GONE

            // Equals 1 when alwaysEnabled, isAnyFeatureEnabled or isReferralCodeTimeUp holds, the
            // same test that retires the referral tip. It only chooses the testimonial label.
            val isFreeUsersLikeMode: Int =
                if (AppSettings.alwaysEnabled(c)
                    || AppSettings.isAnyFeatureEnabled(c)
                    || NotchPreferences.isReferralCodeTimeUp(c)
                ) 1 else 0


            // Map each feature to its assets and UI Appearance
            val map = mapOf(

                "feature_whats_new" to listOf(
                    R.drawable.bg_feature_whats_new_gradient, // Drawable
                    R.raw.feature_hl_13_whats_new,            // Lottie
                    "#001E57".toColorStateList(),            // Background
                    "#8F64F5".toColorStateList(),            // Accent tint
                    StringResolver.getString(c, R.string.whats_new_feature_notch_description) // Label
                ),

                "feature_rate_app" to listOf(
                    R.drawable.feature_hl_rate_app_background, // Drawable
                    R.raw.feature_hl_11_rate_island,           // Lottie
                ),

                "feature_survey" to listOf(
                    R.drawable.bg_feature_survey_gradient, // Drawable
                    R.raw.feature_hl_12_survey,
                    "#274172".toColorStateList(),
                    "#6D98EB".toColorStateList(),
                    StringResolver.getString(c, R.string.fill_out_this_short_survey)
                ),

                "feature_notchkillauto" to listOf(
                    R.drawable.bg_feature_notchkillauto_gradient, // Drawable
                    R.raw.feature_hl_17_notchdisappearauto, // Lottie
                    "#274172".toColorStateList(),
                    "#6D98EB".toColorStateList(),
                    StringResolver.getString(c, R.string.notch_killed_automatically)
                ),

                "feature_valentine_day" to listOf(
                    R.drawable.bg_feature_valentine_gradient, // Drawable
                    R.raw.feature_hl_23_valentine,
                    "#581018".toColorStateList(),
                    "#EE3151".toColorStateList(),
                    StringResolver.getFormattedString(c, R.string.lifetime_offer_only_for_you, 50)
                ),

                "feature_patricks_day" to listOf(
                    R.drawable.bg_feature_patricks_gradient, // Drawable
                    R.raw.feature_hl_34_patricks,
                    "#003100".toColorStateList(),
                    "#FFAE4C".toColorStateList(),
                    StringResolver.getFormattedString(c, R.string.patricks_offer_only_for_you, 50)
                ),

                "feature_eid_al_fitr" to listOf(
                    R.drawable.bg_feature_eid_al_fitr_gradient, // Drawable
                    R.raw.feature_hl_33_eid_al_fitr,
                    "#503105".toColorStateList(),
                    "#FFAE4B".toColorStateList(),
                    StringResolver.getFormattedString(c, R.string.eid_al_fitr_offer_only_for_you, 50)
                ),

                "feature_holidhuleti_day" to listOf(
                    R.drawable.bg_feature_valentine_gradient, // Drawable
                    R.raw.feature_hl_32_holidhuleti,
                    "#351A68".toColorStateList(),
                    "#007AFF".toColorStateList(),
                    StringResolver.getFormattedString(c, R.string.holidhuleti_special_offer_only_for_you, 50)
                ),

                "feature_christmas_day" to listOf(
                    R.drawable.bg_feature_christmas_gradient, // Drawable
                    R.raw.feature_hl_14_christmas,
                    "#2D0508".toColorStateList(),
                    "#E3505A".toColorStateList(),
                    StringResolver.getString(c, R.string.christmas_sale_simple) + ": 50% " + StringResolver.getString(
                        c,
                        R.string.off
                    )
                ),

                "feature_newyear_day" to listOf(
                    R.drawable.bg_feature_newyear_gradient, // Drawable
                    R.raw.feature_hl_15_newyear,
                    "#381B45".toColorStateList(),
                    "#C95696".toColorStateList(),
                    StringResolver.getString(c, R.string.biggest_new_year_sale_simple) + ": 50% " + StringResolver.getString(
                        c,
                        R.string.off
                    )
                ),

                "feature_makar_sankranti" to listOf(
                    R.drawable.bg_feature_makar_sankranti_gradient, // Drawable
                    R.raw.feature_hl_21_makar_sankranti,
                    "#551700".toColorStateList(),
                    "#FF591C".toColorStateList(),
                    StringResolver.getFormattedString(c, R.string.biggest_makar_sankranti_sale, NotchPreferences.getDailyPercent(c))
                ),

                "feature_lunar_new_year" to listOf(
                    R.drawable.bg_feature_lunar_new_year_gradient, // Drawable
                    R.raw.feature_hl_25_lunar_new_year,
                    "#6C0004".toColorStateList(),
                    "#F5AC27".toColorStateList(),
                    StringResolver.getFormattedString(c, R.string.lunar_new_year_sale_some_percent, NotchPreferences.getDailyPercent(c))
                ),

                "feature_republic_day" to listOf(
                    R.drawable.bg_feature_republic_day_gradient, // Drawable
                    R.raw.feature_hl_22_in_republic_day,
                    "#3A1D00".toColorStateList(),
                    "#FF9933".toColorStateList(),
                    StringResolver.getFormattedString(c, R.string.republic_day_sale_notch, NotchPreferences.getDailyPercent(c))
                ),

                "feature_us_president_day" to listOf(
                    R.drawable.bg_feature_us_president_day_gradient, // Drawable
                    R.raw.feature_hl_24_us_president,
                    "#4D001A".toColorStateList(),
                    "#D8014A".toColorStateList(),
                    StringResolver.getFormattedString(c, R.string.us_president_day_sale_notch, NotchPreferences.getDailyPercent(c))
                ),

                "feature_super_sunday" to listOf(
                    R.drawable.bg_feature_super_sunday_gradient, // Drawable
                    R.raw.feature_hl_19_super_sunday,
                    "#351A68".toColorStateList(),
                    "#7567FF".toColorStateList(),
                    StringResolver.getFormattedString(c, R.string.lifetime_offer_only_for_you, NotchPreferences.getDailyPercent(c))
                ),

                "feature_super_friday" to listOf(
                    R.drawable.bg_feature_super_friday_gradient, // Drawable
                    R.raw.feature_hl_16_friday,
                    "#351A68".toColorStateList(),
                    "#7567FF".toColorStateList(),
                    StringResolver.getString(c, R.string.friday_sale) + ": " + StringResolver.getString(
                        c,
                        R.string.get_up_to
                    ) + " 80% " + StringResolver.getString(
                        c,
                        R.string.off
                    )
                ),

                "feature_weather" to listOf(
                    R.drawable.bg_feature_weather_gradient, // Drawable
                    R.raw.feature_hl_05_weather,
                    "#033857".toColorStateList(),
                    "#3382FF".toColorStateList(),
                    StringResolver.getString(c, R.string.live_weather_in_island)
                ),

                "feature_live_cricscore" to listOf(
                    R.drawable.bg_feature_live_cricscore_gradient, // Drawable
                    R.raw.feature_hl_29_live_cricscore,
                    "#083268".toColorStateList(),
                    "#007AFF".toColorStateList(),
                    StringResolver.getString(c, R.string.live_score_right_on_the_notch)
                ),

                "feature_small_charging" to listOf(
                    R.drawable.bg_feature_smallcharging_gradient, // Drawable
                    R.raw.feature_hl_06_small_charging_anim,
                    "#414D83".toColorStateList(),
                    "#3382FF".toColorStateList(),
                    StringResolver.getString(c, R.string.small_notch_charge_animation)
                ),

                "feature_refer_get_premium" to listOf(
                    R.drawable.bg_feature_refer_get_premium_gradient, // Drawable
                    R.raw.feature_hl_18_refer_get_premium,
                    "#351A68".toColorStateList(),
                    "#7567FF".toColorStateList(),
                    StringResolver.getString(c, R.string.refer_and_get_premium_feature)
                ),

                "feature_text_customization" to listOf(
                    R.drawable.bg_feature_textcustomize_gradient, // Drawable
                    R.raw.feature_hl_03_text_customize,
                    "#414D83".toColorStateList(),
                    "#3382FF".toColorStateList(),
                    StringResolver.getString(c, R.string.text_customization_of_notification)
                ),

                "feature_hide_system_popup" to listOf(
                    R.drawable.bg_feature_hide_system_popup_gradient, // Drawable
                    R.raw.feature_hl_09_hide_system_popup,
                    "#1A373C".toColorStateList(),
                    "#33AF96".toColorStateList(),
                    StringResolver.getString(c, R.string.disable_double_popup)
                ),

                "feature_quick_control" to listOf(
                    R.drawable.bg_feature_quick_control_gradient, // Drawable
                    R.raw.feature_hl_10_quick_controls,
                    "#274172".toColorStateList(),
                    "#6D98EB".toColorStateList(),
                    StringResolver.getString(c, R.string.quick_controls_at_glance)
                ),

                "feature_ai_notch" to listOf(
                    R.drawable.bg_feature_ai_notch_gradient, // Drawable
                    R.raw.feature_hl_30_ai_notch,
                    "#351A68".toColorStateList(),
                    "#007AFF".toColorStateList(),
                    StringResolver.getString(c, R.string.explore_new_ai_mode)
                ),

                "feature_fav_contacts" to listOf(
                    R.drawable.bg_feature_ai_notch_gradient, // Drawable
                    R.raw.feature_hl_31_fav_contacts,
                    "#351A68".toColorStateList(),
                    "#007AFF".toColorStateList(),
                    StringResolver.getString(c, R.string.explore_new_favorite_contact)
                ),

                "feature_standby_mode" to listOf(
                    R.drawable.bg_feature_standby_mode_gradient, // Drawable
                    R.raw.feature_hl_26_standby_mode,
                    "#351A68".toColorStateList(),
                    "#7567FF".toColorStateList(),
                    StringResolver.getString(c, R.string.standby_mode_clock_calender_weather)
                ),

                "feature_bluetooth" to listOf(
                    R.drawable.bg_feature_bluetooth_gradient, // Drawable
                    R.raw.feature_hl_02_bluetooth,
                    "#001E57".toColorStateList(),
                    "#8F64F5".toColorStateList(),
                    StringResolver.getString(c, R.string.bluetooth_status_in_island)
                ),

                "feature_call_enhance" to listOf(
                    R.drawable.bg_feature_call_gradient, // Drawable
                    R.raw.feature_hl_07_call,
                    "#122427".toColorStateList(),
                    "#00AAC8".toColorStateList(),
                    StringResolver.getString(c, R.string.enhanced_calling_features)
                ),

                "feature_map_navigation" to listOf(
                    R.drawable.bg_feature_map_gradient, // Drawable
                    R.raw.feature_hl_01_map_nav,
                    "#033857".toColorStateList(),
                    "#3478F6".toColorStateList(),
                    StringResolver.getString(c, R.string.live_map_navigation_in_island)
                ),

                "feature_live_alerts" to listOf(
                    R.drawable.bg_feature_system_alert_gradient, // Drawable
                    R.raw.feature_hl_08_system_alert,
                    "#001E57".toColorStateList(),
                    "#8F64F5".toColorStateList(),
                    StringResolver.getString(c, R.string.system_live_alerts)
                ),

                "feature_more_apps" to listOf(
                    R.drawable.bg_feature_more_apps_gradient, // Drawable
                    R.raw.feature_hl_20_more_apps,
                    "#351A68".toColorStateList(),
                    "#7567FF".toColorStateList(),
                    StringResolver.getString(c, R.string.explore_more_our_os_look_apps)
                ),

                "feature_voice_recording" to listOf(
                    R.drawable.bg_feature_voice_recording_gradient, // Drawable
                    R.raw.feature_hl_27_voice_recording,
                    "#2D0508".toColorStateList(),
                    "#E3505A".toColorStateList(),
                    StringResolver.getString(c, R.string.voice_recording_just_got_better)
                ),

                "feature_testimonial" to listOf(
                    R.drawable.bg_feature_testimonial_gradient, // Drawable
                    R.raw.feature_hl_28_testimonial,
                    "#351A68".toColorStateList(),
                    "#7567FF".toColorStateList(),
                    StringResolver.getString(
                        c,
                        when (isFreeUsersLikeMode) {
                            // A value of 0 selects the 15-days-premium testimonial text. Any other
                            // value selects the get-featured text.
                            0 -> R.string.give_testimonial_15_days_premium
                            else -> R.string.give_testimonial_get_featured
                        }
                    )
                ),

                "feature_auto_color" to listOf(
                    R.drawable.bg_feature_autocolor_gradient, // Drawable
                    R.raw.feature_hl_04_auto_color,
                    "#414D83".toColorStateList(),
                    "#3382FF".toColorStateList(),
                    StringResolver.getString(c, R.string.app_wise_auto_bg_color)
                )
            )


            // Unknown keys fall back to the auto-color entry. The empty list applies only if that
            // entry were absent, in which case every value comes from the defaults below.
            val config = map[featureName] ?: map["feature_auto_color"] ?: listOf()

            // Extract values safely
            val bgRes = config.getOrNull(0) as? Int ?: R.drawable.bg_feature_autocolor_gradient
            // Each slot is read by position and type, so a missing or mistyped item falls back to
            // its default instead of throwing.
            val lottieRes = config.getOrNull(1) as? Int ?: R.raw.feature_hl_04_auto_color
            // The rate-app entry has only two items, so it gets a white background tint, a #3478F6
            // accent tint and the auto-color label.
            val bgColor = config.getOrNull(2) as? ColorStateList ?: "#FFFFFF".toColorStateList()
            val txtColor = config.getOrNull(3) as? ColorStateList ?: "#3478F6".toColorStateList()

            // Fall back to the auto color label
            val labelText = config.getOrNull(4) as? String
                ?: StringResolver.getString(c, R.string.app_wise_auto_bg_color)

            // 3. Apply UI changes


            val drawable: Drawable? = ContextCompat.getDrawable(c, bgRes)
            // Mutating gives this view its own drawable state, so later changes to it do not
            // affect other drawables loaded from the same resource.
            val mutatedBg = drawable?.mutate()

            // Each target view may be null, and a null view is skipped without error.
            NotchLayoutHolder.getLeftCard()?.background = mutatedBg
            NotchLayoutHolder.getRootLayout()?.backgroundTintList = bgColor
            NotchLayoutHolder.getDigitalWeatherLabel()?.backgroundTintList =
                txtColor
            NotchLayoutHolder.getAddressText()?.text = labelText

            AlarmSync.sync()

            // 4. Handle Audio
            if (featureName == "feature_christmas_day") {
                // Only Christmas plays audio. Because the sound loops, it continues until
                // hideFeature or releasePlayer stops it.
                playAudio(c, R.raw.christmas_audio)
            }

            // 5. Set animation from RAW resource (not assets)
            NotchLayoutHolder.getRecordingLottie()?.apply {
                // The new animation is set, then any running playback and listeners are cleared
                // and progress is rewound to zero before looping playback starts, so each show
                // begins from the first frame without listeners left from an earlier run.
                setAnimation(lottieRes)
                cancelAnimation()
                removeAllAnimatorListeners()
                clearAnimation()
                progress = 0f
                loop(true)
                playAnimation()
            }

            // Reached only when every step above succeeded, which lets hideFeature reset the
            // animation.
            isIdle = false

            // 6. Log the shown feature
            when (currentFeature) {
                "feature_whats_new" -> {
                    // Each case logs a "Notch" category event through the accessibility service's
                    // context rather than through the context parameter. Keys without a case log
                    // nothing.
                    MyAppIsland.logEvent(
                        MyAccesibilityService.getAppContext(),
                        "Notch",
                        "FeatureHLShow_WhatsNew"
                    )
                }

                "feature_fav_contacts" -> {
                    MyAppIsland.logEvent(
                        MyAccesibilityService.getAppContext(),
                        "Notch",
                        "FeatureHLShow_FavContacts"
                    )
                }

                "feature_ai_notch" -> {
                    MyAppIsland.logEvent(MyAccesibilityService.getAppContext(), "Notch", "FeatureHLShow_Ai")
                }

                "feature_auto_color" -> {
                    MyAppIsland.logEvent(
                        MyAccesibilityService.getAppContext(),
                        "Notch",
                        "FeatureHLShow_AutoColor"
                    )
                }

                "feature_bluetooth" -> {
                    MyAppIsland.logEvent(
                        MyAccesibilityService.getAppContext(),
                        "Notch",
                        "FeatureHLShow_Bluetooth"
                    )
                }

                "feature_call_enhance" -> {
                    MyAppIsland.logEvent(MyAccesibilityService.getAppContext(), "Notch", "FeatureHLShow_Call")
                }

                "feature_hide_system_popup" -> {
                    MyAppIsland.logEvent(
                        MyAccesibilityService.getAppContext(),
                        "Notch",
                        "FeatureHLShow_HideDoublePopup"
                    )
                }

                "feature_live_alerts" -> {
                    MyAppIsland.logEvent(MyAccesibilityService.getAppContext(), "Notch", "FeatureHLShow_LiveAlerts")
                }

                "feature_live_cricscore" -> {
                    MyAppIsland.logEvent(MyAccesibilityService.getAppContext(), "Notch", "FeatureHLShow_Cricscore")
                }

                "feature_map_navigation" -> {
                    MyAppIsland.logEvent(MyAccesibilityService.getAppContext(), "Notch", "FeatureHLShow_Map")
                }

                "feature_more_apps" -> {
                    MyAppIsland.logEvent(MyAccesibilityService.getAppContext(), "Notch", "FeatureHLShow_MoreApps")
                }

                "feature_quick_control" -> {
                    MyAppIsland.logEvent(
                        MyAccesibilityService.getAppContext(),
                        "Notch",
                        "FeatureHLShow_QuickControl"
                    )
                }

                "feature_small_charging" -> {
                    MyAppIsland.logEvent(
                        MyAccesibilityService.getAppContext(),
                        "Notch",
                        "FeatureHLShow_ChargingAnim"
                    )
                }

                "feature_standby_mode" -> {
                    MyAppIsland.logEvent(
                        MyAccesibilityService.getAppContext(),
                        "Notch",
                        "FeatureHLShow_StandbyMode"
                    )
                }

                "feature_text_customization" -> {
                    MyAppIsland.logEvent(
                        MyAccesibilityService.getAppContext(),
                        "Notch",
                        "FeatureHLShow_TextCustom"
                    )
                }

                "feature_valentine_day" -> {
                    MyAppIsland.logEvent(
                        MyAccesibilityService.getAppContext(),
                        "Notch",
                        "FeatureHLShow_ValentinesDay"
                    )
                }

                "feature_testimonial" -> {
                    MyAppIsland.logEvent(
                        MyAccesibilityService.getAppContext(),
                        "Notch",
                        "FeatureHLShow_Testimonial"
                    )
                }

                "feature_voice_recording" -> {
                    MyAppIsland.logEvent(
                        MyAccesibilityService.getAppContext(),
                        "Notch",
                        "FeatureHLShow_VoiceRecording"
                    )
                }

                "feature_makar_sankranti" -> {
                    MyAppIsland.logEvent(
                        MyAccesibilityService.getAppContext(),
                        "Notch",
                        "FeatureHLShow_MakarSankranti"
                    )
                }

                "feature_eid_al_fitr" -> {
                    MyAppIsland.logEvent(
                        MyAccesibilityService.getAppContext(),
                        "Notch",
                        "FeatureHLShow_EidAlFitrDay"
                    )
                }

                "feature_lunar_new_year" -> {
                    MyAppIsland.logEvent(
                        MyAccesibilityService.getAppContext(),
                        "Notch",
                        "FeatureHLShow_LunarNewYear"
                    )
                }

                "feature_weather" -> {
                    MyAppIsland.logEvent(MyAccesibilityService.getAppContext(), "Notch", "FeatureHLShow_Weather")
                }

                "feature_christmas_day" -> {
                    MyAppIsland.logEvent(
                        MyAccesibilityService.getAppContext(),
                        "Notch",
                        "FeatureHLShow_ChristmasDay"
                    )
                }

                "feature_holidhuleti_day" -> {
                    MyAppIsland.logEvent(
                        MyAccesibilityService.getAppContext(),
                        "Notch",
                        "FeatureHLShow_HoliDhuletiDay"
                    )
                }

                "feature_super_friday" -> {
                    MyAppIsland.logEvent(
                        MyAccesibilityService.getAppContext(),
                        "Notch",
                        "FeatureHLShow_FridayDay"
                    )
                }

                "feature_newyear_day" -> {
                    MyAppIsland.logEvent(
                        MyAccesibilityService.getAppContext(),
                        "Notch",
                        "FeatureHLShow_NewYearDay"
                    )
                }

                "feature_patricks_day" -> {
                    MyAppIsland.logEvent(
                        MyAccesibilityService.getAppContext(),
                        "Notch",
                        "FeatureHLShow_PatricksDay"
                    )
                }

                "feature_republic_day" -> {
                    MyAppIsland.logEvent(
                        MyAccesibilityService.getAppContext(),
                        "Notch",
                        "FeatureHLShow_InRepublicDay"
                    )
                }

                "feature_refer_get_premium" -> {
                    MyAppIsland.logEvent(
                        MyAccesibilityService.getAppContext(),
                        "Notch",
                        "FeatureHLShow_ReferGetPremium"
                    )
                }

                "feature_super_sunday" -> {
                    MyAppIsland.logEvent(
                        MyAccesibilityService.getAppContext(),
                        "Notch",
                        "FeatureHLShow_SuperSunday"
                    )
                }

                "feature_survey" -> {
                    MyAppIsland.logEvent(
                        MyAccesibilityService.getAppContext(),
                        "Notch",
                        "FeatureHLShow_Survey"
                    )
                }

                "feature_rate_app" -> {
                    MyAppIsland.logEvent(
                        MyAccesibilityService.getAppContext(),
                        "Notch",
                        "FeatureHLShow_Rate_Island"
                    )
                }

                "feature_us_president_day" -> {
                    MyAppIsland.logEvent(
                        MyAccesibilityService.getAppContext(),
                        "Notch",
                        "FeatureHLShow_USPresidentDay"
                    )
                }

                "feature_notchkillauto" -> {

                    // Trimmed, lowercased manufacturer; "unknown" if it does not start with a letter
                    val mansfe = try {
                        // The locale-independent lowercase keeps the event suffix stable across
                        // device languages. For example, " Xyz " becomes "xyz", and the event
                        // becomes FeatureHLShow_NotchKill_xyz.
                        val manufacturer = (Build.MANUFACTURER ?: "").trim().lowercase(Locale.ROOT)
                        val first = manufacturer.firstOrNull()

                        // A value that is blank or starts with a digit or symbol, such as "1abc",
                        // is logged as "unknown" instead.
                        if (first != null && first.isLetter()) {
                            manufacturer
                        } else {
                            "unknown"
                        }

                    } catch (e: Exception) {
                        "" // Fail-safe: return empty if validation error occurs
                    }

                    // The suffix is the value from the try block, or an empty suffix if that block
                    // threw.
                    MyAppIsland.logEvent(
                        MyAccesibilityService.getAppContext(),
                        "Notch",
                        "FeatureHLShow_NotchKill_${mansfe}"
                    )
                }
            }

        } catch (_: Exception) {

        }
    }

    // Function to hide feature
    fun hideFeature() {
        // Audio is always released. The animation is reset only after a successful show, or after
        // setIdle(false).
        try {
            releasePlayer()

            // When the value is already idle, repeated calls only release the player again.
            if (!isIdle) {
                NotchLayoutHolder.getRecordingLottie()?.apply {
                    cancelAnimation()
                    removeAllAnimatorListeners()
                    clearAnimation()
                    progress = 0f
                }
                isIdle = true
            }
        } catch (_: Exception) {
        }
    }

    // State Setters
    fun setCurrentFeature(name: String) {
        // Changes what getCurrentFeature returns. The next showFeature call overwrites it.
        currentFeature = name
    }

    fun setIdle(v: Boolean) {
        // Setting false makes the next hideFeature reset the animation, and setting true makes it
        // skip the reset.
        isIdle = v
    }

    /**
     * Builds a single-color list from a hex string, for example "#001E57". Color.parseColor throws
     * IllegalArgumentException on an unparseable string, which inside showFeature ends the whole
     * call.
     */
    private fun String.toColorStateList(): ColorStateList =
        ColorStateList.valueOf(Color.parseColor(this))
}
