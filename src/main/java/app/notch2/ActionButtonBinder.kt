/*
 * Turns a notification's actions into tappable buttons in the notch overlay and runs whichever one
 * the user taps. bind fills the TextViews in NotchLayoutHolder.contactList and hooks each visible
 * one to handleActionClick. handleActionClick picks one of four paths from the button label, the
 * posting package, the action's remote inputs and the sensitive flag: copy a one-time code, reply,
 * open the sensitive-content screen, or fire the action's PendingIntent. The paths work on shared
 * state: the overlay views in NotchLayoutHolder, FlagStore's handler and runnable, and
 * MyAccesibilityService's notifications list. Failures inside a path are swallowed, so the final
 * call-keyword check still runs, except after the mail reply path's early return.
 */
package app.notch2

import app.recorder.CallKeywordMatcher
import app.recorder.StringResolver

import android.app.ActivityOptions
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.Models.NotificationData
import com.zentenix.notchscreenviex.activity.BaseActivity
import com.zentenix.notchscreenviex.activity.NotificationActivity
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.service.FloatingNotifService
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.zentenix.notchscreenviex.utils.NotchPreferences

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds one notification's button settings for a bind pass. count caps how many of actions may be
 * shown, and showCopy turns the first button into a copy-code button built from otp. sensitive
 * steers the tap to the sensitive-content path, and replyAllowed, replyIndex and replyFlag only
 * reach ApplyStyleJob when the reply field is closed.
 */
