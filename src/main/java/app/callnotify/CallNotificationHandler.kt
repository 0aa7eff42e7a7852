/*
 * Keeps one shared VoIPCallNotificationModel per calling app, fills it from that app's
 * incoming-call notification, and answers or declines the call from the notch panel. The
 * handleXNotification entry points read the notification's actions, matching titles against
 * CallKeywordMatcher checks or taking them by position, or, when there are no actions, inflate the
 * notification's RemoteViews and walk the tree for buttons, text and images. showCallNotification
 * binds one model to the panel, whose buttons call answerCall or endCall. Those send the stored
 * PendingIntent and click the stored view, using a separate API 34+ path that allows background
 * activity starts. Because this is a singleton, models keep their values between notifications,
 * and the four shared lists are cleared after every answer or end, whichever model was used.
 */
package app.callnotify

import android.app.ActivityOptions
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.service.notification.StatusBarNotification
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RemoteViews
import android.widget.TextView
import app.model.CallAction
import app.model.MessagingApp
import app.notch2.NotchLayoutHolder
import app.recorder.CallKeywordMatcher.containsOpenKeyword
import app.recorder.CallKeywordMatcher.containsReceiveKeyword
import app.recorder.CallKeywordMatcher.isAnswerLabel
import app.recorder.CallKeywordMatcher.isDismissLabel
import app.recorder.CallKeywordMatcher.isEndCallPhrase
import app.recorder.CallKeywordMatcher.isHangUpText
import app.recorder.CallKeywordMatcher.isIgnoreText
import app.recorder.CallKeywordMatcher.isJoinMessage
import app.recorder.CallKeywordMatcher.isRejectCallPhrase
import app.recorder.CallKeywordMatcher.isVideoText
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.Models.VoIPCallNotificationModel
import com.zentenix.notchscreenviex.service.FloatingNotifService

object CallNotificationHandler {

    /**
     * Filled from two sources: action intents by collectFacebookActions, and text views by
     * bindFacebookViews or scanCallControls. It is the only model whose answer and end paths also
     * use the shared intent and view lists below.
     */
    private var facebookModel: VoIPCallNotificationModel = VoIPCallNotificationModel()

    private var telegramModel: VoIPCallNotificationModel = VoIPCallNotificationModel()
    private var whatsappModel: VoIPCallNotificationModel = VoIPCallNotificationModel()

    private var snapchatModel: VoIPCallNotificationModel = VoIPCallNotificationModel()

     /**
      * Public and mutable, like the Line, Botim, Zalo and Google Meet models, so other code can
      * read or replace the instance. The handlers always write into whichever instance is current.
      */
     var instagramModel: VoIPCallNotificationModel = VoIPCallNotificationModel()
     var lineModel: VoIPCallNotificationModel = VoIPCallNotificationModel()
     var botimModel: VoIPCallNotificationModel = VoIPCallNotificationModel()

     var zaloModel: VoIPCallNotificationModel = VoIPCallNotificationModel()

     private var imoModel: VoIPCallNotificationModel = VoIPCallNotificationModel()

     var googleMeetModel = VoIPCallNotificationModel()

    private   var viberModel: VoIPCallNotificationModel = VoIPCallNotificationModel()

    /**
     * Filled only by bindFacebookViews and clicked by clickDeclineViews during a Facebook end. It
     * grows across notifications until answerCall or endCall clears it.
     */
    var declineViews = arrayListOf<View>()
    private var answerViews = arrayListOf<View>()

    /**
     * Filled only by collectFacebookActions. Both intent lists are sent only as the fallback when
     * the Facebook model's own intent throws PendingIntent.CanceledException.
     */
    var answerIntents: ArrayList<PendingIntent?> = arrayListOf()
    var declineIntents: ArrayList<PendingIntent?> = arrayListOf()

    /**
     * Inflates the notification's layout and records every answer or reject text view into
     * facebookModel and the shared view lists.
     */
    fun handleFacebookViews(context: Context, notification: Notification) {
        bindFacebookViews(inflateNotificationView(context, notification))
    }

    /**
     * A null context returns before anything is recorded. A null actions array takes the view
     * path. Any non-null array, even an empty one, takes the action path. updateFacebookModel runs
     * after either path, so name, call type and icons are refreshed in both cases, but sbn is
     * stored only on the action path.
     */
    fun handleFacebookNotification(context: Context?, sbn: StatusBarNotification) {
        context ?: return
        if (sbn.notification?.actions == null) {
            handleFacebookViews(context, sbn.notification)
        } else {
            collectFacebookActions(sbn)
        }
        updateFacebookModel(context, sbn)
    }

    /**
     * Declared as a member extension, so callers need CallNotificationHandler as a receiver, for
     * example inside with(CallNotificationHandler). It also writes the matched views into
     * facebookModel as a side effect.
     */
    fun StatusBarNotification.containsCallControls(context: Context): Boolean {
        return scanCallControls(inflateNotificationView(context, notification))
    }

    // Inflates the expanded layout of the notification, falling back to the collapsed one
    fun inflateNotificationView(context: Context, notification: Notification?): View? {
        val remoteViews: RemoteViews? = notification?.bigContentView ?: notification?.contentView
        // apply inflates the RemoteViews using a new FrameLayout as the parent and returns the
        // inflated view without attaching it. A null notification, or one with neither layout,
        // yields null, which every tree walker here treats as nothing to do.
        return remoteViews?.apply(context, FrameLayout(context))
    }

