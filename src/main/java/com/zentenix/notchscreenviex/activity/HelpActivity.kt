package com.zentenix.notchscreenviex.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.dialogs.PremiumDialogManager
import app.notch2.QuickToggleHelper
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenview.activity.LoadHelpText
import com.zentenix.notchscreenview.utils.RemoteUtils

/**
 * Help screen opened from the drawer and from the offer and plan screens: the help text (with
 * the details that support asks for), "purchase help" sends the support e-mail (purchase not
 * found, with the device details and the manual activation code), "battery help" opens the guide
 * that keeps the system from killing the app.
 */
class HelpActivity : AppCompatActivity() {

    val helpTextView: TextView by lazy { findViewById(R.id.helpTextView) }

    companion object {
        /** What to do in each case, with this device's model, system, app version and manual activation code. */
        fun buildHelpText(activity: HelpActivity): String {
            val versionName = try {
                activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
            } catch (e: Exception) {
                null
            }
            return activity.getString(
                R.string.help_text,
                Build.MANUFACTURER + " " + Build.MODEL,
                Build.VERSION.RELEASE,
                versionName ?: "",
                RemoteUtils.generateUniqueDeviceKey(activity) ?: ""
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        enableEdgeToEdge()
        QuickToggleHelper.applyStatusBarTheme(this)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v: View, insets: WindowInsetsCompat ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        MyAppIsland.logAnalyticsEvent(this, "HelpScreen", "Opened")
        LoadHelpText.run(this)

        findViewById<View>(R.id.backButton)?.setOnClickListener {
            MyAppIsland.logAnalyticsEvent(this, "HelpScreen", "BackButton")
            onBackPressed()
        }
        findViewById<View>(R.id.layPurchaseHelp)?.setOnClickListener {
            MyAppIsland.logAnalyticsEvent(this, "HelpScreen", "PurchaseHelp")
            val versionName = try {
                packageManager.getPackageInfo(packageName, 0).versionName
            } catch (e: Exception) {
                null
            }
            PremiumDialogManager.sendFeedbackEmail(getString(R.string.app_name), versionName, this)
        }
        findViewById<View>(R.id.layBatteryHelp)?.setOnClickListener {
            MyAppIsland.logAnalyticsEvent(this, "HelpScreen", "BatteryHelp")
            startActivity(Intent(this, NotchAutoKillActivity::class.java))
        }
    }
}
