/*
 * Backs a RecyclerView list of feature cards and sends each card's button to the screen or system
 * action that belongs to that feature. WhatsNewAdapter inflates one item layout per row. It fills
 * the heading, the description, and either a still image or a Lottie animation from a
 * WhatsNewFeatureModel, then wires the button to launchFeature. launchFeature logs an analytics
 * event and switches on the model's FeatureType. Many branches start an in-app activity, often
 * with a "highlight_layout_name" extra naming a section of the target screen; others fire a system
 * intent such as sound or Bluetooth settings. Most branches catch their own exceptions and show a
 * short toast instead of crashing.
 */
package app.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.hardware.camera2.CameraAccessException
import android.provider.AlarmClock
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.ads.ConnectionDialog
import app.features.FeatureType
import app.notch2.IslandPrefs
import app.recorder.CallKeywordMatcher
import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.Models.WhatsNewFeatureModel
import com.zentenix.notchscreenviex.activity.BluetoothActivity
import com.zentenix.notchscreenviex.activity.BorderAnimationActivity
import com.zentenix.notchscreenviex.activity.CricScoreActivity
import com.zentenix.notchscreenviex.activity.DiscoverMoreAppsActivity
import com.zentenix.notchscreenviex.activity.DisplayActivity
import com.zentenix.notchscreenviex.activity.HideNotchAppActivity
import com.zentenix.notchscreenviex.activity.LiveAlertsActivity
import com.zentenix.notchscreenviex.activity.MainActivity
import com.zentenix.notchscreenviex.activity.MultiActionActivity
import com.zentenix.notchscreenviex.activity.OtherNotchSettingsActivity
import com.zentenix.notchscreenviex.activity.QuickSettingsActivity
import com.zentenix.notchscreenviex.activity.ReferToGetPremiumActivity
import com.zentenix.notchscreenviex.activity.SmallChargingNotchAnimActivity
import com.zentenix.notchscreenviex.activity.TestimonialActivity
import com.zentenix.notchscreenviex.activity.WaveThemeMore
import com.zentenix.notchscreenviex.activity.WeatherActivity
import com.zentenix.notchscreenviex.customthemeviews.MyLanguageTextView
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.helpers.NetworkUtils
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences

/**
 * Holds the hosting activity, which is the Context for inflating rows and the launcher for button
 * taps, and a read-only list whose order is the order of the cards. The list is only read by
 * position here and is never changed, so any change to it shows up only after the adapter is
 * notified.
 */
