/*
 * Walks the user through exempting the app from battery optimisation and enabling auto-start, with
 * instructions and buttons chosen by device manufacturer. onCreate reads Build.MANUFACTURER once
 * and configures the screen through one if/else chain. Tecno, Infinix and Xiaomi get the battery
 * and auto-start cards, with click handlers that try vendor-specific settings screens. Oppo, Vivo
 * and every other maker get only the "other optimization" card, whose button goes through
 * openAutoStartByManufacturer. Each launcher tries the most specific component first and falls
 * back step by step, ending at the app details page or the general Settings screen.
 */
package com.zentenix.notchscreenviex.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import app.recorder.StringResolver
import app.recorder.startActivitySafely
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.customthemeviews.MyLanguageTextView

/**
 * Two collapsible sections (appearance/battery and auto-start) are toggled by the arrow image
 * views, and their expanded state is held in the Boolean fields below.
 */
class NotchAutoKillActivity : AppCompatActivity() {
    /**
     * Every view is looked up lazily through findViewById, so none of these properties may be read
     * before setContentView has run in onCreate; earlier access would look up views in an empty
     * window.
     */
    private val backButton by lazy { findViewById<LinearLayout>(R.id.backButton) }
    private val notchAppearanceSwitch by lazy { findViewById<ImageView>(R.id.notchAppearanceSwitch) }
    private val notchKillSwitch by lazy { findViewById<ImageView>(R.id.notchKillSwitch) }
    private val viewStep1 by lazy { findViewById<MyLanguageTextView>(R.id.viewStep1) }
    private val viewStep2 by lazy { findViewById<MyLanguageTextView>(R.id.viewStep2) }
    private val batteryPath by lazy { findViewById<TextView>(R.id.batteryPath) }
    private val batteryPathPreview by lazy { findViewById<TextView>(R.id.batteryPathPreview) }
    private val autoStartPath by lazy { findViewById<TextView>(R.id.autoStartPath) }
    private val autoStartPathPreview by lazy { findViewById<TextView>(R.id.autoStartPathPreview) }
    private val imgAppearanceScreenShot by lazy { findViewById<ImageView>(R.id.imgAppearanceScreenShot) }
    private val imgAutoStartScreenShot by lazy { findViewById<ImageView>(R.id.imgAutoStartScreenShot) }
    private val batteryDone by lazy { findViewById<MyLanguageTextView>(R.id.batteryDone) }
    private val autoStartDone by lazy { findViewById<MyLanguageTextView>(R.id.autoStartDone) }
    private val otherOptimization by lazy { findViewById<CardView>(R.id.otherOptimization) }
    private val batteryOptimization by lazy { findViewById<CardView>(R.id.batteryOptimization) }
    private val autoKillOptimization by lazy { findViewById<CardView>(R.id.autoKillOptimization) }
    private val otherDone by lazy { findViewById<TextView>(R.id.otherDone) }
    private val allDeviceText by lazy { findViewById<TextView>(R.id.txt_allDevice) }
    private val oppoDeviceText by lazy { findViewById<TextView>(R.id.txt_oppoDevice) }
    private val vivoDeviceText by lazy { findViewById<TextView>(R.id.txt_vivoDevice) }
    /**
     * Never reassigned in the shown code, so the appearance switch stays visible.
     */
    private var appearanceEnabled: Boolean = true
    /**
     * The initial values must match the layout's starting visibility of each section: auto-start
     * begins collapsed and appearance begins expanded, so the first tap on each switch flips them
     * in opposite directions.
     */
    private var autoStartExpanded: Boolean = false
    private var appearanceExpanded: Boolean = true