class ActionButtonBinder(
    private val count: Int,
    private val actions: List<Notification.Action>,
    private val data: NotificationData,
    private val showCopy: Boolean,
    private val context: Context,
    private val otp: String?,
    private val sensitive: Boolean,
    private val replyAllowed: Boolean,
    private val replyIndex: Int,
    private val replyFlag: Boolean,
) {
    /**
     * A view shows an action only when its position is below count, actions has an entry there and
     * that entry's title is non-empty; every other view is hidden. For example, with count 2,
     * three actions and four views, views 0 and 1 show actions 0 and 1, and views 2 and 3 are
     * hidden.
     */
    fun bind() {
        // Every view is visited; positions at or past count show no action, so a count larger
        // than the view list cannot index past it.
        for (index in NotchLayoutHolder.contactList.indices) {
            // getOrNull keeps a count larger than actions from throwing, and such positions are
            // hidden like any missing action.
            val action = if (index < count) actions.getOrNull(index) else null
            // The statusBarNotification check below sits inside the loop before any view is
            // changed, so a notification without one leaves every view as it was rather than
            // hiding them.
            val actionView = NotchLayoutHolder.contactList[index] as TextView?

            if (data.statusBarNotification == null) return

            if (action != null && !action.title.isNullOrEmpty()) {
                // With showCopy, position 0 shows the copy word followed by the extracted code in
                // double quotes. handleActionClick recognises this button by finding the copy word
                // in its text, so this label format decides which path a tap takes.
                actionView?.text =
                    if (showCopy && index == 0) {
                        val otpValue = otp.orEmpty()
                        StringResolver.resolveString(context, R.string.copy) +
                            " \"" +
                            NotificationPanel.extractOtp(otpValue) +
                            '"'
                    } else {
                        action.title
                    }

                actionView?.visibility = View.VISIBLE
                // setOnClickListener replaces any earlier listener, so a later bind rewires the
                // same view to the new notification's action instead of adding a second handler.
                actionView?.setOnClickListener {
                    handleActionClick(
                        context,
                        action,
                        actionView,
                        otp,
                        data,
                        index,
                        sensitive,
                        replyAllowed,
                        replyIndex,
                        replyFlag,
                    )
                }
            } else {
                // GONE rather than INVISIBLE, so hidden buttons take no room in the layout.
                actionView?.visibility = View.GONE
            }
        }
    }

    companion object {
        /**
         * Shared by every binder: the watcher last attached to the reply field, kept so the next
         * reply click can detach it before adding its own.
         */
        private var replyWatcher: TextColorWatcher? = null

        /**
         * Branches are tested in order: copy word in the label, then the reply conditions, then
         * the sensitive flag, then everything else. The first match wins, so a sensitive
         * notification's reply button still opens the reply field rather than the
         * sensitive-content screen.
         */
        internal fun handleActionClick(
            context: Context,
            action: Notification.Action,
            actionView: TextView,
            otp: String?,
            data: NotificationData,
            index: Int,
            sensitive: Boolean,
            replyAllowed: Boolean,
            replyIndex: Int,
            replyFlag: Boolean,
        ) {
            // Logged before anything else, so a tap is counted even when the action later fails.
            MyAppIsland.logAnalyticsEvent(context, "Notch", "ActionButtonPressSingle")

            try {
                // remoteInputs may be null on an action, hence orEmpty. Any remote input sends the
                // tap to the reply path, even when the title is not the reply word.
                val inputRequested = action.remoteInputs.orEmpty().isNotEmpty()

                // The label is read from the view at click time, not from the action, and this is
                // how the copy button set by bind is recognised.
                val actionText = actionView.text.toString()
                val copyText = StringResolver.resolveString(context, R.string.copy)

                // Matches anywhere in the label and ignores case, so this path is chosen by what
                // the button shows rather than by showCopy. Any action title containing the copy
                // word lands here too.
                if (actionText.contains(copyText, true)) {
                    // The button shows a one-time code: copy it and drop the notification
                    NotificationPanel.extractOtp(otp.orEmpty())?.let(NotificationPanel::copyOtp)

                    try {
                        val accessibilityService = MyAccesibilityService.Companion
                        // The list is copied, the item removed from the copy, and the copy stored
                        // back. When data is not in the list, or the list is null, nothing is
                        // stored and the system notification is not cancelled.
                        val notifications = accessibilityService.notifications?.toMutableList()

                        if (notifications?.remove(data) == true) {
                            accessibilityService.notifications = notifications

                            try {
                                data.statusBarNotification?.key?.let(FloatingNotifService.Companion::cancelNotificationByKey)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    } catch (e: Exception) {
                    }

                    NotchLayoutHolder.callAnswerLayout?.performClick()
                    FlagStore.dismiss()
                } else if (
                    action.title.toString() == StringResolver.resolveString(context, R.string.reply) ||
                    data.statusBarNotification?.packageName == "com.google.android.gm" && index == 1 ||
                    data.statusBarNotification?.packageName == "com.microsoft.office.outlook" && index == 1 ||
                    (
                        data.statusBarNotification?.packageName.equals("com.whatsapp") ||
                            data.statusBarNotification?.packageName.equals("com.whatsapp.w4b")
                        ) &&
                    action.title.toString().equals("Message", ignoreCase = true) ||
                    inputRequested
                ) {
                    // The condition above groups as: reply-word title, or either mail package at
                    // position 1, or either messaging package with a Message title, or any remote
                    // input. && binds tighter than ||, so the index and title tests apply only to
                    // their own packages.
                    try {
                        // Mail apps handle the reply themselves
                        if (
                            data.statusBarNotification?.packageName == "com.google.android.gm" ||
                            data.statusBarNotification?.packageName == "com.microsoft.office.outlook"
                        ) {
                            // The mail check tests only the package, so either mail package exits
                            // here whatever the index, including actions that reached this path
                            // through remote inputs. On Android 14 and above, the send carries
                            // options that let the target start an activity from the background.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                                try {
                                    action.actionIntent?.let { pendingIntent ->
                                        val options = ActivityOptions.makeBasic()

                                        options.pendingIntentBackgroundActivityStartMode =
                                            ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED

                                        try {
                                            pendingIntent.send(options.toBundle())
                                        } catch (e: PendingIntent.CanceledException) {
                                            // Fall back to launching the app that created the intent
                                            if (context != null) {
                                                try {
                                                    pendingIntent.creatorPackage
                                                        ?.let(context.packageManager::getLaunchIntentForPackage)
                                                        ?.let(context::startActivity)
                                                } catch (inner: Exception) {
                                                }
                                            }
                                        } catch (e: Exception) {
                                        }
                                    }
                                } catch (e: Exception) {
                                }
                            } else {
                                try {
                                    // Below Android 14 the intent is sent with no options and no
                                    // fill-in intent, and a failure is dropped with no fallback.
                                    action.actionIntent?.send(context, 0, null)
                                } catch (e: Exception) {
                                }
                            }

                            // Same removal as the copy path: the tapped item leaves the service's
                            // list and is cancelled only if it was there.
                            try {
                                val accessibilityService = MyAccesibilityService.Companion
                                val notifications = accessibilityService.notifications?.toMutableList()

                                if (notifications?.remove(data) == true) {
                                    accessibilityService.notifications = notifications

                                    try {
                                        data.statusBarNotification?.key?.let(FloatingNotifService.Companion::cancelNotificationByKey)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            } catch (e: Exception) {
                            }

                            NotchLayoutHolder.callAnswerLayout?.performClick()
                            // Returning here skips the inline reply setup and also the
                            // call-keyword check at the end of handleActionClick.
                            return
                        }
                    } catch (e: Exception) {
                    }

                    // Open the inline reply field
                    FlagStore.pendingRunnable?.let { FlagStore.handler?.removeCallbacks(it) }

                    // FlagStore's pending runnable was removed from its handler just above, so it
                    // does not run while the field is open; the close handler below posts it
                    // again. The bottom button row is swapped here for the reply row.
                    NotchLayoutHolder.notifBottomLayout?.visibility = View.GONE
                    NotchLayoutHolder.leftRelativeLayout?.visibility = View.VISIBLE
                    NotchLayoutHolder.promptInput?.setText("")

                    NotchWindowManager.resetReplyInput()
                    // bigWeatherIconLayout acts as the send button below, and it is reset to the
                    // text_lite tint each time the field opens or closes.
                    NotchLayoutHolder.bigWeatherIconLayout?.setColorFilter(
                        ContextCompat.getColor(context, R.color.text_lite),
                    )

                    // A new watcher is added on every reply click, and the one added before
                    // is removed first, so only one watcher stays attached to the field.
                    replyWatcher?.let { NotchLayoutHolder.promptInput?.removeTextChangedListener(it) }
                    val watcher = TextColorWatcher(context)
                    replyWatcher = watcher
                    NotchLayoutHolder.promptInput?.addTextChangedListener(watcher)

                    // imageLogo becomes the close button. It restores the button row, clears the
                    // text and the tint, and reruns ApplyStyleJob with this binder's reply
                    // settings.
                    NotchLayoutHolder.imageLogo?.setOnClickListener {
                        try {
                            NotchWindowManager.clearReplyInput()

                            NotchLayoutHolder.leftRelativeLayout?.visibility = View.GONE
                            NotchLayoutHolder.notifBottomLayout?.visibility = View.VISIBLE
                            NotchLayoutHolder.promptInput?.setText("")
                            NotchLayoutHolder.bigWeatherIconLayout?.setColorFilter(
                                ContextCompat.getColor(context, R.color.text_lite),
                            )

                            // The runnable is posted again only when NotchWindowManager reports no
                            // active input. Removing it first avoids two queued copies, and its
                            // delay is the expanded popup duration from NotchPreferences, read
                            // with the service's context.
                            if (!NotchWindowManager.isInputActive) {
                                FlagStore.pendingRunnable?.let { FlagStore.handler?.removeCallbacks(it) }

                                FlagStore.pendingRunnable?.let { pendingRunnable ->
                                    FlagStore.handler?.postDelayed(
                                        pendingRunnable,
                                        NotchPreferences.getExpandedPopupDuration(MyAccesibilityService.context),
                                    )
                                }
                            }

                            // Dispatchers.Main dispatches rather than running in place, so
                            // ApplyStyleJob starts after this click handler has returned.
                            CoroutineScope(Dispatchers.Main).launch {
                                ApplyStyleJob(context, replyAllowed, replyIndex, replyFlag).run()
                            }
                        } catch (e: Exception) {
                        }
                    }

                    // The focus and keyboard steps run on later main-loop turns, about 200 ms and
                    // then 400 ms after the tap, after the visibility changes above.
                    Handler(Looper.getMainLooper()).postDelayed({
                        NotchLayoutHolder.promptInput?.let { promptView ->
                            promptView.isFocusable = true
                            promptView.isFocusableInTouchMode = true
                            promptView.requestFocus()

                            Handler(Looper.getMainLooper()).postDelayed({
                                try {
                                    NotchWindowManager.resetReplyInput()

                                    // If the service is missing, this cast throws and the
                                    // surrounding catch drops the keyboard request.
                                    val inputManager = context?.getSystemService(
                                        Context.INPUT_METHOD_SERVICE,
                                    ) as InputMethodManager

                                    inputManager.showSoftInput(
                                        NotchLayoutHolder.promptInput,
                                        InputMethodManager.SHOW_IMPLICIT,
                                    )
                                } catch (e: Exception) {
                                }
                            }, 200L)

                            // Each touch on the field asks for the keyboard again.
                            promptView.setOnTouchListener { _, _ ->
                                try {
                                    NotchWindowManager.resetReplyInput()

                                    val touchInputManager = context?.getSystemService(
                                        Context.INPUT_METHOD_SERVICE,
                                    ) as InputMethodManager

                                    touchInputManager.showSoftInput(
                                        NotchLayoutHolder.promptInput,
                                        InputMethodManager.SHOW_IMPLICIT,
                                    )
                                } catch (e: Exception) {
                                }
                                // Returning false leaves the touch unconsumed, so the field still
                                // handles it as usual, for example cursor placement.
                                false
                            }
                        }
                    }, 200L)

                    NotchLayoutHolder.bigWeatherIconLayout?.setOnClickListener {
                        MyAppIsland.logAnalyticsEvent(context, "Notch", "ReplyButtonPressSingle")

                        val reply = NotchLayoutHolder.promptInput?.text
                            .toString()
                            .trim()
                        val credentialPanel = NotchLayoutHolder.callAnswerLayout

                        // The reply is sent only when callAnswerLayout exists and the trimmed text
                        // is non-empty. Only when sendReply reports success is the notification
                        // removed and the button row restored.
                        if (
                            credentialPanel != null &&
                            reply.isNotEmpty() &&
                            NotificationPanel.sendReply(action, reply, credentialPanel)
                        ) {
                            FlagStore.removeNotification(
                                data,
                                data.statusBarNotification,
                            )
                            // The next notification shows its buttons again, as after a close.
                            NotchLayoutHolder.leftRelativeLayout?.visibility = View.GONE
                            NotchLayoutHolder.notifBottomLayout?.visibility = View.VISIBLE
                            // As in the other paths, the last step after a sent reply is a click
                            // on callAnswerLayout.
                            credentialPanel.performClick()
                        }

                        // The field is cleared and the keyboard hidden for any non-empty reply,
                        // even when sendReply returned false.
                        if (reply.isNotEmpty()) {
                            try {
                                NotchWindowManager.clearReplyInput()
                                NotchLayoutHolder.promptInput?.clearFocus()

                                val inputManager = context?.getSystemService(
                                    Context.INPUT_METHOD_SERVICE,
                                ) as InputMethodManager

                                // The keyboard is hidden through the window token of
                                // MyAccesibilityService.rootView rather than through the field's
                                // own view.
                                inputManager.hideSoftInputFromWindow(
                                    MyAccesibilityService.rootView?.windowToken,
                                    0,
                                )
                            } catch (e: Exception) {
                            }
                        }
                    }
                } else if (sensitive) {
                    MyAppIsland.logAnalyticsEvent(context, "Notch", "SensitiveContentButton")

                    try {
                        BaseActivity.setStartTime(0L)
                        val accessibilityService = MyAccesibilityService.Companion

                        // The service context is not an activity, so FLAG_ACTIVITY_NEW_TASK is
                        // needed to start one from it. CLEAR_TOP with SINGLE_TOP brings an
                        // existing NotificationActivity forward with this intent instead of
                        // stacking a second one.
                        Intent(
                            accessibilityService.context,
                            NotificationActivity::class.java,
                        ).addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                Intent.FLAG_ACTIVITY_SINGLE_TOP or
                                Intent.FLAG_ACTIVITY_NEW_TASK,
                        ).putExtra("zoomSensitiveItem", true)
                            .also { intent ->
                                accessibilityService.context?.startActivity(intent)
                            }
                    } catch (e: Exception) {
                    }

                    // The tapped item is then removed and cancelled as in the copy path, whether
                    // or not the activity started.
                    try {
                        val accessibilityService = MyAccesibilityService.Companion
                        val notifications = accessibilityService.notifications?.toMutableList()

                        if (notifications?.remove(data) == true) {
                            accessibilityService.notifications = notifications

                            try {
                                data.statusBarNotification?.key?.let(FloatingNotifService.Companion::cancelNotificationByKey)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    } catch (e: Exception) {
                    }

                    NotchLayoutHolder.callAnswerLayout?.performClick()
                    FlagStore.dismiss()
                } else {
                    try {
                        if (
                            data.statusBarNotification?.packageName?.contains(
                                "samsung.android.dialer",
                                true,
                            ) == true
                        ) {
                            // For a package name containing samsung.android.dialer, in any case,
                            // the intent is sent here with the context first; the code below then
                            // sends it too.
                            action.actionIntent?.send(context, 0, null)
                        }
                    } catch (e: Exception) {
                    }

                    val title = action.title.toString()
                    // A call action is a title matching CallKeywordMatcher's mute keyword, or
                    // exactly "call back" or "call" ignoring case. For example, "Call Back"
                    // matches but "Call now" does not.
                    val isCallAction = CallKeywordMatcher.isMuteKeyword(title) ||
                        title.equals("call back", ignoreCase = true) ||
                        title.equals("call", ignoreCase = true)

                    // Both arms send the intent the same way on each Android version. Only call
                    // actions get the fallback that launches the creator package when the intent
                    // was cancelled.
                    if (!isCallAction) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            try {
                                action.actionIntent?.let { pendingIntent ->
                                    val options = ActivityOptions.makeBasic()

                                    options.pendingIntentBackgroundActivityStartMode =
                                        ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED

                                    try {
                                        pendingIntent.send(options.toBundle())
                                    } catch (e: Exception) {
                                    }
                                }
                            } catch (e: Exception) {
                            }
                        } else {
                            try {
                                action.actionIntent?.send()
                            } catch (e: Exception) {
                            }
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        try {
                            action.actionIntent?.let { pendingIntent ->
                                val options = ActivityOptions.makeBasic()

                                options.pendingIntentBackgroundActivityStartMode =
                                    ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED

                                try {
                                    pendingIntent.send(options.toBundle())
                                } catch (e: PendingIntent.CanceledException) {
                                    // Fall back to launching the app that created the intent
                                    if (context != null) {
                                        try {
                                            pendingIntent.creatorPackage
                                                ?.let(context.packageManager::getLaunchIntentForPackage)
                                                ?.let(context::startActivity)
                                        } catch (inner: Exception) {
                                        }
                                    }
                                } catch (e: Exception) {
                                }
                            }
                        } catch (e: Exception) {
                        }
                    } else {
                        try {
                            action.actionIntent?.send()
                        } catch (e: Exception) {
                        }
                    }

                    // Any other action removes the notification through FlagStore and clicks
                    // callAnswerLayout, whether or not the send succeeded.
                    FlagStore.removeNotification(
                        data,
                        data.statusBarNotification,
                    )

                    NotchLayoutHolder.callAnswerLayout?.performClick()
                }
            } catch (e: Exception) {
            }

            try {
                // Uses the same call-action test as the last path. It runs after every path except
                // the mail reply's early return, including after a path that threw.
                if (
                    CallKeywordMatcher.isMuteKeyword(action.title.toString()) ||
                    action.title.toString().equals("call back", ignoreCase = true) ||
                    action.title.toString().equals("call", ignoreCase = true)
                ) {
                    FlagStore.dismiss()
                }
            } catch (e: Exception) {
            }
        }
    }
}
