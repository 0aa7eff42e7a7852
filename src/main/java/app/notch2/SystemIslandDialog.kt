/*
 * Shows a prompt built from the dialog_turn_off_system_dynamic layout and routes its three
 * buttons. showDialog builds a fresh Dialog on each call and stores it in the shared dialog field.
 * Each click handler dismisses that dialog and logs a labelled event through MyAppIsland. The
 * settings button opens a vendor activity by class name for devices matched by brand, and general
 * settings for all others. readSystemSwitch reads an on/off switch from the device settings
 * tables.
 */
package app.notch2

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.activity.MainActivity
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import java.util.Locale

object SystemIslandDialog {

    /**
     * Holds only the latest dialog; showDialog dismisses a showing one before replacing this
     * reference.
     */
    private var dialog: Dialog? = null

    fun showDialog(activity: Activity) {
        try {
            // Errors while dismissing the old dialog are ignored so a new one is still built.
            if (dialog?.isShowing == true) dialog?.dismiss()
        } catch (_: Exception) {}

        dialog = Dialog(activity).apply {

            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_turn_off_system_dynamic)
            // Back presses and outside taps do not close it, so it closes through its buttons or
            // through a later showDialog.
            setCancelable(false)

            window?.apply {
                setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

                // A transparent window background lets only the layout's own background show.
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                // attributes is reassigned after the edit so the window applies the centred
                // gravity.
                val lp = attributes
                lp.gravity = Gravity.CENTER
                addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                // 0.82 dims the activity strongly; the dim takes effect because FLAG_DIM_BEHIND is
                // set.
                setDimAmount(0.82f)
                attributes = lp
            }

            // With ?. a layout missing one of these ids leaves that button without a listener
            // instead of throwing.
            findViewById<ImageView>(R.id.dismissPopup)
                ?.setOnClickListener { onHideClick(activity, it) }

            findViewById<TextView>(R.id.buttonGotoSettings)
                ?.setOnClickListener { onGotoSettingsClick(activity, it) }

            findViewById<TextView>(R.id.buttonCancelPop)
                ?.setOnClickListener { onCancelClick(activity, it) }
        }

        try {
            // Showing a dialog on a finishing activity throws a window error, so it is skipped;
            // other show failures are swallowed.
            if (!activity.isFinishing) {
                dialog?.show()
            }
        } catch (_: Exception) {
        }
    }

    fun onHideClick(activity: Activity, view: View?) {
        dialog?.dismiss()
        MyAppIsland.logEvent(activity, "HideSystemDynamicDialog", "Close")
    }

    fun onGotoSettingsClick(activity: Activity, view: View?) {
        // The settings-opened flag is set before the dialog closes and navigation starts.
        MainActivity.setSettingsOpened(true)
        dialog?.dismiss()

        MyAppIsland.logEvent(
            activity,
            "HideSystemDynamicDialog",
            "GotoSetting"
        )

        openIslandSettings(activity)
    }

    fun onCancelClick(activity: Activity, view: View?) {
        dialog?.dismiss()

        MyAppIsland.logEvent(
            activity,
            "HideSystemDynamicDialog",
            "Cancel"
        )
    }

    // Looks the switch up in the global, secure and system tables, in that order.
    suspend fun readSystemSwitch(context: Context): Boolean {
        return try {
            val resolver = context.contentResolver

            // The first table holding a value other than -1 decides. For example, Global -1,
            // Secure 0 and System 1 give false.
            for (key in listOf("os_island_switch")) {
                try {
                    val valInt1 = Settings.Global.getInt(resolver, key, -1)
                    // -1 marks a missing key and only a stored 1 means on, so a Global 0 returns
                    // false without reading Secure or System.
                    if (valInt1 != -1) return valInt1 == 1

                    val valInt2 = Settings.Secure.getInt(resolver, key, -1)
                    if (valInt2 != -1) return valInt2 == 1

                    val valInt3 = Settings.System.getInt(resolver, key, -1)
                    if (valInt3 != -1) return valInt3 == 1
                } catch (_: Exception) {}
            }
            // A key missing from all three tables, or lookups that all threw, gives false.
            false
        } catch (_: Exception) {
            false
        }
    }

    fun isTecnoDevice(): Boolean {
        // Locale.ROOT keeps lowercasing independent of the device language; matching is by
        // substring, so any brand containing one of the three names counts.
        val brand = Build.BRAND.lowercase(Locale.ROOT)
        return brand.contains("tecno") || brand.contains("infinix") || brand.contains("itel")
    }

    fun openIslandSettings(activity: Activity) {
        try {
            // Matched brands try the vendor screen and others get general settings; any launch
            // error is dropped here.
            if (isTecnoDevice()) {
                openIslandSettingsDirect(activity)
            } else {
                activity.startActivity(Intent(Settings.ACTION_SETTINGS))
            }
        } catch (_: Exception) {}
    }

    fun openIslandSettingsDirect(activity: Activity) {
        try {
            val intent = Intent()
            // The explicit package and class target one vendor activity; if it is absent,
            // startActivity throws and the catch opens general settings.
            intent.setClassName(
                "com.transsion.dynamicbar",
                "com.transsion.dynamicbar.setting.IslandSettingsActivity"
            )
            activity.startActivity(intent)
        } catch (e: Exception) {
            // This fallback has no try of its own; openIslandSettings catches its failure.
            activity.startActivity(Intent(Settings.ACTION_SETTINGS))
        }
    }
}