    // Highlights the last `place` segments of a "a > b > c" style path in bold and the given color.
    fun EnableNotchAuto(path: Int, place: Int = 1, colorValue: Int = Color.parseColor("#3478F6")): SpannableString {
        // StringResolver turns the resource id into the displayed text. The span offsets below are
        // computed against this same string.
        val text = StringResolver.resolve(this, path)
        val spannable = SpannableString(text)
        // Segments are split on '>' when the text has one, otherwise on '<'. For "Settings > Apps
        // > Autostart" this gives ["Settings ", " Apps ", " Autostart"].
        val parts = if (text.contains(">")) text.split(">") else text.split("<")
        // With two or fewer segments nothing is highlighted and the plain text is returned. With
        // place = 2 on the three-segment example, i = 0 styles "Autostart" and i = 1 styles
        // "Apps".
        if (parts.size > 2) {
            for (i in 0 until place) {
                val part = parts[parts.size - 1 - i].trim()
                // indexOf finds the first occurrence of the trimmed segment anywhere in the full
                // text. Trimming keeps the surrounding spaces out of the bold and colored range.
                val startIndex = text.indexOf(part)
                val endIndex = startIndex + part.length
                spannable.setSpan(StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable.setSpan(ForegroundColorSpan(colorValue), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return spannable
    }

    /**
     * Reports whether the MIUI power centre activity resolves on this device, by asking
     * PackageManager for its ActivityInfo.
     */
    fun isMiuiPowerCenterAvailable(context: Context): Boolean {
        return try {
            val component = ComponentName("com.miui.securitycenter", "com.miui.powercenter.PowerMainActivity")
            // getActivityInfo throws NameNotFoundException when the component is not installed, so
            // reaching the trailing true means it exists.
            context.packageManager.getActivityInfo(component, 0); true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        } catch (_: Exception) {
            // Any other failure is treated as available
            true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_notch_auto_kill)
        // Pads the root view by the system bar insets, because edge-to-edge drawing would
        // otherwise put content under the status and navigation bars. The original insets are
        // returned unchanged so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            insets.getInsets(WindowInsetsCompat.Type.systemBars()).apply {
                v.setPadding(left, top, right, bottom)
            }.let { insets }
        }
        backButton.setOnClickListener {
            onBackPressed()
        }
        // The auto-start path text is set the same way for every manufacturer. The preview uses
        // the default blue and the detailed step uses black, both with the last two segments
        // highlighted.
        autoStartPathPreview.text = EnableNotchAuto(R.string.auto_start_path, 2)
        autoStartPath.text = EnableNotchAuto(R.string.auto_start_path, 2, Color.BLACK)
        // Any exception while configuring the manufacturer-specific views is printed and
        // swallowed. Setup stops at that point, but the switch and button listeners below are
        // still attached.
        try {
            // The value is lowercased and every startsWith below also ignores case, so "Infinix"
            // matches a lowercased "infinix".
            val manufacturer = Build.MANUFACTURER.lowercase()
            if (manufacturer.startsWith("tecno", true)) {
                imgAppearanceScreenShot.setImageResource(R.drawable.ic_img_tecno_dialogue)
                batteryPath.text = EnableNotchAuto(R.string.battery_optimization_path_techno, 1, Color.BLACK)
                batteryPathPreview.text = EnableNotchAuto(R.string.battery_optimization_path_techno)
                otherOptimization.isVisible = false
                // Opens the stock power usage summary screen. startActivity throws when that
                // component is absent, and the handler then opens the general Settings screen.
                batteryDone.setOnClickListener {
                    try {
                        val intent = Intent()
                        intent.setClassName(
                            "com.android.settings",
                            "com.android.settings.Settings\$PowerUsageSummaryActivity"
                        )
                        startActivity(intent)
                    } catch (_: Exception) {
                        startActivity(Intent(Settings.ACTION_SETTINGS))
                    }
                }
                autoStartDone.setOnClickListener {
                    var success = false
                    try {
                        // Inside this lambda `intent` resolves to the activity's own launching
                        // intent, which gets the component set on it and is then passed to
                        // startActivitySafely. The Boolean result decides whether the app details
                        // fallback runs.
                        val autoStartIntent =
                            intent.setComponent(
                                ComponentName(
                                    "com.transsion.phonemaster",
                                    "com.cyin.himgr.autostart.AutoStartActivity"
                                )
                            )
                        success = startActivitySafely(autoStartIntent)
                    } catch (_: Exception) {
                    }
                    if (!success) openBatterySettingsFallback()
                }
            } else {
                // The Infinix branch sets the detailed battery path but not batteryPathPreview. A
                // failed battery launch is ignored with no fallback screen.
                if (manufacturer.startsWith("Infinix", true)) {
                    otherOptimization.isVisible = false
                    imgAppearanceScreenShot.setImageResource(R.drawable.ic_img_infinix_dialogue)
                    batteryPath.text = EnableNotchAuto(R.string.battery_optimization_path_infinex, 1, Color.BLACK)
                    batteryDone.setOnClickListener {
                        try {
                            val intent = Intent()
                            intent.setClassName(
                                "com.transsion.batterylab",
                                "com.android.settings.batterysave.BatteryLab\$TranOtherPowerSaveSettingsActivity"
                            )
                            startActivity(intent)
                        } catch (_: Exception) {
                        }
                    }
                    autoStartDone.setOnClickListener {
                        var success = false
                        try {
                            val autoStartIntent =
                                intent.setComponent(
                                    ComponentName(
                                        "com.transsion.phonemaster",
                                        "com.cyin.himgr.autostart.AutoStartActivity"
                                    )
                                )
                            success = startActivitySafely(autoStartIntent)
                        } catch (_: Exception) {
                        }
                        if (!success) openBatterySettingsFallback()
                    }
                } else {
                    // The Xiaomi branch shows the Infinix screenshot only when the MIUI power
                    // centre activity cannot be resolved. Otherwise it keeps whatever image the
                    // layout supplies.
                    if (manufacturer.startsWith("xiaomi", true)) {
                        try {
                            if (!isMiuiPowerCenterAvailable(this)) {
                                imgAppearanceScreenShot.setImageResource(R.drawable.ic_img_infinix_dialogue)
                            }
                        } catch (_: Exception) {
                        }
                        otherOptimization.isVisible = false
                        batteryPath.text = EnableNotchAuto(R.string.battery_optimization_path_xiomi1, 1, Color.BLACK)
                        batteryPathPreview.text = EnableNotchAuto(R.string.battery_optimization_path_xiomi2)
                        // Three-step chain: the MIUI power centre, then the stock power usage
                        // summary, then general Settings. Each later step runs only when the
                        // previous startActivity throws.
                        batteryDone.setOnClickListener {
                            try {
                                val intent = Intent()
                                intent.setComponent(
                                    ComponentName(
                                        "com.miui.securitycenter",
                                        "com.miui.powercenter.PowerMainActivity"
                                    )
                                )
                                startActivity(intent)
                            } catch (_: Exception) {
                                try {
                                    val intent = Intent()
                                    intent.setComponent(
                                        ComponentName(
                                            "com.android.settings",
                                            "com.android.settings.Settings\$PowerUsageSummaryActivity"
                                        )
                                    )
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    startActivity(intent)
                                } catch (_: Exception) {
                                    startActivity(Intent(Settings.ACTION_SETTINGS).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
                                }
                            }
                        }
                        autoStartDone.setOnClickListener {
                            // Starts the MIUI permission editor for this package and ignores its
                            // result. The auto-start management screen is then launched right
                            // after it, so both may open, with the second on top.
                            try {
                                val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
                                intent.setClassName(
                                    "com.miui.securitycenter",
                                    "com.miui.permcenter.permissions.PermissionsEditorActivity"
                                )
                                intent.putExtra("extra_pkgname", packageName)
                                startActivitySafely(intent)
                            } catch (_: Exception) {
                            }
                            // Only the auto-start management launch counts as success. If it
                            // returns false or throws, the app details fallback with its hint
                            // toast is shown.
                            val success = try {
                                val intent = Intent()
                                intent.setComponent(
                                    ComponentName(
                                        "com.miui.securitycenter",
                                        "com.miui.permcenter.autostart.AutoStartManagementActivity"
                                    )
                                )
                                startActivitySafely(
                                    intent
                                )
                            } catch (_: Exception) {
                                false
                            }
                            if (!success) openBatterySettingsFallback()
                        }
                    } else {
                        // Oppo, Vivo and all remaining makers hide both step-by-step cards and
                        // show only the "other optimization" card. Its button behaviour comes from
                        // openAutoStartByManufacturer.
                        if (manufacturer.startsWith("oppo", true)) {
                            oppoDeviceText.isVisible = true
                            otherOptimization.isVisible = true
                            batteryOptimization.isVisible = false
                            autoKillOptimization.isVisible = false
                            oppoDeviceText.text = EnableNotchAuto(R.string.battery_optimization_path_oppo, 2)
                        } else if (manufacturer.startsWith("vivo", true)) {
                            // Vivo's instruction text is not set here, so it shows whatever the
                            // layout holds.
                            vivoDeviceText.isVisible = true
                            otherOptimization.isVisible = true
                            batteryOptimization.isVisible = false
                            autoKillOptimization.isVisible = false
                        } else {
                            allDeviceText.isVisible = true
                            otherOptimization.isVisible = true
                            batteryOptimization.isVisible = false
                            autoKillOptimization.isVisible = false
                            // Makers without a branch get the generic auto-start path with two
                            // segments highlighted in the default blue.
                            allDeviceText.text = EnableNotchAuto(R.string.auto_start_path, 2)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        notchAppearanceSwitch.isGone = !appearanceEnabled
        // Each tap sets the arrow icon and the visibility of the section's four views from the
        // current state, then inverts the state. Starting expanded, the first tap shows the down
        // arrow and hides the views.
        notchAppearanceSwitch.setOnClickListener {
            notchAppearanceSwitch.setImageResource(
                if (appearanceExpanded) R.drawable.ic_vector_down else R.drawable.ic_vector_up
            )
            val newVisibility = if (appearanceExpanded) View.GONE else View.VISIBLE
            listOf(
                viewStep1,
                batteryPath,
                imgAppearanceScreenShot,
                batteryDone
            ).forEach { it.visibility = newVisibility }
            appearanceExpanded = !appearanceExpanded
        }
        notchKillSwitch.setOnClickListener {
            notchKillSwitch.setImageResource(
                if (autoStartExpanded) R.drawable.ic_vector_down else R.drawable.ic_vector_up
            )
            // Starting collapsed, the first tap on the auto-start switch shows the up arrow and
            // makes the four auto-start views visible.
            val newVisibility = if (autoStartExpanded) View.GONE else View.VISIBLE
            listOf(
                viewStep2,
                autoStartPath,
                imgAutoStartScreenShot,
                autoStartDone
            ).forEach { it.visibility = newVisibility }
            autoStartExpanded = !autoStartExpanded
        }
        // The "other optimization" button is the only entry point to openAutoStartByManufacturer.
        otherDone.setOnClickListener {
            openAutoStartByManufacturer()
        }
    }

    private fun showVivoBatteryDialog() {
        try {
            // The dialog layout is inflated with no parent, and its buttons are looked up on that
            // inflated view, not on the activity. Any failure while building or showing the dialog
            // is silently ignored.
            val view = LayoutInflater.from(
                this
            ).inflate(R.layout.dialog_background_battery_usage, null)
            val alertDialog = AlertDialog.Builder(
                this
            ).setView(
                view
            ).setCancelable(
                true
            ).create()
            // A transparent window background lets the inflated layout's own shape and corners
            // show instead of the default dialog frame.
            alertDialog.window?.setBackgroundDrawable(
                ColorDrawable(
                    Color.TRANSPARENT
                )
            )
            view.findViewById<TextView>(
                R.id.btnClickQuit
            ).setOnClickListener {
                alertDialog.dismiss()
            }
            view.findViewById<TextView>(
                R.id.btnClickRetry
            ).setOnClickListener {
                // The dialog is dismissed before the Vivo power settings are launched, so it is
                // not left on top when the user returns.
                alertDialog.dismiss()
                openVivoPowerSettings()
            }
            alertDialog.show()
        } catch (_: Exception) {
        }
    }

    /**
     * Three-step chain, each launched with FLAG_ACTIVITY_NEW_TASK: the vendor power saving
     * manager, then the stock power usage summary, then general Settings. Each later step runs
     * only when the previous start throws.
     */
    fun openVivoPowerSettings() {
        try {
            Intent().also { intent ->
                intent.setComponent(
                    ComponentName(
                        "com.iqoo.powersaving",
                        "com.iqoo.powersaving.PowerSavingManagerActivity"
                    )
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        } catch (_: Exception) {
            try {
                Intent().also {
                    it.setClassName(
                        "com.android.settings", "com.android.settings.Settings\$PowerUsageSummaryActivity"
                    )
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(it)
                }
            } catch (_: Exception) {
                startActivity(
                    Intent(
                        Settings.ACTION_SETTINGS
                    ).apply {
                        addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                        )
                    }
                )
            }
        }
    }

    /**
     * Same dialog pattern as the Vivo one but with a different layout. Its retry button leads to
     * this app's details page instead of a power saving screen.
     */
    private fun showOppoBatteryDialog() {
        try {
            val view = LayoutInflater.from(
                this
            ).inflate(R.layout.dialog_openbatteryuse, null)
            val alertDialog = AlertDialog.Builder(
                this
            ).setView(
                view
            ).setCancelable(
                true
            ).create()
            alertDialog.window?.setBackgroundDrawable(
                ColorDrawable(
                    Color.TRANSPARENT
                )
            )
            view.findViewById<TextView>(
                R.id.btnClickQuit
            ).setOnClickListener {
                alertDialog.dismiss()
            }
            view.findViewById<TextView>(
                R.id.btnClickRetry
            ).setOnClickListener {
                alertDialog.dismiss()
                openAppDetailsSettings()
            }
            alertDialog.show()
        } catch (_: Exception) {
        }
    }

    /**
     * Oppo and Vivo are matched by prefix, while letv, honor and huawei are matched anywhere in
     * the lowercased maker string. Any other manufacturer matches no branch, and the tap does
     * nothing.
     */
    private fun openAutoStartByManufacturer() {
        val manufacturer = Build.MANUFACTURER.lowercase()
        when {
            manufacturer.startsWith("vivo", true) -> {
                showVivoBatteryDialog()
            }

            manufacturer.startsWith("oppo", true) -> {
                showOppoBatteryDialog()
            }

            manufacturer.contains("letv") -> {
                var success = false
                try {
                    val intent =
                        Intent().setComponent(
                            ComponentName(
                                "com.letv.android.letvsafe",
                                "com.letv.android.letvsafe.AutobootManageActivity"
                            )
                        )
                    // A false result or an exception leaves success false, which sends the user to
                    // the app details page instead.
                    success = startActivitySafely(intent)
                } catch (_: Exception) {
                }
                if (!success) {
                    try {
                        startActivity(
                            Intent("android.settings.APPLICATION_DETAILS_SETTINGS").apply {
                                data = Uri.parse("package:$packageName")
                            }
                        )
                        // The toast is shown only after the app details screen has started. If
                        // that start throws, general Settings opens and no toast appears.
                        Toast.makeText(
                            this, "Please enable auto-start & set battery as don't optimize manually",
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (_: Exception) {
                        startActivity(Intent(Settings.ACTION_SETTINGS))
                    }
                }
            }

            manufacturer.contains("honor") || manufacturer.contains("huawei") -> {
                var success = false
                try {
                    val intent =
                        Intent().setComponent(
                            ComponentName(
                                "com.huawei.systemmanager",
                                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"
                            )
                        )
                    // Same flow as the letv branch, but it targets the vendor startup manager and
                    // then falls back to app details plus a toast, or to general Settings.
                    success = startActivitySafely(intent)
                } catch (_: Exception) {
                }
                if (!success) {
                    try {
                        startActivity(
                            Intent("android.settings.APPLICATION_DETAILS_SETTINGS").apply {
                                data = Uri.parse("package:$packageName")
                            }
                        )
                        Toast.makeText(
                            this, "Please enable auto-start & set battery as don't optimize manually",
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (_: Exception) {
                        startActivity(Intent(Settings.ACTION_SETTINGS))
                    }
                }
            }
        }
    }

    /**
     * Opens this app's system details page in a new task by using a package: URI built from
     * packageName. General Settings is opened when that start throws.
     */
    private fun openAppDetailsSettings() {
        try {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).also { intent ->
                intent.data = Uri.parse("package:$packageName")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        } catch (_: Exception) {
            startActivity(Intent(Settings.ACTION_SETTINGS))
        }
    }

    /**
     * Opens this app's details page without a new-task flag. Because the toast follows
     * startActivity inside the try, the hint appears only when the screen actually started;
     * otherwise general Settings opens instead.
     */
    fun openBatterySettingsFallback() {
        try {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).also {
                it.data = Uri.parse("package:$packageName")
                startActivity(it)
            }
            Toast.makeText(this, "Please enable auto-start & set battery as don't optimize manually", Toast.LENGTH_LONG)
                .show()
        } catch (_: Exception) {
            startActivity(Intent(Settings.ACTION_SETTINGS))
        }
    }
}
