/*
 * A short-lived activity that runs one task picked by the action_type extra, then closes itself
 * with no exit animation. The call action checks phone permissions. It then either calls at once
 * or shows a SIM picker when several subscriptions are active and no default voice subscription
 * resolves. The microphone action only requests RECORD_AUDIO. Any other intent is read as selected
 * text and handed to the AI controller, or to MainActivity when the island is unavailable. Most
 * exits go through onBackPressed, which clears AppOpenAdManager.isShowing. Refused permissions
 * open a settings dialog, and dismissing that dialog also closes the activity.
 */
package com.zentenix.notchscreenview.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.view.ViewGroup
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
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.askAI.AskAiController
import com.zentenix.notchscreenview.helpers.AppOpenAdManager
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenview.utils.SharedPrefer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import navigation.ActivityNavigator
import views.ViewTintHelper

class OuterDialogTransparentActivity() : AppCompatActivity() {
    companion object {
        /**
         * This value of action_type selects the call and SIM flow in onCreate, and it must match
         * exactly.
         */
        val SIM_DIALOG_ACTION = "show_choose_sim_dialog"
        /**
         * This value of action_type only requests the microphone permission held in permissions.
         */
        val MICROPHONE_PERMISSION_ACTION = "show_microphone_permission"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes the empty string, which matches neither action and falls through
        // to the process-text path.
        val action = intent.getStringExtra("action_type") ?: ""
        if (action == SIM_DIALOG_ACTION) {
            if (ContactRepository.hasAllPermissions(this)) {
                placeCall()
            } else {
                // On grant, onPhonePermissionGranted checks the full set again before retrying
                // placeCall. A refusal opens the settings dialog instead.
                requestPermissionsWithCallback(ContactRepository.getRequiredPermissions(), ::onPhonePermissionGranted)
            }
        } else if (action == MICROPHONE_PERMISSION_ACTION) {
            // A microphone grant needs no follow-up, so the success callback only closes the activity.
            requestPermissionsWithCallback(permissions) { onBackPressed() }
        } else {
            // Any other or absent action is treated as a text-selection request.
            handleProcessText()
        }
    }

    /**
     * Leaving through Home or the task switcher clears the ad flag and closes the activity instead
     * of leaving it in the background. Errors from finish are swallowed.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        try {
            AppOpenAdManager.isShowing = false
            finish()
        } catch (_: Exception) {
        }
    }

    /**
     * Most self-closes call this, so AppOpenAdManager.isShowing is reset before the default back
     * handling finishes the activity.
     */
    override fun onBackPressed() {
        AppOpenAdManager.isShowing = false
        super.onBackPressed()
    }

    fun handleProcessText() {
        // EXTRA_PROCESS_TEXT holds the text selected in another app. A missing extra becomes
        // empty, which skips both branches below and simply closes the activity.
        val text = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT)?.toString().orEmpty()
        // A cached island flag wins. Only when it is null is the flag loaded from preferences
        // through the service's application context.
        val enabled = AppPreferences.isIslandEnabled ?: AppPreferences.loadIslandEnabled(MyAccesibilityService.appContext())

        // When there is text but the service is not running or the island is disabled, the user is
        // sent to MainActivity instead of getting an AI answer.
        if (text.isNotEmpty() && (!MyAccesibilityService.isServiceRunning() || !enabled)) {

            val intent = Intent(this, MainActivity::class.java)
            val navigator = ActivityNavigator.create(this)
            navigator.addIntent(intent)
            navigator.launch()
            onBackPressed()
            return
        }

        if (text.isNotEmpty()) {
            // askAi runs on the main dispatcher in a scope not tied to this activity, while
            // onBackPressed below closes the activity right after the launch.
            CoroutineScope(Dispatchers.Main).launch {
                AskAiController.askAi(this@OuterDialogTransparentActivity, text)
            }
        }

