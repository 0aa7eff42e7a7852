/*
 * Runs short, invisible flows for other parts of the app and closes itself when each one ends. The
 * "action_type" extra picks the flow. One flow chooses a SIM and places a call to the
 * "phone_number" extra. Another asks for the microphone permission. Any other value handles text
 * sent through the system's process-text action. Permission requests go through
 * requestPermissions, which shows a dialog pointing to app settings when they are denied. Most
 * routes end in onBackPressed, which clears AppOpenManager's showing flag before the activity
 * finishes without an exit animation.
 */
package com.zentenix.notchscreenviex.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.adapters.SimCardAdapter
import app.recorder.AppPreferences
import app.recorder.ContactCallback
import app.recorder.ContactRepository
import app.recorder.PermissionHelper

import androidx.core.content.ContextCompat

import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.askAI.AskAiManager
import com.zentenix.notchscreenviex.helpers.AppOpenManager
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenview.utils.SharedPrefer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import androidx.core.app.TaskStackBuilder

import androidx.core.view.ViewCompat

class OuterDialogTransparentActivity : AppCompatActivity() {
    /**
     * Only RECORD_AUDIO is requested for the microphone action; the SIM action asks for
     * ContactRepository.getRequiredPermissions() instead.
     */
    private val requiredPermissions = arrayOf(
        Manifest.permission.RECORD_AUDIO
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes "", which matches neither action and falls through to the
        // process-text route.
        val actionType = intent.getStringExtra("action_type") ?: ""
        when (actionType) {
            ACTION_CHOOSE_SIM -> {
                // Without the permissions, the SIM flow continues from the grant callback, and
                // resumeSimSelection checks the permissions again before going on.
                if (!ContactRepository.hasAllPermissions(this)) {
                    requestPermissions(ContactRepository.getRequiredPermissions()) {
                        resumeSimSelection()
                    }
                } else {
                    startSimSelection()
                }
            }

            ACTION_MICROPHONE_PERMISSION -> {
                // Granting closes the activity. A denial shows the settings dialog, and
                // dismissing that dialog closes the activity.
                requestPermissions(requiredPermissions) { onBackPressed() }
            }

            else -> handleProcessText()
        }
    }

    /**
     * Clears AppOpenManager's showing flag before the default back handling finishes the activity.
     * The flows below call this to close, so the flag is cleared on each of those exits.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        AppOpenManager.setShowing(false)
        super.onBackPressed()
    }


    /**
     * Passing 0, 0 removes the exit transition, so closing this screen shows no animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Leaving through Home or by switching apps closes the activity instead of leaving it in the
     * background, and clears the showing flag as onBackPressed does.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        try {
            AppOpenManager.setShowing(false)
            finish()
        } catch (_: Exception) {
        }
    }

    /**
     * Closes at once when the number is empty. The SIM dialog is shown only when more than one SIM
     * is active and the default voice subscription isn't among the active ones, for example when
     * none is set. Otherwise placeCall gets the whole list with no chosen subscription id.
     */
    fun startSimSelection() {
        val phoneNumber = intent.getStringExtra("phone_number") ?: ""
        if (phoneNumber.isEmpty()) {
            onBackPressed()
            return
        }
        val subscriptionManager = getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
        val subs = subscriptionManager.activeSubscriptionInfoList
        if (subs != null && subs.size > 1) {
            val defaultSubId = SubscriptionManager.getDefaultVoiceSubscriptionId()
            val defaultSub = subscriptionManager.getActiveSubscriptionInfo(defaultSubId)
            if (defaultSub == null) {
                showSimSelectionDialog(this,subs, phoneNumber)
                return
            }
        }
        ContactRepository.placeCall(this, phoneNumber, subs)
        // Close once the call has been handed off, as the SIM dialog's route does.
        onBackPressed()
    }