    private fun clickAnswerViews() {
        // Iterates over a copy so that changes to the shared list during clicks cannot break the
        // loop. Each click is guarded, so one failing view does not stop the rest.
        for (view in answerViews.toList()) {
            try {
                view.performClick()
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
        }
    }

    private fun clickDeclineViews() {
        // Same snapshot-and-guard pattern as clickAnswerViews, but exceptions are dropped without
        // logging.
        for (view in declineViews.toList()) {
            try {
                view.performClick()
            } catch (ignore: Exception) {

            }
        }
    }

    /**
     * Depth-first search that stops at the first TextView with non-blank text once either Facebook
     * view is set. The check compares the current view with the model fields, so a view stored
     * by an earlier call does not end the search.
     */
    private fun scanCallControls(view: View?): Boolean {
        view ?: return false
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                if (scanCallControls(view.getChildAt(i))) return true
            }
        } else if (view is TextView) {
            val text = view.text?.toString()?.trim()
            if (!text.isNullOrEmpty()) {
                // Matches either by answer wording or by this app's tv_answer id. A view that
                // passes both this check and the reject check below becomes both answerView and
                // declineView.
                if (text.isAnswerLabel() || view.id == R.id.tv_answer) {
                    facebookModel.answerView = view
                }
                if (text.isRejectCallPhrase() || view.id == R.id.tv_decline) {
                    facebookModel.declineView = view
                }
                // The identity check only succeeds for the view just stored, so the search ends at
                // the first matching TextView, and the parent groups return true up the recursion.
                if (facebookModel.declineView === view || facebookModel.answerView === view) return true
            }
        }
        return false
    }

    /**
     * Unlike scanCallControls, this walks the whole tree without stopping, so every matching
     * TextView is added to the lists, and the model fields end up holding the last match in
     * depth-first order. The lists are not cleared here. For example, two notifications that each
     * show an answer label leave two entries in answerViews, and clickAnswerViews later clicks
     * both.
     */
    private fun bindFacebookViews(view: View?) {
        view ?: return
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                bindFacebookViews(view.getChildAt(i))
            }
        } else if (view is TextView) {
            val text = view.text?.toString()?.trim()
            if (!text.isNullOrEmpty()) {
                if (text.isAnswerLabel()) {
                    facebookModel.answerView = view
                    answerViews.add(view)
                }
                if (text.isRejectCallPhrase()) {
                    facebookModel.declineView = view
                    declineViews.add(view)
                }
            }
        }

        val id = try {
            view.resources.getResourceEntryName(view.id)
        } catch (ignore: Exception) {
            "no_id"
        }
    }

    fun collectFacebookActions(sbn: StatusBarNotification) {
        // Only exactly two actions are classified by title. The answer checks come first in the
        // when, so a title that matches both groups counts as answer, and a title that matches
        // neither is ignored.
        if (sbn.notification?.actions != null &&
            sbn.notification?.actions?.size == 2
        ) {
            sbn.notification?.actions?.forEach { action ->
                val title = action.title.toString().lowercase()
                when {
                    title.isAnswerLabel() || title.containsReceiveKeyword() || title.isVideoText() || title.containsOpenKeyword() -> {
                        facebookModel.answerIntent = action.actionIntent
                        // Also kept in the shared list so that dispatchCallAction can send every
                        // collected answer intent if the model's latest one has been cancelled.
                        answerIntents.add(action.actionIntent)
                    }

                    title.isRejectCallPhrase() || title.isEndCallPhrase() || title.isDismissLabel() || title.isHangUpText() || title.isIgnoreText() -> {
                        facebookModel.declineIntent = action.actionIntent
                        declineIntents.add(action.actionIntent)
                    }
                }
            }
        }

        // A lone action is taken as the decline intent whatever its title says, and it is not
        // added to declineIntents.
        if (sbn.notification?.actions != null && sbn.notification?.actions?.size == 1) {
            facebookModel.declineIntent = sbn.notification?.actions?.get(0)?.actionIntent
        }

        facebookModel.sbn = sbn
    }

    /**
     * The profile image and the first-time app icon both come from getAppIcon here. appIcon is set
     * only while null, so the first icon sticks across later notifications.
     */
    private fun updateFacebookModel(context: Context, notification: StatusBarNotification) {
        facebookModel.name = with(NotificationClassifier) { notification.getMessageText() }
        facebookModel.contentIntent = notification.notification?.contentIntent
        facebookModel.callType = with(NotificationClassifier) { notification.getNotificationText() }
        val defaultIcon = with(NotificationClassifier) { notification.getAppIcon(context) }
        val icon =
            defaultIcon
        facebookModel.profileImageView = icon

        if (facebookModel.appIcon == null) {
            facebookModel.appIcon = defaultIcon
        }
    }

    /**
     * The default cancelled callback does nothing, so callers that don't care about failure can
     * omit it.
     */
    fun answerCall(
        context: Context,
        info: VoIPCallNotificationModel,
        cancelled: (() -> Unit) = { Unit }
    ) {
        // The API 34+ path attaches ActivityOptions that allow background activity starts. The
        // older path sends without an options bundle and also clicks every collected Facebook
        // answer view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            performModelAction(
                context,
                info,
                CallAction.Answer
            ) { cancelled() }
        } else {
            answerCallLegacy(
                info,
                context
            ) {
                cancelled()
            }
        }
        // Cleared only after the action returns, because the CanceledException fallback for the
        // Facebook model reads these lists synchronously inside the call above. They are cleared
        // whichever app's model was answered.
        answerIntents.clear()
        declineIntents.clear()
        declineViews.clear()
        answerViews.clear()
    }

    /**
     * The steps run in order inside one try: send the intent, click the view, then run the per-app
     * extras. If send throws, the view click and extras are skipped and only the catch runs.
     */
    private fun answerCallLegacy(
        model: VoIPCallNotificationModel,
        context: Context?,
        onFailureLambda: () -> Unit
    ) {
        try {
            model.answerIntent?.send(context, 0, null, null, null, null, null)
            model.answerView?.performClick()
            // Compared with ==, so the check relies on VoIPCallNotificationModel's equals, not on
            // instance identity.
            if (model == facebookModel) {
                clickAnswerViews()
            }
            // Snapchat also gets its content intent sent so that its app opens after answering.
            // This is skipped when context is null.
            if (model == snapchatModel && context != null) openContentIntent(context, model.sbn)
        } catch (e: PendingIntent.CanceledException) {
            // When the stored Facebook intent is cancelled, every collected answer intent is tried
            // instead, before the failure callback runs.
            if (model == facebookModel && context != null) dispatchCallAction(CallAction.Answer, context)

            e.printStackTrace()
            onFailureLambda()
        } catch (e: Exception) {
            e.printStackTrace()
            onFailureLambda()
        }
    }

    /**
     * Unlike answerCall, the failure callback has no default and must be supplied, as
     * showCallNotification does with an empty lambda.
     */
    fun endCall(
        context: Context,
        info: VoIPCallNotificationModel,
        cancelled: (() -> Unit)
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            performModelAction(
                context,
                info,
                CallAction.EndCall
            ) { cancelled() }
        } else {
            endCallLegacy(
                info,
                context
            ) {
                cancelled()
            }
        }
        // Same clearing as in answerCall, and for the same reason: the fallback reads the lists
        // before they are emptied.
        answerIntents.clear()
        declineIntents.clear()
        declineViews.clear()
        answerViews.clear()
    }

    private fun endCallLegacy(
        model: VoIPCallNotificationModel,
        context: Context,
        onFailureLambda: () -> Unit
    ) {
        try {
            // Uses the six-argument send overload with every extra set to null, so no fill-in
            // intent, handler, permission or options are passed.
            model.declineIntent?.send(context, 0, null, null, null, null)
            model.declineView?.performClick()
            // Clicks every collected decline view, only when the Facebook model is passed in.
            if (model == facebookModel) {
                clickDeclineViews()
            }
            if (model == snapchatModel) {
                // Asks the running FloatingNotifService instance, if there is one, to cancel the
                // Snapchat notification by its key after declining.
                FloatingNotifService.getInstance()?.cancelNotification(model.sbn?.key)
            }
        } catch (e: PendingIntent.CanceledException) {
            // Falls back to every collected decline intent for the Facebook model. Unlike the
            // generic catch, this one does not print the stack trace.
            if (model == facebookModel) dispatchCallAction(CallAction.EndCall, context)
            onFailureLambda()
        } catch (e: Exception) {
            e.printStackTrace()
            onFailureLambda()
        }
    }

    // Sends the model's intent with background activity starts allowed (API 34+)
    private fun performModelAction(
        context: Context,
        model: VoIPCallNotificationModel,
        action: CallAction,
        onFailureLambda: () -> Unit
    ) {
        // One options bundle is built per call and reused by both branches.
        // MODE_BACKGROUND_ACTIVITY_START_ALLOWED lets the target app start an activity even though
        // the send comes from the background.
        val activityOptions: ActivityOptions = ActivityOptions.makeBasic()
        activityOptions.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED)
        // Any action other than CallAction.Answer takes the decline branch.
        if (action == CallAction.Answer) {
            try {
                model.answerIntent?.send(context, 0, null, null, null, null, activityOptions.toBundle())
                // Only the model's single answerView is clicked on this path. The collected
                // Facebook answer views are clicked only on the legacy path.
                model.answerView?.performClick()
                if (model == snapchatModel) {
                    openContentIntent(context, model.sbn)
                }
            } catch (e: PendingIntent.CanceledException) {
                if (model == facebookModel) dispatchCallAction(action, context)
                onFailureLambda()
            } catch (e: Exception) {
                onFailureLambda()
                e.printStackTrace()
            }
        } else {
            try {
                model.declineIntent?.send(context, 0, null, null, null, null, activityOptions.toBundle())
                model.declineView?.performClick()
                if (model == snapchatModel) {
                    FloatingNotifService.getInstance()?.cancelNotification(model.sbn?.key)
                }
            } catch (e: PendingIntent.CanceledException) {
                if (model == facebookModel) dispatchCallAction(action, context)
                onFailureLambda()
            } catch (e: Exception) {
                onFailureLambda()
                e.printStackTrace()
            }
        }
    }

    /**
     * Used only for the Facebook model after its own intent was cancelled. It chooses which shared
     * list to replay.
     */
    private fun dispatchCallAction(action: CallAction, context: Context) {
        if (action == CallAction.Answer) {
            sendAnswerIntents(context)
        } else {
            sendDeclineIntents(context)
        }
    }

    private fun sendAnswerIntents(context: Context) {
        // Sends each collected intent in turn over a snapshot. Null entries are skipped by the
        // safe call, and each failure is caught so the remaining intents are still tried.
        for (intent in answerIntents.toList()) {
            try {
                // The version check and a fresh options bundle are repeated per intent. Before API
                // 34, the plain send() is used, with no context or options.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    val activityOptions: ActivityOptions = ActivityOptions.makeBasic()
                    activityOptions.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED)
                    intent?.send(context, 0, null, null, null, null, activityOptions.toBundle())
                } else {
                    intent?.send()
                }
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
        }
    }

    private fun sendDeclineIntents(context: Context) {
        // Mirror of sendAnswerIntents for declineIntents, with the same snapshot, per-intent guard
        // and version split.
        for (intent in declineIntents.toList()) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    val activityOptions: ActivityOptions = ActivityOptions.makeBasic()
                    activityOptions.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED)
                    intent?.send(context, 0, null, null, null, null, activityOptions.toBundle())
                } else {
                    intent?.send()
                }
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
        }
    }

    /**
     * Shows [model]'s call on the other-call panel: the caller's name, their picture (the app's
     * icon without one), and answer and decline buttons that act through the app's notification.
     */
    fun showCallNotification(context: Context, model: VoIPCallNotificationModel) {
        // The panel is looked up through flex_wrapper, but visibility is set on flexWrapper. If
        // flex_wrapper is null, nothing is changed at all.
        val panel = NotchLayoutHolder.flex_wrapper ?: return
        NotchLayoutHolder.flexWrapper?.visibility = View.VISIBLE
        panel.findViewById<TextView>(R.id.txtTitleOtherCall)?.text = model.name
        val picture = panel.findViewById<ImageView>(R.id.imgContactOtherCallIcon)
        // The profile image takes precedence over the app icon. Only Bitmap and Drawable values
        // are shown; any other type, or null for both, leaves the previous image in place.
        when (val image = model.profileImageView ?: model.appIcon) {
            is Bitmap -> picture?.setImageBitmap(image)
            is Drawable -> picture?.setImageDrawable(image)
        }
        // setOnClickListener replaces any listener from an earlier call, so the buttons always act
        // on the most recently shown model.
        panel.findViewById<View>(R.id.buttonReceiveOtherCall)?.setOnClickListener { answerCall(context, model) }
        panel.findViewById<View>(R.id.buttonCutOtherCall)?.setOnClickListener { endCall(context, model) {} }
    }

    /**
     * Returns the live shared instance, not a copy, so changes made through it are seen by the
     * handlers and the answer and end paths. The when is exhaustive over MessagingApp, so a new
     * enum constant needs a branch here.
     */
    fun getModelForApp(app: MessagingApp): VoIPCallNotificationModel {
        return when (app) {
            MessagingApp.SNAPCHAT -> {
                snapchatModel
            }

            MessagingApp.WHATSAPP -> {
                whatsappModel
            }

            MessagingApp.FACEBOOK -> {
                facebookModel
            }

            MessagingApp.ZALO -> {
                zaloModel
            }

            MessagingApp.TELEGRAM -> {
                telegramModel
            }

            MessagingApp.INSTAGRAM -> {
                instagramModel
            }

            MessagingApp.LINE -> {
                lineModel
            }

            MessagingApp.BOTIM -> {
                botimModel
            }

            MessagingApp.VIBER -> {
                viberModel
            }

            MessagingApp.IMO -> {
                imoModel
            }   MessagingApp.GOOGLE_MEET -> {
                googleMeetModel
            }
        }
    }

    private fun isZaloEmpty(): Boolean {
        return zaloModel.declineView == null && zaloModel.declineIntent == null
    }

    fun handleSnapchatViews(context: Context, sbn: StatusBarNotification) {
        validateViewTree(inflateNotificationView(context, sbn.notification))
    }

    /**
     * sbn is stored before anything else so that the answer and end paths can open or cancel this
     * notification. With no actions and either layout present, it takes the view path and returns
     * without updating the model. With no actions and no layouts, it falls through to
     * updateSnapchatModel.
     */
    fun handleSnapchatNotification(context: Context, sbn: StatusBarNotification) {
        snapchatModel.sbn = sbn
        if (sbn.notification?.actions == null) {
            if (sbn.notification?.contentView != null) {
                handleSnapchatViews(context, sbn)
                return
            }
            if (sbn.notification?.bigContentView != null) {
                handleSnapchatViews(context, sbn)
                return
            }
        }
        updateSnapchatModel(context, sbn)
    }

    fun updateSnapchatModel(
        context: Context,
        sbn: StatusBarNotification
    ) {
        // Computed up front, but it is used only when there are two or more actions.
        val defaultIcon = NotificationClassifier.getNotificationIcon(context, sbn)
        if (sbn.notification?.actions != null &&
            sbn.notification?.actions?.size == 2
        ) {
            sbn.notification?.actions?.forEach { action ->
                val title = action.title.toString().lowercase()
                when {
                    title.isAnswerLabel() || title.containsReceiveKeyword() || title.isVideoText() || title.containsOpenKeyword() -> {
                        snapchatModel.answerIntent = action.actionIntent
                    }

                    title.isRejectCallPhrase() || title.isEndCallPhrase() || title.isDismissLabel() || title.isHangUpText() || title.isIgnoreText() -> {
                        snapchatModel.declineIntent = action.actionIntent
                    }
                }
            }
        }

        if (sbn.notification?.actions != null && sbn.notification?.actions?.size == 1) {
            snapchatModel.declineIntent = sbn.notification?.actions?.get(0)?.actionIntent
            snapchatModel.declineAction = sbn.notification?.actions?.get(0)
        }

        val appIcon = with(NotificationClassifier) { sbn.getAppIcon(context) }
        // Example: a notification with two actions gets the notification icon as its profile
        // picture; one with zero actions, one action or a null actions array gets the app icon.
        val icon =
            if (sbn.notification?.actions != null) {
                val noActions = sbn.notification?.actions
                if (noActions?.size == 0) {
                    appIcon
                } else if (noActions?.size == 1) {
                    appIcon
                } else {
                    defaultIcon
                }
            } else {
                appIcon
            }
        snapchatModel.profileImageView = icon

        if (snapchatModel.appIcon == null) {
            snapchatModel.appIcon = appIcon
        }

        // Falls back to a fixed placeholder name when getMessageText returns null, so the panel
        // never shows an empty title from this path.
        snapchatModel.name =
            with(NotificationClassifier) { sbn.getMessageText() } ?: "Snapchat User"
        snapchatModel.contentIntent = sbn.notification?.contentIntent
        snapchatModel.callType =
            with(NotificationClassifier) { sbn.getNotificationText() }
    }

    /**
     * Unlike the Snapchat handler, there are no layout checks: a null actions array goes only to
     * the view walk, and the model is updated only when actions exist.
     */
    fun handleWhatsAppNotification(context: Context, sbn: StatusBarNotification) {
        whatsappModel.sbn = sbn
        if (sbn.notification?.actions == null) {
            handleWhatsAppViews(context, sbn)
        } else {
            updateWhatsAppModel(context, sbn)
        }
    }

    fun handleWhatsAppViews(context: Context, sbn: StatusBarNotification) {
        validateViewTree(inflateNotificationView(context, sbn.notification))
    }

    /**
     * The profile image is always the notification icon here. appIcon is filled only the first
     * time, and name, content intent and call type are overwritten on every call, including with
     * null.
     */
    fun updateWhatsAppModel(context: Context, sbn: StatusBarNotification) {
        val defaultIcon =
            NotificationClassifier.getNotificationIcon(context, sbn)
        if (sbn.notification?.actions != null &&
            sbn.notification?.actions?.size == 2
        ) {
            sbn.notification?.actions?.forEach { action ->
                val title = action.title.toString().lowercase()
                when {
                    title.isAnswerLabel() || title.containsReceiveKeyword() || title.isVideoText() || title.containsOpenKeyword() -> {
                        whatsappModel.answerIntent = action.actionIntent

                    }

                    title.isRejectCallPhrase() || title.isEndCallPhrase() || title.isDismissLabel() || title.isHangUpText() || title.isIgnoreText() -> {
                        whatsappModel.declineIntent = action.actionIntent

                    }
                }
            }
        }

        // With a single action, it is stored both as the decline intent and as declineAction.
        if (sbn.notification?.actions != null && sbn.notification?.actions?.size == 1) {
            whatsappModel.declineIntent = sbn.notification?.actions?.get(0)?.actionIntent
            whatsappModel.declineAction = sbn.notification?.actions?.get(0)
        }


        val icon =
            defaultIcon
        whatsappModel.profileImageView = icon

        if (whatsappModel.appIcon == null) {
            whatsappModel.appIcon = with(NotificationClassifier) { sbn.getAppIcon(context) }
        }
        whatsappModel.name = with(NotificationClassifier) { sbn.getMessageText() }
        whatsappModel.contentIntent = sbn.notification?.contentIntent
        whatsappModel.callType =
            with(NotificationClassifier) { sbn.getNotificationText() }
    }

    fun openContentIntent(context: Context, notification: StatusBarNotification?) {
        // Nothing is sent when the notification or its contentIntent is null. Any exception,
        // including a cancelled intent, is logged and swallowed.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                val activityOptions: ActivityOptions = ActivityOptions.makeBasic()
                activityOptions.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED)
                notification?.notification?.contentIntent?.send(
                    context,
                    0,
                    null,
                    null,
                    null,
                    null,
                    activityOptions.toBundle()
                )
            } else {
                notification?.notification?.contentIntent?.send()
            }
        } catch (ignore: java.lang.Exception) {
            ignore.printStackTrace()
        }
    }

    private fun validateViewTree(view: View?) {
        view ?: return
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                validateViewTree(view.getChildAt(i))
            }
        }
        try {
            view.resources.getResourceEntryName(view.id)
        } catch (ignore: java.lang.Exception) {
            ignore.printStackTrace()

        }
    }

    /**
     * Same control flow as handleSnapchatNotification: the sbn is stored first, and the model
     * update is skipped when there are no actions but a layout exists.
     */
    fun handleInstagramNotification(context: Context, sbn: StatusBarNotification) {
        instagramModel.sbn = sbn
        if (sbn.notification?.actions == null) {
            if (sbn.notification?.contentView != null) {
                handleInstagramViews(context, sbn)
                return
            }
            if (sbn.notification?.bigContentView != null) {
                handleInstagramViews(context, sbn)
                return
            }
        }
        updateInstagramModel(context, sbn)
    }

    private fun updateInstagramModel(
        context: Context,
        notification: StatusBarNotification
    ) {
        if (notification.notification?.actions != null &&
            notification.notification?.actions?.size == 2
        ) {
            notification.notification?.actions?.forEach { action ->
                val title = action.title.toString().lowercase()
                when {
                    // Unlike the Facebook, Snapchat and WhatsApp classifiers, join wording also
                    // counts as answer here.
                    title.isAnswerLabel() || title.containsReceiveKeyword() || title.isVideoText() || title.containsOpenKeyword() || title.isJoinMessage() -> {
                        instagramModel.answerIntent = action.actionIntent
                    }

                    title.isRejectCallPhrase() || title.isEndCallPhrase() || title.isDismissLabel() || title.isHangUpText() || title.isIgnoreText() -> {
                        instagramModel.declineIntent = action.actionIntent
                    }
                }
            }
        }

        if (notification.notification?.actions != null && notification.notification?.actions?.size == 1) {
            instagramModel.declineIntent = notification.notification?.actions?.get(0)?.actionIntent
            instagramModel.declineAction = notification.notification?.actions?.get(0)
        }
        val appIcon = with(NotificationClassifier) { notification.getAppIcon(context) }
        // Uses the same icon choice as updateSnapchatModel: the notification icon only when two or
        // more actions exist, otherwise the app icon.
        val icon =
            if (notification.notification?.actions != null) {
                val noActions = notification.notification?.actions
                if (noActions?.size == 0) {
                    appIcon
                } else if (noActions?.size == 1) {
                    appIcon
                } else {
                    NotificationClassifier.getNotificationIcon(context, notification)
                }
            } else {
                appIcon
            }

        instagramModel.profileImageView = icon

        if (instagramModel.appIcon == null) {
            instagramModel.appIcon = appIcon
        }

        instagramModel.name =
            with(NotificationClassifier) { notification.getMessageText() }
                ?: "Instagram User"
        instagramModel.contentIntent = notification.notification?.contentIntent
        instagramModel.callType =
            with(NotificationClassifier) { notification.getNotificationText() }
    }

    private fun handleInstagramViews(context: Context, notification: StatusBarNotification) {
        validateViewResources(inflateNotificationView(context, notification.notification))
    }

    private fun validateViewResources(view: View?) {
        view ?: return
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                validateViewResources(view.getChildAt(i))
            }
        }
        try {
            view.resources.getResourceEntryName(view.id)
        } catch (ignore: java.lang.Exception) {
            ignore.printStackTrace()

        }
    }

    /**
     * With no actions and a layout present, it returns after handleLineViews without touching the
     * model fields, so only sbn is updated.
     */
    fun handleLineNotification(context: Context, sbn: StatusBarNotification) {
        lineModel.sbn = sbn
        if (sbn.notification?.actions == null) {
            if (sbn.notification?.contentView != null) {
                handleLineViews(context, sbn)
                return
            }
            if (sbn.notification?.bigContentView != null) {
                handleLineViews(context, sbn)
                return
            }
        }
        updateLineModel(context, sbn)
    }

    private fun updateLineModel(
        context: Context,
        notification: StatusBarNotification
    ) {
        if (notification.notification?.actions != null &&
            notification.notification?.actions?.size == 2
        ) {
            notification.notification?.actions?.forEach { action ->
                val title = action.title.toString().lowercase()
                when {
                    title.isAnswerLabel() || title.containsReceiveKeyword() || title.isVideoText() || title.containsOpenKeyword() || title.isJoinMessage() -> {
                        lineModel.answerIntent = action.actionIntent
                    }

                    title.isRejectCallPhrase() || title.isEndCallPhrase() || title.isDismissLabel() || title.isHangUpText() || title.isIgnoreText() -> {
                        lineModel.declineIntent = action.actionIntent
                    }
                }
            }
        }

        if (notification.notification?.actions != null && notification.notification?.actions?.size == 1) {
            lineModel.declineIntent = notification.notification?.actions?.get(0)?.actionIntent
            lineModel.declineAction = notification.notification?.actions?.get(0)
        }
        // The profile image is always the notification icon, whatever the action count. The app
        // icon is used only to fill appIcon the first time.
        val appIcon = with(NotificationClassifier) { notification.getAppIcon(context) }
        val icon = NotificationClassifier.getNotificationIcon(context, notification)

        lineModel.profileImageView = icon

        if (lineModel.appIcon == null) {
            lineModel.appIcon = appIcon
        }

        lineModel.name =
            with(NotificationClassifier) { notification.getMessageText() }
                ?: "Line User"
        lineModel.contentIntent = notification.notification?.contentIntent
        lineModel.callType =
            with(NotificationClassifier) { notification.getNotificationText() }
    }

    private fun handleLineViews(context: Context, notification: StatusBarNotification) {
    }

    fun handleZaloNotification(context: Context?, notification: StatusBarNotification?) {
        // A null context or notification returns before anything is stored. sbn is set later by
        // whichever update path runs.
        if (notification == null || context == null) return
        if (notification.notification?.actions == null) {
            if (notification.notification?.contentView != null) {
                updateZaloViews(context, notification)
                return
            }
            if (notification.notification?.bigContentView != null) {
                updateZaloViews(context, notification)
                return
            }
        }
        updateZaloModel(context, notification)
    }

    private fun updateZaloModel(context: Context, notification: StatusBarNotification) {
        val defaultIcon =
            NotificationClassifier.getNotificationIcon(context, notification)
        if (notification.notification?.actions != null) {
            // Taken by position, not by title: with exactly two actions, index 0 is the decline
            // intent and index 1 is the answer intent. Any other count leaves both intents as they
            // were.
            if (notification.notification?.actions?.size == 2) {
                // Both intents are replaced on every update, so a later call never declines
                // through an earlier call's intent.
                zaloModel.declineIntent =
                    notification.notification?.actions?.get(0)?.actionIntent
                zaloModel.answerIntent = notification.notification?.actions?.get(1)?.actionIntent
            }
        }

        val icon =
            defaultIcon
        zaloModel.profileImageView = icon
        if (zaloModel.appIcon == null) {
            zaloModel.appIcon = with(NotificationClassifier) { notification.getAppIcon(context) }
        }
        val name = with(NotificationClassifier) { notification.getMessageText() }
        // A null name keeps the previous name instead of clearing it, unlike most of the other
        // update functions.
        if (name != null) {
            zaloModel.name = name
        }
        zaloModel.callType = with(NotificationClassifier) { notification.getNotificationText() }
        zaloModel.contentIntent = notification.notification?.contentIntent
        zaloModel.sbn = notification
    }

    fun updateZaloViews(context: Context, sbn: StatusBarNotification) {
        // The apply block runs with the inflated view, possibly null, as its receiver before the
        // walk. It sets appIcon unconditionally, unlike updateZaloModel, which fills it only while
        // null.
        bindZaloViews(inflateNotificationView(context, sbn.notification).apply {
            val icon = with(NotificationClassifier) { sbn.getAppIcon(context) }
            zaloModel.appIcon = icon
            zaloModel.contentIntent = sbn.notification?.contentIntent
            zaloModel.sbn = sbn
        })
    }

    /**
     * Walks children before the view itself and checks every view, including groups, by its
     * resource entry name. Views whose id cannot be resolved get "no_id" and match nothing.
     */
    private fun bindZaloViews(view: View?) {
        view ?: return
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                bindZaloViews(view.getChildAt(i))
            }
        }
        val id = try {
            view.resources.getResourceEntryName(view.id)
        } catch (ignore: java.lang.Exception) {
            "no_id"
        }
        when (id) {
            "tv_open" -> {
                zaloModel.callScreenView = view
            }

            "fl_btn_right" -> {
                // The answer view is replaced on every walk.
                zaloModel.answerView = view
            }

            "fl_btn_left" -> {
                // The decline view is kept from the first walk that finds one, so later
                // notifications do not replace it.
                if (zaloModel.declineView == null) {
                    zaloModel.declineView = view
                }
            }

            "imv_avatar" -> {
                if (view is ImageView) {
                    // The avatar drawable overrides the profile image that updateZaloModel took
                    // from the notification icon.
                    zaloModel.profileImageView = view.drawable
                }
            }

            "tv_title" -> {
                if (view is TextView) {
                    zaloModel.name = view.text?.toString()?.trim()
                }
            }

            "tv_content" -> {
                if (view is TextView) {
                    zaloModel.callType = view.text?.toString()?.trim()
                }
            }
        }
    }

    fun handleGoogleMeetNotification(context: Context, sbn: StatusBarNotification) {
        googleMeetModel.sbn = sbn
        if (sbn.notification?.actions == null) {
            if (sbn.notification?.contentView != null) {
                handleGoogleMeetViews(context, sbn)
                return
            }
            if (sbn.notification?.bigContentView != null) {
                handleGoogleMeetViews(context, sbn)
                return
            }
        }
        updateGoogleMeetModel(context, sbn)
    }

    /**
     * Uses the same title-based classification, single-action rule and fallback-name pattern as
     * updateInstagramModel, but the profile image is always the notification icon.
     */
    private fun updateGoogleMeetModel(context: Context, notification: StatusBarNotification) {
        if (notification.notification?.actions != null &&
            notification.notification?.actions?.size == 2
        ) {
            notification.notification?.actions?.forEach { action ->
                val title = action.title.toString().lowercase()
                when {
                    title.isAnswerLabel() || title.containsReceiveKeyword() || title.isVideoText() || title.containsOpenKeyword() || title.isJoinMessage() -> {
                        googleMeetModel.answerIntent = action.actionIntent
                    }

                    title.isRejectCallPhrase() || title.isEndCallPhrase() || title.isDismissLabel() || title.isHangUpText() || title.isIgnoreText() -> {
                        googleMeetModel.declineIntent = action.actionIntent
                    }
                }
            }
        }

        if (notification.notification?.actions != null && notification.notification?.actions?.size == 1) {
            googleMeetModel.declineIntent = notification.notification?.actions?.get(0)?.actionIntent
            googleMeetModel.declineAction = notification.notification?.actions?.get(0)
        }
        val appIcon = with(NotificationClassifier) { notification.getAppIcon(context) }
        val icon = NotificationClassifier.getNotificationIcon(context, notification)

        googleMeetModel.profileImageView = icon

        if (googleMeetModel.appIcon == null) {
            googleMeetModel.appIcon = appIcon
        }

        googleMeetModel.name =
            with(NotificationClassifier) { notification.getMessageText() }
                ?: "Google Meet User"
        googleMeetModel.contentIntent = notification.notification?.contentIntent
        googleMeetModel.callType =
            with(NotificationClassifier) { notification.getNotificationText() }
    }

    private fun handleGoogleMeetViews(context: Context, notification: StatusBarNotification) {
    }

    fun handleTelegramNotification(context: Context?, sbn: StatusBarNotification) {
        // A null context returns before sbn is stored, so telegramModel keeps the previous
        // notification.
        context ?: return
        telegramModel.sbn = sbn
        if (sbn.notification?.actions == null) {
            if (sbn.notification?.contentView != null) {
                handleTelegramViews(context, sbn)
                return
            }
            if (sbn.notification?.bigContentView != null) {
                handleTelegramViews(context, sbn)
                return
            }
        }
        updateTelegramModel(context, sbn)
    }

    private fun handleTelegramViews(context: Context, notification: StatusBarNotification) {
        bindTelegramButtons(inflateNotificationView(context, notification.notification))
    }

    /**
     * Matches button ids by entry name on every view, including groups, so a container with a
     * matching name is stored as the button.
     */
    private fun bindTelegramButtons(view: View?) {
        view ?: return
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                bindTelegramButtons(view.getChildAt(i))
            }
        }
        val id = try {
            view.resources.getResourceEntryName(view.id)
        } catch (ignore: java.lang.Exception) {
            "no_id"
        }
        when (id) {
            "answer_btn" -> {
                telegramModel.answerView = view
            }

            "decline_btn" -> {
                telegramModel.declineView = view
            }
        }
    }

    fun updateTelegramModel(context: Context, sbn: StatusBarNotification) {
        val defaultIcon =
            NotificationClassifier.getNotificationIcon(context, sbn)
        // A null actions array counts as zero, so neither intent branch runs.
        val noActions = sbn.notification?.actions?.size ?: 0
        // Taken by position for two or more actions. For example, with three actions, index 0
        // becomes decline, index 1 becomes answer, and the third is ignored.
        if (noActions >= 2) {
            telegramModel.declineIntent = sbn.notification?.actions?.get(0)?.actionIntent
            telegramModel.answerIntent = sbn.notification?.actions?.get(1)?.actionIntent
        }
        if (noActions == 1) {
            telegramModel.declineIntent = sbn.notification?.actions?.get(0)?.actionIntent
            telegramModel.declineAction = sbn.notification?.actions?.get(0)
        }

        val icon =
            defaultIcon
        telegramModel.profileImageView = icon
        telegramModel.name = with(NotificationClassifier) { sbn.getMessageText() }
        telegramModel.contentIntent = sbn.notification?.contentIntent
        telegramModel.callType =
            with(NotificationClassifier) { sbn.getNotificationText() }

        // Filled only the first time, after the other fields, so the first app icon sticks.
        if (telegramModel.appIcon == null) {
            telegramModel.appIcon = with(NotificationClassifier) { sbn.getAppIcon(context) }
        }
    }

    /**
     * Same flow as the other custom-layout handlers: the view walk replaces the model update when
     * there are no actions but a layout exists.
     */
    fun handleBotimNotification(context: Context, sbn: StatusBarNotification) {
        botimModel.sbn = sbn
        if (sbn.notification?.actions == null) {
            if (sbn.notification?.contentView != null) {
                handleBotimViews(context, sbn)
                return
            }
            if (sbn.notification?.bigContentView != null) {
                handleBotimViews(context, sbn)
                return
            }
        }
        updateBotimModel(context, sbn)
    }

    private fun updateBotimModel(context: Context, notification: StatusBarNotification) {
        if (notification.notification?.actions != null &&
            notification.notification?.actions?.size == 2
        ) {
            notification.notification?.actions?.forEach { action ->
                val title = action.title.toString().lowercase()
                when {
                    title.isAnswerLabel() || title.containsReceiveKeyword() || title.isVideoText() || title.containsOpenKeyword() || title.isJoinMessage() -> {
                        botimModel.answerIntent = action.actionIntent
                    }

                    title.isRejectCallPhrase() || title.isEndCallPhrase() || title.isDismissLabel() || title.isHangUpText() || title.isIgnoreText() -> {
                        botimModel.declineIntent = action.actionIntent
                    }
                }
            }
        }

        if (notification.notification?.actions != null && notification.notification?.actions?.size == 1) {
            botimModel.declineIntent = notification.notification?.actions?.get(0)?.actionIntent
            botimModel.declineAction = notification.notification?.actions?.get(0)
        }
        val appIcon = with(NotificationClassifier) { notification.getAppIcon(context) }
        // The profile image is always the notification icon. appIcon comes from getAppIcon only
        // while it is null, but bindBotimViews can overwrite it directly.
        val icon = NotificationClassifier.getNotificationIcon(context, notification)

        botimModel.profileImageView = icon

        if (botimModel.appIcon == null) {
            botimModel.appIcon = appIcon
        }

        botimModel.name =
            with(NotificationClassifier) { notification.getMessageText() }
                ?: "Botim User"
        botimModel.contentIntent = notification.notification?.contentIntent
        botimModel.callType =
            with(NotificationClassifier) { notification.getNotificationText() }
    }

    private fun handleBotimViews(context: Context, notification: StatusBarNotification) {
        bindBotimViews(inflateNotificationView(context, notification.notification))
    }

    /**
     * Leaf ImageView and TextView nodes supply the icon, name and call type by entry name. The
     * button checks below then run on every node, including groups.
     */
    private fun bindBotimViews(view: View?) {
        view ?: return
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                bindBotimViews(view.getChildAt(i))
            }
        } else if (view is ImageView) {
            val id = try {
                view.resources.getResourceEntryName(view.id)
            } catch (ignore: java.lang.Exception) {
                "no_id"
            }
            when (id) {
                "icon" -> {
                    // Overwrites appIcon unconditionally, so an icon found in the layout replaces
                    // one set by updateBotimModel.
                    botimModel.appIcon = view.drawable
                }
            }
        } else if (view is TextView) {
            val id = try {
                view.resources.getResourceEntryName(view.id)
            } catch (ignore: java.lang.Exception) {
                "no_id"
            }
            when (id) {
                "name" -> {
                    botimModel.name = view.text?.toString()?.trim()
                }

                "title" -> {
                    botimModel.callType = view.text?.toString()?.trim()
                }
            }
        }
        // This second lookup runs for every view, so a ViewGroup with a button name is stored just
        // like a leaf.
        val id = try {
            view.resources.getResourceEntryName(view.id)
        } catch (ignore: java.lang.Exception) {
            "no_id"
        }
        when (id) {
            "decline_btn" -> {
                botimModel.declineView = view
            }

            "answer_btn" -> {
                botimModel.answerView = view
            }
        }

        // Fallback matching on numeric view ids
        when (view.id) {
            // Runs after the name match on the same view, so one view can be stored by both
            // checks.
            2131362140 -> {
                botimModel.answerView = view
            }

            2131362869 -> {
                botimModel.declineView = view
            }
        }

    }

    /**
     * Same flow as handleLineNotification: with no actions and a layout present, only sbn is
     * updated.
     */
    fun handleViberNotification(context: Context, sbn: StatusBarNotification) {
        viberModel.sbn = sbn
        if (sbn.notification?.actions == null) {
            if (sbn.notification?.contentView != null) {
                handleViberViews(context, sbn)
                return
            }
            if (sbn.notification?.bigContentView != null) {
                handleViberViews(context, sbn)
                return
            }
        }
        updateViberModel(context, sbn)
    }

    private fun updateViberModel(context: Context, notification: StatusBarNotification) {
        // Only the two-action case fills intents. Unlike the other title-based updates, a single
        // action sets neither declineIntent nor declineAction, so the earlier values stay.
        if (notification.notification?.actions != null &&
            notification.notification?.actions?.size == 2
        ) {
            notification.notification?.actions?.forEach { action ->
                val title = action.title.toString().lowercase()
                when {
                    title.isAnswerLabel() || title.containsReceiveKeyword() || title.isVideoText() || title.containsOpenKeyword() || title.isJoinMessage() -> {
                        viberModel.answerIntent = action.actionIntent
                    }

                    title.isRejectCallPhrase() || title.isEndCallPhrase() || title.isDismissLabel() || title.isHangUpText() || title.isIgnoreText() -> {
                        viberModel.declineIntent = action.actionIntent
                    }
                }
            }
        }


        val appIcon =
            with(NotificationClassifier) { notification.getAppIcon(context) }
        val icon = NotificationClassifier.getNotificationIcon(context, notification)

        viberModel.profileImageView = icon

        if (viberModel.appIcon == null) {
            viberModel.appIcon = appIcon
        }

        viberModel.name =
            with(NotificationClassifier) { notification.getMessageText() }
                ?: "Viber User"
        viberModel.contentIntent = notification.notification?.contentIntent
        viberModel.callType =
            with(NotificationClassifier) { notification.getNotificationText() }
    }

    private fun handleViberViews(context: Context, notification: StatusBarNotification) {
    }


     /**
      * Same flow as the Viber and Line handlers. The model update runs only when actions exist or
      * the notification has no layout.
      */
     fun handleImoNotification(context: Context, sbn: StatusBarNotification) {
        imoModel.sbn = sbn
        if (sbn.notification?.actions == null) {
            if (sbn.notification?.contentView != null) {
                handleImoViews(context, sbn)
                return
            }
            if (sbn.notification?.bigContentView != null) {
                handleImoViews(context, sbn)
                return
            }
        }
        updateImoModel(context, sbn)
    }

    /**
     * Uses the same title rules as updateViberModel plus the single-action decline rule. The
     * profile image is always the notification icon, and the name falls back to a fixed
     * placeholder.
     */
    private fun updateImoModel(context: Context, notification: StatusBarNotification) {
        if (notification.notification?.actions != null &&
            notification.notification?.actions?.size == 2
        ) {
            notification.notification?.actions?.forEach { action ->
                val title = action.title.toString().lowercase()
                when {
                    title.isAnswerLabel() || title.containsReceiveKeyword() || title.isVideoText() || title.containsOpenKeyword() || title.isJoinMessage() -> {
                        imoModel.answerIntent = action.actionIntent
                    }

                    title.isRejectCallPhrase() || title.isEndCallPhrase() || title.isDismissLabel() || title.isHangUpText() || title.isIgnoreText() -> {
                        imoModel.declineIntent = action.actionIntent
                    }
                }
            }
        }

        if (notification.notification?.actions != null && notification.notification?.actions?.size == 1) {
            imoModel.declineIntent = notification.notification?.actions?.get(0)?.actionIntent
            imoModel.declineAction = notification.notification?.actions?.get(0)
        }
        val appIcon = with(NotificationClassifier) { notification.getAppIcon(context) }
        val icon = NotificationClassifier.getNotificationIcon(context, notification)

        imoModel.profileImageView = icon

        if (imoModel.appIcon == null) {
            imoModel.appIcon = appIcon
        }

        imoModel.name =
            with(NotificationClassifier) { notification.getMessageText() }
                ?: "IMO User"
        imoModel.contentIntent = notification.notification?.contentIntent
        imoModel.callType =
            with(NotificationClassifier) { notification.getNotificationText() }
    }

    private fun handleImoViews(context: Context, notification: StatusBarNotification) {
    }


}