        onBackPressed()
    }

    fun placeCall() {
        // An empty or missing number closes the activity without calling.
        val phoneNumber = intent.getStringExtra("phone_number").orEmpty()

        if (phoneNumber.isEmpty()) {
            onBackPressed()
            return
        }

        val subscriptionManager = getSystemService(TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
        // This list can be null, for example with no active SIM. In that case the else branch
        // passes null to ContactRepository.placeCall.
        val subsList = subscriptionManager.activeSubscriptionInfoList

        // Example: with two active SIMs and no default voice subscription, the lookup returns null
        // and the picker is shown. With one SIM, or with two and a default set, the call is placed
        // directly.
        if (subsList != null && subsList.size > 1 &&
            subscriptionManager.getActiveSubscriptionInfo(SubscriptionManager.getDefaultVoiceSubscriptionId()) == null
        ) {
            showSimSelectionDialog(this, subsList, phoneNumber)
        } else {
            ContactRepository.placeCall(this, phoneNumber, subsList)
        }
    }

    /**
     * Builds the SIM picker from dialog_sim_selection, themed dark or light. Any exception during
     * setup closes the activity.
     */
    fun showSimSelectionDialog(context: Activity, list: List<SubscriptionInfo>, phoneNumber: String) {
        try {
            val dialog = Dialog(context)
            dialog.setContentView(R.layout.dialog_sim_selection)

            dialog.window?.apply {
                setBackgroundDrawableResource(android.R.color.transparent)
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }

            // Find UI elements from the inflated layout
            val testUi = dialog.findViewById<ConstraintLayout>(R.id.lSimDialogBg)
            val title = dialog.findViewById<TextView>(R.id.dialog_title)
            val simRecyclerView = dialog.findViewById<RecyclerView>(R.id.sim_list)

            // Set colors from theme
            val isDarkTheme = MyAppIsland.darkTheme ?: SharedPrefer.isCurrentThemeDark(context)
            title.setTextColor(context.getColor(if (!isDarkTheme) R.color.black else R.color.white))
            ViewTintHelper.setBackgroundTintList(
                testUi,
                ColorStateList.valueOf(ContextCompat.getColor(
                    context,
                    if (!isDarkTheme) R.color.light_box else R.color.card_bg_dark
                ))
            )
            simRecyclerView.layoutManager = LinearLayoutManager(context)
            // Picking a SIM first removes the dismiss listener, so dismissing does not close the
            // activity by itself. placeCallWithSubscription then closes it once, after calling.
            simRecyclerView.adapter = SimCardAdapter(context, list, isDarkTheme) { selectedSubInfo ->
                dialog.setOnDismissListener(null)
                dialog.dismiss()
                placeCallWithSubscription(context, phoneNumber, list, selectedSubInfo)
            }

            // Handle dialog dismissal
            dialog.setOnDismissListener {
                // Dismissing without a choice, by back or an outside tap, closes the activity.
                onBackPressed()
            }

            dialog.show()

        } catch (e: Exception) {
            onBackPressed()
        }
    }

    /**
     * Calls through the chosen subscription id. This is reached from placeCall, which onCreate and
     * onPhonePermissionGranted invoke only after hasAllPermissions passes.
     */
    @SuppressLint("MissingPermission")
    private fun placeCallWithSubscription(context: Activity, phoneNumber: String, list: List<SubscriptionInfo>, selectedSubInfo: SubscriptionInfo) {
        ContactRepository.placeCall(context, phoneNumber, list, selectedSubInfo.subscriptionId)
        this.onBackPressed()
    }

    /**
     * Zero enter and exit animations make the close instant.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Wraps PermissionHelper. Success runs onGranted and refusal opens the settings dialog, while
     * rationale and dismissal do nothing and leave the activity open.
     */
    fun requestPermissionsWithCallback(permArr: Array<String>, onGranted: () -> Unit) {
        val helper = PermissionHelper()
        helper.request(this, true, permArr, activityResultRegistry, object : ContactCallback {
            override fun onRationaleShown() {}

            override fun onSuccess() {
                onGranted()
            }

            override fun onRefused() {
                showPermissionDeniedDialog()
            }

            override fun onDismissed() {}
        })
    }

    private fun onPhonePermissionGranted() {
        // If any required permission is still missing after success, nothing happens and the
        // activity stays open.
        if (ContactRepository.hasAllPermissions(this).not()) return

        placeCall()
    }
    /**
     * Explains the denial and offers the app details settings. Closing the dialog by any route
     * ends the activity through onDenyDialogDismissed.
     */
    private fun showPermissionDeniedDialog() {
        try {
            val alertDialog = AlertDialog.Builder(this)
            val dialogView = layoutInflater.inflate(R.layout.dialog_setting_deny, null)
            val dialogTitle = dialogView.findViewById<TextView>(R.id.txtTitle)
            val dialogDescription = dialogView.findViewById<TextView>(R.id.txtDesc)
            val cancelButton = dialogView.findViewById<TextView>(R.id.txtPositive)
            val goToSettingsButton = dialogView.findViewById<TextView>(R.id.txtNegative)
            dialogTitle?.text = "Permission Needed!"
            dialogDescription?.text = "Click on Setting > Permission > allow all Permission "
            cancelButton?.text = "Cancel"
            goToSettingsButton?.text = "Setting"
            alertDialog.setView(dialogView)
            val dialog = alertDialog.create()
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            cancelButton?.setOnClickListener {
                dialog.dismiss()
            }
            goToSettingsButton?.setOnClickListener {
                dialog.dismiss()
                // Settings open only while a permission is still missing, and a failed launch is
                // ignored.
                if (!ContactRepository.hasAllPermissions(this)) {
                    try {
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri = Uri.fromParts("package", packageName, null)
                        intent.setData(uri)
                        startActivity(intent)
                    } catch (_: Exception) {
                    }
                }
            }
            // The dialog is not shown if the activity is already finishing.
            if (!isFinishing) dialog.show()

            // The listener is attached after show. Dismissal by either button, back or an outside
            // tap all reach onDenyDialogDismissed.
            dialog.setOnDismissListener {
                onDenyDialogDismissed()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Only the microphone action uses this. It is declared below onCreate but initialized at
     * construction, before onCreate runs.
     */
    private val permissions = arrayOf(
        Manifest.permission.RECORD_AUDIO
    )

    private fun onDenyDialogDismissed() {
        onBackPressed()
    }

}