    /**
     * The dialog is tinted for the dark theme when MyAppIsland.darkThemeFlag says so; while that
     * flag is null, the stored theme decides.
     */
    fun showSimSelectionDialog(
        context: Activity, subscriptions: List<SubscriptionInfo>, phoneNumber: String
    ) {
        try {
            val dialog = Dialog(context)
            dialog.setContentView(R.layout.dialog_sim_selection)
            dialog.window?.apply {
                setBackgroundDrawableResource(android.R.color.transparent)
                setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT
                )
            }

            val lSimDialogBg = dialog.findViewById<ConstraintLayout>(R.id.lSimDialogBg)
            val txtDialogTitle = dialog.findViewById<TextView>(R.id.dialog_title)
            val simList = dialog.findViewById<RecyclerView>(R.id.sim_list)
            val showDarkTheme= MyAppIsland.darkThemeFlag ?: SharedPrefer.isCurrentThemeDark(context)
            txtDialogTitle.setTextColor(context.getColor(if (!showDarkTheme) R.color.black else R.color.white))
            ViewCompat.setBackgroundTintList(
                lSimDialogBg,
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        if (!showDarkTheme) R.color.light_box else R.color.card_bg_dark
                    )
                )
            )
            simList.layoutManager = LinearLayoutManager(context)
            // Picking a SIM first removes the dismiss listener, so dismissing the dialog doesn't
            // close the activity before the call is placed; sendViaSubscription closes it
            // afterwards. Example: two SIMs are listed and the second is tapped, so placeCall gets
            // that SIM's subscriptionId.
            simList.adapter = SimCardAdapter(context, subscriptions,showDarkTheme) { selectedSubInfo ->
                dialog.setOnDismissListener(null)
                dialog.dismiss()
                sendViaSubscription(context, phoneNumber, subscriptions, selectedSubInfo)
            }
            // Dismissing the dialog any other way, such as with back, closes the activity.
            dialog.setOnDismissListener { onBackPressed() }
            dialog.show()
        } catch (_: Exception) {
            // A failure while building the dialog closes the activity rather than leaving it open
            // with nothing shown.
            onBackPressed()
        }
    }


    private fun sendViaSubscription(activity: Activity, phoneNumber: String, subscriptions: List<SubscriptionInfo>, selectedSubInfo: SubscriptionInfo) {
        ContactRepository.placeCall(activity, phoneNumber, subscriptions, selectedSubInfo.subscriptionId)
        this.onBackPressed()
    }




    /**
     * The text comes from the system's text-selection process action. If there is text but the
     * accessibility service is stopped or the island is turned off, MainActivity opens instead; if
     * there is text and both are ready, AskAiManager opens with it. Both branches then close this
     * activity, and empty text only closes it.
     */
    fun handleProcessText() {
        val selectedText =
            intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT)?.toString().orEmpty()
        val cachedEnabled = AppPreferences.getIslandEnabledCache()
        // The cached island flag is used when present; otherwise it is read from preferences with
        // the service's context.
        val islandEnabled =
            cachedEnabled ?: AppPreferences.loadIslandEnabled(MyAccesibilityService.context)
        if (selectedText.isNotEmpty() && (!MyAccesibilityService.isRunning() || !islandEnabled)) {
            val intent = Intent(this, MainActivity::class.java)
            // TaskStackBuilder starts MainActivity in a new task with MainActivity at its root.
            TaskStackBuilder.create(this).apply {
                addNextIntent(intent)
                startActivities()
            }
            onBackPressed()
        } else {
            if (selectedText.isNotEmpty()) {
                CoroutineScope(Dispatchers.Main).launch {
                    AskAiManager.open(this@OuterDialogTransparentActivity, selectedText)
                }
            }
            onBackPressed()
        }
    }

    /**
     * Runs the request through PermissionHelper on this activity's result registry. onGranted runs
     * only on success; a denial shows the settings dialog, and dismissing that dialog closes the
     * activity.
     */
    fun requestPermissions(
        permissions: Array<String>,
        onGranted: () -> Unit
    ) {
        PermissionHelper().request(
            activity = this@OuterDialogTransparentActivity,
            allowRequest = true,
            permissions = permissions,
            registry = activityResultRegistry,
            callBack = object : ContactCallback {
                override fun onSuccess() = onGranted()
                override fun onDenied() {
                    showPermissionDeniedDialog()
                }
            })
    }

    /**
     * Grant callback for the SIM route: it continues only when every ContactRepository permission
     * is now held.
     */
    private fun resumeSimSelection() {
        if (ContactRepository.hasAllPermissions(this)) {
            startSimSelection()
        }
    }


    /**
     * The view labelled "Cancel" only dismisses the dialog. The one labelled "Setting" dismisses
     * it and opens this app's details page in system settings, but only while
     * ContactRepository.hasAllPermissions is false. Any dismissal of the shown dialog closes the
     * activity through the listener set below. Errors while building or showing the dialog are
     * swallowed.
     */
    private fun showPermissionDeniedDialog() {
        try {
            val builder = AlertDialog.Builder(this@OuterDialogTransparentActivity)
            val view =
                layoutInflater.inflate(R.layout.dialog_setting_deny, null)

            val txtTitle = view.findViewById<TextView>(R.id.txtTitle)
            val txtDesc = view.findViewById<TextView>(R.id.txtDesc)
            val txtPositive = view.findViewById<TextView>(R.id.txtPositive)
            val txtNegative = view.findViewById<TextView>(R.id.txtNegative)
            txtTitle?.text = "Permission Needed!"
            txtDesc?.text =
                "Click on Setting > Permission > allow all Permission "
            txtPositive?.text = "Cancel"
            txtNegative?.text = "Setting"

            builder.setView(view)
            val alertDialog = builder.create()
            alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            txtPositive?.setOnClickListener {
                alertDialog.dismiss()
            }
            txtNegative?.setOnClickListener {
                alertDialog.dismiss()
                if (!ContactRepository.hasAllPermissions(this)) {
                    try {
                        val intent =
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                data = Uri.fromParts(
                                    "package",
                                    this@OuterDialogTransparentActivity.packageName,
                                    null
                                )
                            }
                        startActivity(intent)
                    } catch (_: Exception) {
                    }
                }
            }

            if (!isFinishing) {
                alertDialog.show()
            }
            alertDialog.setOnDismissListener {
                onBackPressed()
            }
        } catch (_: Exception) {
        }
    }


    /**
     * The action strings are private, so callers get them through these getters to fill the
     * "action_type" extra.
     */
    companion object {
        private val ACTION_CHOOSE_SIM = "show_choose_sim_dialog"
        private val ACTION_MICROPHONE_PERMISSION = "show_microphone_permission"
        fun getChooseSimAction(): String {
            return ACTION_CHOOSE_SIM
        }

        fun getMicPermissionAction(): String {
            return ACTION_MICROPHONE_PERMISSION
        }

    }
}