class WhatsNewAdapter(
    private val activity: Activity,
    private val whatsnewFeatureList: List<WhatsNewFeatureModel>
) : RecyclerView.Adapter<WhatsNewAdapter.WhatsNewViewHolder>() {

    /**
     * It is public, so it can be called with any activity and model, not only from a row's button.
     * The activity parameter shadows the field of the same name, and every branch uses the
     * parameter, so the passed activity starts the intents and shows the toasts.
     */
    @SuppressLint("UseKtx")
    @Suppress("DEPRECATION")
    fun launchFeature(activity: Activity, model: WhatsNewFeatureModel) {
        // Logged before the switch for every type, including the three with empty branches, so an
        // event is recorded even when nothing opens or the launch fails. The BLUETOOTH and
        // AUTO_COLOR branches log a second event on top of this one.
        MyAppIsland.logAnalyticsEvent(activity, "TryNowWhatsNew", model.eventName)

        // Each branch handles its own failure, so an exception in one feature shows a toast rather
        // than leaving the method. REMOVE_NOTCH_IN_APP has no try, so a failed start there
        // propagates to the caller.
        when (model.type) {
            FeatureType.TRY_MORE_APPS -> {
                try {
                    val i = Intent(activity, DiscoverMoreAppsActivity::class.java)
                    activity.startActivity(i)
                } catch (e: Exception) {
                    Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show()
                }
            }

            FeatureType.LIVE_CRI_SCORE -> {
                try {
                    // This is the only branch that checks connectivity first; with no network,
                    // ConnectionDialog is shown instead of the score screen.
                    if (NetworkUtils.isNetworkConnected(activity)) {
                        val i = Intent(activity, CricScoreActivity::class.java)
                        activity.startActivity(i)
                    } else {
                        ConnectionDialog.showDialog(activity)
                    }
                } catch (e: Exception) {
                    Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show()
                }
            }

            FeatureType.FLASHLIGHT -> {
                try {
                    // The torch is only toggled while the accessibility service is running.
                    // Otherwise the user is asked to enable the service named by
                    // CallKeywordMatcher.getServiceLabel().
                    MyAccesibilityService.apply {
                        // When the service reports running but its service reference is null, the
                        // let block is skipped and nothing happens, with no toast.
                        if (isRunning()) {
                            service?.let {
                                try {
                                    // Toggle the torch on the first camera
                                    val cameraId =
                                        IslandPrefs.getCameraManager()?.cameraIdList?.getOrNull(0)

                                    // getOrNull(0) yields null both for a null camera manager and
                                    // for an empty id list, so both cases fall to the else branch.
                                    if (cameraId != null) {
                                        // The direction comes from the stored flag, not from
                                        // asking the camera: a false isFlashlightOn() turns the
                                        // torch on, and a true one turns it off. This block writes
                                        // that flag only in the no-camera case below.
                                        if (!IslandPrefs.isFlashlightOn()) {
                                            IslandPrefs.getCameraManager()
                                                ?.setTorchMode(
                                                    cameraId, true
                                                )
                                        } else {

                                            IslandPrefs.getCameraManager()
                                                ?.setTorchMode(
                                                    cameraId, false
                                                )
                                        }
                                    } else {
                                        // With no usable camera, the flag is reset to off, so by
                                        // the check above the next toggle tries to turn the torch
                                        // on.
                                        IslandPrefs.setFlashlightOn(false)
                                        Toast.makeText(
                                            activity,
                                            "Please turn on flashlight", Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                } catch (e: CameraAccessException) {
                                    // CameraAccessException is caught ahead of the general
                                    // Exception; both catches show the same message.
                                    Toast.makeText(
                                        activity,
                                        "Please turn on flashlight", Toast.LENGTH_SHORT
                                    ).show()
                                } catch (e: Exception) {
                                    Toast.makeText(
                                        activity,
                                        "Please turn on flashlight", Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        } else {
                            Toast.makeText(
                                activity, "Please turn on ${CallKeywordMatcher.getServiceLabel()}!",
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        }
                    }
                } catch (e: Exception) {
                    // The outer catch covers failures outside the inner camera try, such as in
                    // isRunning() or in the service prompt toast. The nested try shows the same
                    // toast once more if the first attempt throws.
                    try {
                        Toast.makeText(activity, "Please turn on flashlight", Toast.LENGTH_SHORT)
                            .show()
                    } catch (e: Exception) {
                        Toast.makeText(activity, "Please turn on flashlight", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }

            FeatureType.QUICK_CONTROL -> {
                try {
                    val i = Intent(activity, QuickSettingsActivity::class.java)
                    activity.startActivity(i)
                } catch (e: Exception) {
                    Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show()
                }
            }

            FeatureType.ALARM_TIMER -> {
                try {
                    val intent = Intent(AlarmClock.ACTION_SHOW_ALARMS)
                    // FLAG_ACTIVITY_NEW_TASK starts the clock app in its own task rather than on
                    // top of this app's task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // resolveActivity returns null when no installed activity handles the intent,
                    // so the toast is shown instead of letting startActivity throw
                    // ActivityNotFoundException.
                    if (intent.resolveActivity(activity.packageManager) != null) {
                        activity.startActivity(intent)
                    } else {
                        Toast.makeText(activity, "Clock app not found", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Toast.makeText(activity, "Clock app not found", Toast.LENGTH_SHORT).show()
                }
            }

            FeatureType.SILENT_RING -> {
                try {
                    // Unlike the clock branch, there is no resolve check; if nothing handles
                    // ACTION_SOUND_SETTINGS, startActivity throws and the catch shows the toast.
                    val intent = Intent(Settings.ACTION_SOUND_SETTINGS)
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    Toast.makeText(activity, "Unable to open sound settings", Toast.LENGTH_SHORT)
                        .show()
                }
            }

            FeatureType.REMOVE_NOTCH_IN_APP -> {
                // This start is not wrapped in try, so an exception from startActivity leaves
                // launchFeature and reaches the click listener.
                val i = Intent(activity, HideNotchAppActivity::class.java)
                activity.startActivity(i)
            }

            FeatureType.DOWNLOADING_NOTCH -> {
                try {
                    val i = Intent(activity, LiveAlertsActivity::class.java)
                    // The same "highlight_layout_name" key is used for launches of
                    // LiveAlertsActivity, QuickSettingsActivity and OtherNotchSettingsActivity.
                    // Its value always comes from a getter on the target activity class itself.
                    // DOT_INDICATOR, VOICE_RECORDER and FACE_ANIMATION differ from this branch
                    // only in which getter they call.
                    i.putExtra("highlight_layout_name", LiveAlertsActivity.getDownloadingNotchLayoutName())
                    activity.startActivity(i)
                } catch (e: Exception) {
                    Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show()
                }
            }

            FeatureType.DOT_INDICATOR -> {
                try {
                    val i = Intent(activity, LiveAlertsActivity::class.java)
                    i.putExtra("highlight_layout_name", LiveAlertsActivity.getDotIndicatorLayoutName())
                    activity.startActivity(i)
                } catch (e: Exception) {
                    Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show()
                }
            }

            FeatureType.HIDE_SYSTEM_NOTIFICATION -> {
                try {
                    val intent = Intent(activity, MainActivity::class.java).apply {
                        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity in the task to
                        // the front and drops the activities above it. If MainActivity is already
                        // on top, it receives this intent through onNewIntent instead of being
                        // recreated. NEW_TASK lets the start work from any task.
                        addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP or
                                    Intent.FLAG_ACTIVITY_NEW_TASK
                        )
                        putExtra("zoomHideSystemNotif", true)
                    }
                    activity.startActivity(intent)
                    // The calling activity is finished right after the start, so it does not stay
                    // behind MainActivity. If startActivity throws, finish is skipped and only the
                    // toast shows.
                    activity.finish()
                } catch (e: Exception) {
                    Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show()
                }
            }

            FeatureType.AI_NOTCH -> {
                try {
                    // AI_NOTCH, FAVORITE_CONTACTS and STANDBY_MODE all open QuickSettingsActivity
                    // and differ only in the layout name passed. QUICK_CONTROL opens the same
                    // screen with no highlight extra.
                    val i = Intent(activity, QuickSettingsActivity::class.java)
                    i.putExtra(
                        "highlight_layout_name",
                        QuickSettingsActivity.getAiNotchLayoutName()
                    )
                    activity.startActivity(i)
                } catch (e: Exception) {
                    Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show()
                }
            }

            FeatureType.FAVORITE_CONTACTS -> {
                try {
                    val i = Intent(activity, QuickSettingsActivity::class.java)
                    i.putExtra(
                        "highlight_layout_name",
                        QuickSettingsActivity.getFavoriteContactsLayoutName()
                    )
                    activity.startActivity(i)
                } catch (e: Exception) {
                    Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show()
                }
            }

            FeatureType.VOICE_RECORDER -> {
                try {
                    val i = Intent(activity, LiveAlertsActivity::class.java)
                    i.putExtra("highlight_layout_name", LiveAlertsActivity.getVoiceRecorderLayoutName())
                    activity.startActivity(i)
                } catch (e: Exception) {
                    Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show()
                }
            }

            FeatureType.STANDBY_MODE -> {
                try {
                    val i = Intent(activity, QuickSettingsActivity::class.java)
                    i.putExtra("highlight_layout_name", QuickSettingsActivity.getStandbyModeLayoutName())
                    activity.startActivity(i)
                } catch (e: Exception) {
                    Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show()
                }
            }

            FeatureType.NOTCH_PARTITION -> {
                try {
                    val i = Intent(activity, MultiActionActivity::class.java)
                    activity.startActivity(i)
                } catch (e: Exception) {
                    Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show()
                }
            }

            FeatureType.BLUETOOTH -> {
                // NotchPreferences.shouldOpenBluetoothSettings chooses between the system
                // Bluetooth settings and the in-app BluetoothActivity. Each path logs its own
                // second event, "BluetoothSettings" or "BluetoothScreen", before starting. Each
                // path has its own try, so a failure on either path shows the same toast.
                if (NotchPreferences.shouldOpenBluetoothSettings(activity)) {
                    try {
                        MyAppIsland.logAnalyticsEvent(
                            activity,
                            "TryNowWhatsNew",
                            "BluetoothSettings"
                        )
                        val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
                        // CLEAR_TOP and NEW_TASK are set only on the system settings intent; the
                        // in-app path below starts BluetoothActivity with no flags.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                        Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    try {
                        MyAppIsland.logAnalyticsEvent(activity, "TryNowWhatsNew", "BluetoothScreen")
                        val i = Intent(activity, BluetoothActivity::class.java)
                        activity.startActivity(i)
                    } catch (e: Exception) {
                        Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show()
                    }
                }
            }

            FeatureType.LANDSCAPE -> {
                try {
                    // LANDSCAPE, DARK_THEME, GAME_MODE and TWO_NOTCH all open
                    // OtherNotchSettingsActivity and differ only in the highlight name from its
                    // getters.
                    val i = Intent(activity, OtherNotchSettingsActivity::class.java)
                    i.putExtra(
                        "highlight_layout_name",
                        OtherNotchSettingsActivity.getLandscapeLayoutName()
                    )
                    activity.startActivity(i)
                } catch (e: Exception) {
                    Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show()
                }
            }

            FeatureType.FACE_ANIMATION -> {
                try {
                    val i = Intent(activity, LiveAlertsActivity::class.java)
                    i.putExtra("highlight_layout_name", LiveAlertsActivity.getFaceAnimationLayoutName())
                    activity.startActivity(i)
                } catch (e: Exception) {
                    Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show()
                }
            }

            FeatureType.TESTIMONIAL -> {
                try {
                    val i = Intent(activity, TestimonialActivity::class.java)
                    activity.startActivity(i)
                } catch (e: Exception) {
                    Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show()
                }
            }

            FeatureType.TEXT_CUSTOMIZATION -> {
                try {
                    // DisplayActivity gets a different boolean extra per feature:
                    // "key_scroll_text_customize" here and "highlight_autocolor" in the AUTO_COLOR
                    // branch.
                    val i = Intent(activity, DisplayActivity::class.java).apply {
                        putExtra("key_scroll_text_customize", true)
                    }
                    activity.startActivity(i)
                } catch (e: Exception) {
                    Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show()
                }
            }

            FeatureType.DARK_THEME -> {
                try {
                    val i = Intent(activity, OtherNotchSettingsActivity::class.java)
                    i.putExtra(
                        "highlight_layout_name",
                        OtherNotchSettingsActivity.getDarkThemeLayoutName()
                    )
                    activity.startActivity(i)
                } catch (e: Exception) {
                    Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show()
                }
            }

            FeatureType.GAME_MODE -> {
                try {
                    val i = Intent(activity, OtherNotchSettingsActivity::class.java)
                    i.putExtra(
                        "highlight_layout_name",
                        OtherNotchSettingsActivity.getGameModeLayoutName()
                    )
                    activity.startActivity(i)
                } catch (e: Exception) {
                    Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show()
                }
            }

            FeatureType.AUTO_COLOR -> {
                try {
                    MyAppIsland.logAnalyticsEvent(activity, "TryNowWhatsNew", "AutoColor")
                    val i = Intent(activity, DisplayActivity::class.java).apply {
                        putExtra("highlight_autocolor", true)
                    }
                    activity.startActivity(i)
                } catch (e: Exception) {
                    Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show()
                }
            }

            FeatureType.TWO_NOTCH -> {
                try {
                    val i = Intent(activity, OtherNotchSettingsActivity::class.java)
                    i.putExtra(
                        "highlight_layout_name",
                        OtherNotchSettingsActivity.getTwoNotchLayoutName()
                    )
                    activity.startActivity(i)
                } catch (e: Exception) {
                    Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show()
                }
            }

            FeatureType.REFER_PREMIUM -> {
                try {
                    val i = Intent(activity, ReferToGetPremiumActivity::class.java)
                    activity.startActivity(i)
                } catch (e: Exception) {
                    Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show()
                }
            }

            FeatureType.MAP_DIRECTION -> {
                try {
                    // setClassName sets an explicit package and activity, so the resolveActivity
                    // check below passes only when that exact component is installed. It does not
                    // fall back to another maps app.
                    val intent = Intent(Intent.ACTION_MAIN).apply {
                        setClassName(
                            "com.google.android.apps.maps",
                            "com.google.android.maps.MapsActivity"
                        )
                    }
                    // A null result shows the toast instead of starting. ActivityNotFoundException
                    // is still caught ahead of the general Exception, and every path gives the
                    // same "not installed" message.
                    if (intent.resolveActivity(activity.packageManager) != null) {
                        activity.startActivity(intent)
                    } else {
                        Toast.makeText(
                            activity,
                            "Google Maps is not installed",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(activity, "Google Maps is not installed", Toast.LENGTH_SHORT)
                        .show()
                } catch (e: Exception) {
                    Toast.makeText(activity, "Google Maps is not installed", Toast.LENGTH_SHORT)
                        .show()
                }
            }

            FeatureType.MUSIC_PLAYBACK -> {
                try {
                    val intent = Intent(Intent.ACTION_MAIN).apply {
                        // ACTION_MAIN with CATEGORY_APP_MUSIC matches any installed app that
                        // declares the music category. When no app declares it, resolveActivity
                        // returns null and the toast is shown.
                        addCategory(Intent.CATEGORY_APP_MUSIC)
                    }
                    if (intent.resolveActivity(activity.packageManager) != null) {
                        activity.startActivity(intent)
                    } else {
                        Toast.makeText(activity, "No music app found", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(activity, "No music app found", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    Toast.makeText(activity, "No music app found", Toast.LENGTH_SHORT).show()
                }
            }

            FeatureType.CHARGING_SCREEN -> {
                try {
                    val i = Intent(activity, WaveThemeMore::class.java)
                    activity.startActivity(i)
                } catch (e: Exception) {
                    Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show()
                }
            }

            FeatureType.FLASHY_BORDER -> {
                try {
                    val i = Intent(activity, BorderAnimationActivity::class.java)
                    activity.startActivity(i)
                } catch (e: Exception) {
                    Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show()
                }
            }

            FeatureType.WEATHER -> {
                try {
                    val i = Intent(activity, WeatherActivity::class.java)
                    activity.startActivity(i)
                } catch (e: Exception) {
                    Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show()
                }
            }


            FeatureType.SMALL_CHARGING -> {
                try {
                    val i = Intent(activity, SmallChargingNotchAnimActivity::class.java)
                    activity.startActivity(i)
                } catch (e: Exception) {
                    Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show()
                }
            }

            // CALL_SPEAKER, MUTE_NOTIFICATION and SCREEN_RECORDING do nothing beyond the analytics
            // event. onBindViewHolder hides the button for these same three types, so a row tap
            // cannot reach these branches.
            FeatureType.CALL_SPEAKER -> {

            }

            FeatureType.MUTE_NOTIFICATION -> {

            }

            FeatureType.SCREEN_RECORDING -> {

            }
        }
    }

    /**
     * Looks up each child view once, when the holder is created, so every bind reuses the
     * references. Each id must exist in R.layout.item_whatnew; a null from findViewById assigned
     * to these non-null properties throws while the holder is being built.
     */
    class WhatsNewViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headingView: MyLanguageTextView = itemView.findViewById(R.id.txt_Heading)
        val descriptionView: MyLanguageTextView = itemView.findViewById(R.id.txtDes)
        val buttonTextView: MyLanguageTextView = itemView.findViewById(R.id.txtBtn)
        val buttonLayout: LinearLayout = itemView.findViewById(R.id.btnLayout)
        val animationView: LottieAnimationView = itemView.findViewById(R.id.lottieImg)
        val imageView: ImageView = itemView.findViewById(R.id.onlyImg)
    }

    /**
     * attachToRoot is false because RecyclerView adds the view itself. Passing parent still lets
     * the item layout's own layout params apply.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WhatsNewViewHolder {
        val view =
            LayoutInflater.from(activity).inflate(R.layout.item_whatnew, parent, false)
        return WhatsNewViewHolder(view)
    }

    /**
     * An empty list gives zero rows, so onBindViewHolder and launchFeature are never reached from
     * this adapter.
     */
    override fun getItemCount(): Int = whatsnewFeatureList.size

    override fun onBindViewHolder(holder: WhatsNewViewHolder, position: Int) {
        // Indexed directly with the position RecyclerView passes, which stays below
        // getItemCount().
        val feature = whatsnewFeatureList[position]

        holder.headingView.setResId(feature.titleWhatsRes)
        holder.descriptionView.setResId(feature.descriptionRes)

        val imageFullRes = feature.imageFullRes
        val lottieRes = feature.lottieRes
        // The still image takes priority over the animation: a model with both imageFullRes and
        // lottieRes shows only the image. With neither, both views are hidden. Every branch sets
        // the visibility of both views because holders are recycled; otherwise a row that earlier
        // showed an animation would keep it visible next to a new image.
        when {
            imageFullRes != null -> {
                holder.imageView.visibility = View.VISIBLE
                holder.imageView.setImageResource(imageFullRes)
                holder.animationView.visibility = View.GONE
            }

            lottieRes != null -> {
                holder.animationView.visibility = View.VISIBLE
                holder.animationView.setAnimation(lottieRes)
                holder.imageView.visibility = View.GONE
            }

            else -> {
                holder.imageView.visibility = View.GONE
                holder.animationView.visibility = View.GONE
            }
        }

        // The button is hidden only for the three types whose launchFeature branches are empty and
        // shown for every other type. Both states are set on every bind for the same recycling
        // reason as the media views. For example, a recycled row showing CALL_SPEAKER and then
        // WEATHER gets its button back.
        if (setOf(
                FeatureType.CALL_SPEAKER,
                FeatureType.SCREEN_RECORDING,
                FeatureType.MUTE_NOTIFICATION
            ).contains(feature.type)
        ) {
            holder.buttonLayout.visibility = View.GONE
        } else holder.buttonLayout.visibility = View.VISIBLE

        // The listener is replaced on every bind, so it always uses the feature of the row
        // currently shown rather than one from an earlier bind of this holder. It passes the
        // adapter's activity field as the launcher.
        holder.buttonLayout.setOnClickListener {
            launchFeature(activity, feature)
        }

    }
}
