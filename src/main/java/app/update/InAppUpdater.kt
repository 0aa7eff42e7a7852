/*
 * Decides whether to prompt for an app update and shows a non-cancelable dialog that sends the
 * user to the Play Store. checkForUpdate fetches remote version data on the IO dispatcher,
 * computeDecision compares it with the local version 47 and the force and no-update lists, and
 * handleDecision either shows the dialog directly or, when no remote update applies and the
 * version is not blocked, asks Play Core for update info. The singleton holds one AppUpdateManager
 * and one Dialog at a time, and each new request or dialog replaces the one before it.
 */
package app.update

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import app.recorder.StringResolver
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.activity.SplashActivity
import com.zentenix.notchscreenviex.helpers.AppOpenManager
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object InAppUpdater {

    /**
     * Most recently created manager; requestUpdateInfo detaches the install listener from the old
     * one before replacing it.
     */
    var updateManager: AppUpdateManager? = null
    /**
     * The single tracked dialog; dismissDialog clears it and showUpdateDialog reassigns it.
     */
    var updateDialog: Dialog? = null

    // Closes the dialog and stops listening once the update has been installed
    private val installListener: InstallStateUpdatedListener = InstallStateUpdatedListener { state ->
        val status = state.installStatus()
        // Any other install status is ignored.
        when (status) {
            11 -> { // DOWNLOADED: nothing to do
            }
            4 -> { // INSTALLED
                dismissDialog()
                // The listener removes itself, so a later requestUpdateInfo must register it
                // again.
                try { updateManager?.unregisterListener(installListener) } catch (_: Exception) {}
            }
        }
    }

    // ------------------------------
    // PUBLIC ENTRY
    // ------------------------------
    suspend fun checkForUpdate(activity: Activity) {
        // The callback runs after the IO fetch returns, in the caller's coroutine context, so
        // dialog work happens wherever the caller resumes.
        fetchDecision(activity) { decision ->
            handleDecision(activity, decision)
        }
    }

    // ------------------------------
    // CORE DECISION LOGIC
    // ------------------------------
    private suspend fun fetchDecision(activity: Activity, callback: (UpdateDecision) -> Unit) {
        try {
            val island = withContext(Dispatchers.IO) { MyAppIsland.getInstance()?.getAppDetails() }

            // A non-numeric or missing version becomes null, which computeDecision treats as no
            // remote update.
            val remote = island?.latestversion?.toIntOrNull()
            val forceList = island?.forceupdatelist ?: emptyList()
            val noUpdateList = island?.noupdatelist ?: emptyList()

            callback.invoke(computeDecision(47, remote, forceList, noUpdateList))

        } catch (_: Exception) {
            // Any failure in the fetch yields NONE without the block flag, so handleDecision falls
            // back to the Play Store query.
            callback.invoke(UpdateDecision(UpdateType.NONE, false))
        }
    }

    private fun computeDecision(
        local: Int,
        remote: Int?,
        forceList: List<String>,
        noUpdateList: List<String>
    ): UpdateDecision {

        // The no-update list wins over everything, e.g. noUpdateList ["47"] gives NONE with
        // blockedByNoUpdate true even if remote is 50.
        if (local.toString() in noUpdateList) {
            return UpdateDecision(UpdateType.NONE, true)
        }

        // Null or non-positive remote versions never trigger a prompt.
        if (remote == null || remote <= 0) {
            return UpdateDecision(UpdateType.NONE, false)
        }

        // Example with local 47 and remote 50: forceList ["47"] gives FORCE, an empty forceList
        // gives NORMAL; remote 47 or lower falls through to NONE.
        if (remote > local) {
            return if (local.toString() in forceList)
                UpdateDecision(UpdateType.FORCE, false)
            else
                UpdateDecision(UpdateType.NORMAL, false)
        }

        return UpdateDecision(UpdateType.NONE, false)
    }

    // ------------------------------
    // DECISION HANDLER
    // ------------------------------
    private fun handleDecision(activity: Activity, decision: UpdateDecision) {

        when (decision.type) {

            UpdateType.FORCE -> {
                try {
                    // Splash screens never show the forced dialog, and no other path is tried in
                    // that case.
                    if (activity !is SplashActivity)
                        showUpdateDialog(activity, null, forceUpdate = true)
                } catch (_: Exception) {}
            }

            UpdateType.NORMAL -> {
                try {
                    if (activity is SplashActivity) return

                    val prefs = NotchPreferences(activity)
                    // Normal prompts are throttled by the stored time that showUpdateDialog
                    // records via markUpdateDialogTime.
                    if (prefs.isUpdateDialogDue()) {
                        showUpdateDialog(activity, null, forceUpdate = false)
                    }

                } catch (_: Exception) {}
            }

            UpdateType.NONE -> {
                // A blocked version also skips the Play Store check, so it gets no prompt from
                // either source.
                if (decision.blockedByNoUpdate) return
                requestUpdateInfo(activity)
            }
        }
    }

    // ------------------------------
    // PLAY STORE UPDATE INFO
    // ------------------------------
    private fun requestUpdateInfo(activity: Activity) {
        try {
            // Unregistering first keeps the listener from staying attached to the manager being
            // replaced.
            try { updateManager?.unregisterListener(installListener) } catch (_: Exception) {}
            updateManager = AppUpdateManagerFactory.create(activity)

            updateManager?.appUpdateInfo?.addOnSuccessListener { info ->
                handleAppUpdateInfo(activity, info)
            }

            // The install listener is moved to the newest manager on each request and removed when
            // status 4 arrives.
            updateManager?.registerListener(installListener)

        } catch (_: Exception) {}
    }

    fun handleAppUpdateInfo(activity: Activity, info: AppUpdateInfo) {
        // Play Core answers asynchronously, so the activity may already be closing when this runs.
        if (activity.isFinishing || activity.isDestroyed) return
        try {
            // Needs availability code 2, a store version above the local 47, and a non-splash
            // activity; the dialog shown here is never forced.
            if (info.updateAvailability() == 2 &&
                47 < info.availableVersionCode() &&
                activity !is SplashActivity
            ) {
                showUpdateDialog(activity, info, forceUpdate = false)
            }
        } catch (_: Exception) {}
    }

    // ------------------------------
    // DIALOG LOGIC
    // ------------------------------
    fun dismissDialog() {
        try {
            // The reference is cleared below even when the dialog was not showing.
            if (updateDialog != null && updateDialog?.isShowing == true)
                updateDialog?.dismiss()

            updateDialog = null
        } catch (_: Exception) {}
    }

    private fun showUpdateDialog(activity: Activity, info: AppUpdateInfo?, forceUpdate: Boolean) {

        // Prefer this app's current foreground activity as the dialog owner
        var owner = activity
        try {
            val fg = AppOpenManager.currentActivity
            if (fg != null && fg !is SplashActivity) {

                val fgPkg = fg.toString()
                val actPkg = activity.packageName

                // Uses the current foreground activity only when its string form contains this
                // app's package name and the app is in the foreground; otherwise the passed
                // activity owns the dialog.
                if (fgPkg.contains(actPkg)) {
                    if (MyAppIsland.isAppInForeground())
                        owner = AppOpenManager.currentActivity ?: activity
                }
            }
        } catch (_: Exception) {}

        try {
            // Closes any earlier dialog so only one is tracked.
            dismissDialog()

            updateDialog = Dialog(owner)
            updateDialog?.apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(R.layout.popup_layout_update)
                // Back and outside taps cannot close it; only the buttons can.
                setCancelable(false)

                val win = window
                try {
                    win?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    win?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                } catch (_: Exception) {}

                val params = win?.attributes
                params?.gravity = Gravity.CENTER
                win?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                win?.setDimAmount(0.82f)
                win?.attributes = params
            }

            val btnUpdate = updateDialog?.findViewById<TextView>(R.id.updateNowButton)
            val btnCancel = updateDialog?.findViewById<TextView>(R.id.updateCancelButton)

            // Button setup and show are posted to the main dispatcher.
            CoroutineScope(Dispatchers.Main).launch {

                // CANCEL BUTTON
                btnCancel?.apply {

                    text = if (forceUpdate)
                        StringResolver.getString(owner, R.string.exit)
                    else
                        StringResolver.getString(owner, R.string.cancel)

                    setOnClickListener {
                        if (forceUpdate)
                            // A forced update offers Exit instead of Cancel, and it closes the
                            // whole task.
                            owner.finishAffinity()
                        else
                            dismissDialog()
                    }
                }

                // UPDATE BUTTON
                btnUpdate?.setOnClickListener {
                    try {
                        // A dialog opened from the remote-version path has no AppUpdateInfo; the
                        // remote version has already shown an update, so it opens the store too.
                        if (info == null || (info.updateAvailability() == 2 &&
                            47 < info.availableVersionCode())
                        ) {
                            try {
                                val url = "https://play.google.com/store/apps/details?id=${owner.packageName}"
                                owner.startActivity(
                                    Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                )
                            } catch (_: Exception) {
                                // If no activity can open the store link, the dialog is dismissed.
                                dismissDialog()
                            }
                        } else dismissDialog()

                    } catch (_: Exception) {
                        dismissDialog()
                    }
                }

                try {
                    if (!owner.isFinishing) {
                        // Records the show time before showing, using the original activity rather
                        // than the owner.
                        NotchPreferences(activity).markUpdateDialogTime()
                        updateDialog?.show()
                    }
                } catch (_: Exception) {}
            }

        } catch (_: Exception) {}
    }
}
