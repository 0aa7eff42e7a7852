/*
 * Classifies status-bar notifications from messaging apps as calls and, where it can, as incoming
 * or ongoing, and pulls out text and icons for display. Most checks are extension functions on
 * StatusBarNotification. They combine the posting package name, the notification category, the
 * channel id and the count and titles of actions with values read through NotificationExtensions,
 * such as call type and whether a chronometer is shown. Package-specific predicates first compare
 * an exact package name, then reuse shared helpers like hasAnswerAction, hasIncomingAction and
 * isCallCategory. Label and text matching goes through CallKeywordMatcher, so results follow its
 * phrase lists.
 */
package app.callnotify

import android.app.Notification
import android.app.Person
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon
import android.os.Build
import android.service.notification.StatusBarNotification
import app.model.CallState
import app.model.MessagingApp
import app.notch2.NotificationExtensions
import app.recorder.CallKeywordMatcher
import app.recorder.StringResolver
import com.zentenix.notchscreenviex.R

object NotificationClassifier {

    /**
     * Returns the localized "ongoing" label for apps in VOIP_APPS, and for IMO only on Android 12
     * (S) or lower. Every other case, including IMO on newer versions, gets the literal "00:00".
     */
    fun getOngoingText(context: Context, app : MessagingApp): String {
        if (app == MessagingApp.IMO && Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
            return StringResolver.instance.getString(context, R.string.ongoing)
        }
        if (app in VOIP_APPS) {
            return StringResolver.instance.getString(context, R.string.ongoing)
        }
        return "00:00"
    }

    /**
     * Per-app timeout in milliseconds. The when has no else branch, so it must cover every
     * MessagingApp value, and a new value needs its own entry here before this compiles.
     */
    fun getVoipTimeoutMillis(voipApp: MessagingApp): Long = when (voipApp) {
        MessagingApp.WHATSAPP -> 45_000L
        MessagingApp.INSTAGRAM -> 70_000L
        MessagingApp.FACEBOOK -> 60_000L
        MessagingApp.TELEGRAM -> 40_000L
        MessagingApp.LINE -> 60_000L
        MessagingApp.SNAPCHAT -> 60_000L
        MessagingApp.ZALO -> 45_000L
        MessagingApp.IMO -> 45_000L
        MessagingApp.VIBER -> 60_000L
        MessagingApp.BOTIM -> 45_000L
        MessagingApp.GOOGLE_MEET -> 60_000L
    }

 /**
  * Apps for which getOngoingText returns the "ongoing" label on every Android version.
  */
 private val VOIP_APPS = listOf(
        MessagingApp.TELEGRAM,
        MessagingApp.INSTAGRAM,
        MessagingApp.LINE,
        MessagingApp.BOTIM,
        MessagingApp.SNAPCHAT
    )
    /**
     * isMessagingApp matches these by substring, ignoring case, so a package name that merely
     * contains an entry also counts. For example, "com.whatsapp.w4b" already matches through
     * "com.whatsapp".
     */
    val MESSAGING_PACKAGES: List<String> = listOf(
            "com.whatsapp", "com.whatsapp.w4b", "com.instagram.android", "com.instagram.lite",
            "org.telegram.messenger", "org.thunderdog.challegram", "com.zing.zalo", "im.thebot.botim",
            "com.facebook.orca", "com.snapchat.android", "com.viber.voip", "jp.naver.line.android",
            "org.thoughtcrime.securesms",
            "com.imo.android.imoim", "com.google.android.apps.tachyon"
        )

    /**
     * Takes one of two paths. If a non-zero call type is known, the result is true only with
     * exactly two actions where the second is a reject or hang-up phrase or the call type is 2.
     * Otherwise it is true only for a single action whose title is a hang-up phrase.
     */
    fun StatusBarNotification.isOngoingCallState(): Boolean {
        val actions = notification?.actions

        val actionsTxt = notification?.actions?.size

        val callType = with(NotificationExtensions) { getCallType() }


        // A call type of 2 does not return true here by itself. With one or three actions, the
        // action-count check fails first.
        if (callType != 0 && callType != null){
            val isIgnoreToHangUp = actions != null && actionsTxt == 2
                    && (CallKeywordMatcher.isRejectCallPhrase(actions[1].title.toString()) ||
                    callType == 2 ||
                    CallKeywordMatcher.isHangUpText(actions[1].title.toString()))
            if (isIgnoreToHangUp){
                return true
            }else{
                return false
            }
        }else if (actions != null && actionsTxt != null && actionsTxt == 1) {
            val callAction = actions[0]
            // String templating turns a null title into the text "null" before matching.
            val isHangUpText = CallKeywordMatcher.isHangUpText("${callAction?.title}")

            if (isHangUpText) {
                return true
            }
            return false
        }else {
            return false
        }
    }

    /**
     * Requires the exact Messenger package and the "call" category.
     */
    fun StatusBarNotification.isFacebookCall(): Boolean =
        packageName == "com.facebook.orca" && isCallCategory(notification)


    /**
     * Any one signal suffices after the package check: an answer action, a system-style call
     * notification or a shown chronometer.
     */
    fun StatusBarNotification.isViberCall(): Boolean =
        packageName == "com.viber.voip" &&
                (hasAnswerAction() || isSystemCallNotification() || with(NotificationExtensions) { isChronometerShown() })

    /**
     * The channel id must contain "VoIP" in any case. A null channel id makes the comparison with
     * true fail, so the result is false.
     */
    fun StatusBarNotification.isLineVoipCall(): Boolean =
        packageName == "jp.naver.line.android" &&
                with(NotificationExtensions) { getChannelId() }?.contains("VoIP", true) == true &&
                isCallCategory(notification)

    fun StatusBarNotification.isZaloCall(): Boolean =
        packageName == "com.zing.zalo" && isCallCategory(notification)

    /**
     * Accepts both packages listed in getWhatsAppPackages.
     */
    fun StatusBarNotification.isWhatsAppCall(): Boolean =
        isWhatsAppPackage() && isCallCategory(notification)

    fun StatusBarNotification.isImoCall(): Boolean =
        packageName == "com.imo.android.imoim" && isCallCategory(notification)


    /**
     * Compares the package name exactly, not by substring as isMessagingApp does.
     */
    fun StatusBarNotification.isBotCall(): Boolean{
        return (packageName == "im.thebot.messenger" && isCallCategory(notification))
    }

    /**
     * "call" is the value of Notification.CATEGORY_CALL. A null category compares unequal and
     * yields false.
     */
    fun isCallCategory(notification: Notification): Boolean {
        return notification.category == "call"
    }

    /**
     * All four signals are computed even when the package does not match. Only the final
     * expression gates on isTachyon.
     */
    fun StatusBarNotification.isTachyonCall(): Boolean{
        val isTachyon = packageName == "com.google.android.apps.tachyon"
        val isCall = isCallCategory(notification)
        val ActionIncoming = hasIncomingAction()
        val hasActions = hasOngoingAction()
        val showChronoMeter = with(NotificationExtensions) { isChronometerShown() }
        return isTachyon && (isCall || ActionIncoming || hasActions || showChronoMeter)
    }

    fun StatusBarNotification.isInstagramCall(): Boolean {
        val actions = notification?.actions

        // Only the second of exactly two actions is inspected, and its title must be non-null.
        if (actions != null && actions.size == 2 && actions[1].title != null){
            val action = actions[1].title.toString()
            if ((CallKeywordMatcher.isJoinMessage(action) || CallKeywordMatcher.isAnswerLabel(action) || CallKeywordMatcher.isRejectCallPhrase(action))
                && with(NotificationExtensions) { isCallCategory() }
            ){
                return true
            }
        }
        return false
    }



    fun StatusBarNotification.isWhatsAppPackage(): Boolean{

        return packageName in getWhatsAppPackages()
    }

    /**
     * Treats any of four signals as a call, including one fixed notification id. A notification
     * with category "msg" is always rejected, while a null category passes that final check.
     */
    fun StatusBarNotification.isInstagramCallNotification(): Boolean {

        val isInstagram = packageName in listOf("com.instagram.android", "com.instagram.lite")
        if (!isInstagram){ return false }

        val isCall = isInstagramCall() || isSingleOngoingAction() ||
                with(NotificationExtensions) { isChronometerShown() } || id == 20025

        return isInstagram && isCall && with(NotificationExtensions) { getCategory() } != "msg"
    }

    /**
     * Needs the Snapchat package, a call or ongoing-action signal, and a category other than
     * "msg".
     */
    fun StatusBarNotification.isSnapchatCall(): Boolean {

        val isSnapchat = packageName == "com.snapchat.android"

        return isSnapchat && (isCallNotification() || isOngoingAction()) &&
                with(NotificationExtensions) { getCategory() } != "msg"
    }


    /**
     * Reads the title for Telegram, IMO and Instagram Lite, and the body text for every other
     * package. getMessageText uses nearly the reverse choice for these three.
     */
    fun StatusBarNotification.getNotificationText(): String? {

        val content: String? = when(packageName){

            "org.telegram.messenger", "com.imo.android.imoim", "com.instagram.lite" -> {
                with(NotificationExtensions) { getTitle() }

            }else -> {
                with(NotificationExtensions) { getText() }
            }
        }
        return content
    }

    /**
     * isCallChannel is broad: a priority of 1 or more alone makes a Telegram notification count as
     * a call.
     */
    fun StatusBarNotification.isTelegramCall(): Boolean{

        val isTelegram = isTelegramPackage()
        return isTelegram && isCallChannel()
    }


    fun StatusBarNotification.isTelegramPackage(): Boolean{
        return packageName in getTelegramPackages()
    }

    /**
     * Returns false at once when the notification has no actions array, even if the call type
     * would qualify.
     */
    fun StatusBarNotification.hasOngoingAction(): Boolean{
        val actions = notification?.actions ?: return false
        val callType = with(NotificationExtensions) { getCallType() }
        // Call type 2 counts as ongoing only while no chronometer is shown, whatever the action
        // count.
        if (callType == 2 && !with(NotificationExtensions) { isChronometerShown() }) return true
        if (actions.size != 1) return false
        val title = actions[0].title ?: return false
        return CallKeywordMatcher.isHangUpText(title.toString())
    }

    /**
     * Since && binds tighter than ||, this reads as: (call type 2 or one action) together with the
     * call category, or else one action whose title is a hang-up phrase.
     */
    fun StatusBarNotification.isOngoingAction(): Boolean {
        val callType = with(NotificationExtensions) { getCallType() }
        val actions = notification.actions ?: return false
        val isHangUp = CallKeywordMatcher.isHangUpText("${actions[0]?.title}")
        return (callType == 2 || actions.size == 1) && with(NotificationExtensions) { isCallCategory() } ||
                actions.size == 1 && isHangUp
    }

    /**
     * Same single-action hang-up test as hasOngoingAction, without the call-type shortcut.
     */
    fun StatusBarNotification.isSingleOngoingAction(): Boolean{
        val actions = notification?.actions ?: return false
        if (actions.size != 1) return false
        val title = actions.first().title ?: return false
        return CallKeywordMatcher.isHangUpText(title.toString())
    }

    /**
     * The channel-id checks below match a substring, ignoring case, and return false for a null
     * channel id.
     */
    fun StatusBarNotification.isOngoingChannel(): Boolean {
        val channelId = with(NotificationExtensions) { getChannelId() }
        return channelId != null && channelId.contains("ongoing", true)
    }

    fun StatusBarNotification.isMissedCallChannel(): Boolean {
        val channelId = with(NotificationExtensions) { getChannelId() }
        return channelId != null && channelId.contains("missed_call", true)
    }

    fun StatusBarNotification.isIncomingChannel(): Boolean {
        val channelId = with(NotificationExtensions) { getChannelId() }
        // The incoming check also requires a non-null actions array.
        return channelId != null && channelId.contains("incoming", true) && notification?.actions != null
    }

    /**
     * Reads a string extra keyed "EXTRA_KEY_SUB_TYPE" and rejects the in-call sub type while a
     * chronometer is shown.
     */
    fun StatusBarNotification.isInCallSubType(): Boolean {
        return notification?.extras?.getString("EXTRA_KEY_SUB_TYPE") == "in_call" &&
                !with(NotificationExtensions) { isChronometerShown() }
    }

    fun StatusBarNotification.isIncomingCallSubType(): Boolean {
        return notification?.extras?.getString("EXTRA_KEY_SUB_TYPE") == "incoming_call"
    }

    /**
     * Call type 1 counts as incoming whenever an actions array exists. Otherwise the second of
     * exactly two actions must be an answer label.
     */
    fun StatusBarNotification.hasIncomingAction(): Boolean {
        val actions = notification?.actions ?: return false
        if (with(NotificationExtensions) { getCallType() } == 1) return true
        if (actions.size != 2) return false
        val title = actions[1].title ?: return false
        return CallKeywordMatcher.isAnswerLabel(title.toString())
    }

    /**
     * Same as hasIncomingAction, but it ignores call type.
     */
    fun StatusBarNotification.hasIncomingActions(): Boolean{
        val actions = notification?.actions ?: return false
        if (actions.size != 2) return false
        val title = actions[1].title ?: return false
        return CallKeywordMatcher.isAnswerLabel(title.toString())
    }

    /**
     * Matches a notification with no actions on channel "system_1", a non-empty title and text,
     * and text containing any getCallKeywords2 entry, ignoring case.
     */
    fun StatusBarNotification.isSystemCallNotification(): Boolean{

        val actions = notification?.actions
        val text = with(NotificationExtensions) { getText() }

        val hasKeyword = CallKeywordMatcher.getCallKeywords2().any { text != null && text.contains(it, true) }

        val isSystem = actions == null && with(NotificationExtensions) { getChannelId() } == "system_1" &&
                !with(NotificationExtensions) { getTitle() }.isNullOrEmpty() && !text.isNullOrEmpty() &&
                hasKeyword

        return isSystem
    }

    fun StatusBarNotification.isCallNotification(): Boolean {
        val channelId = with(NotificationExtensions) { getChannelId() }
        val callType = with(NotificationExtensions) { getCallType() }
        val actions = notification?.actions

        // A null title on the second action becomes "null" through toString before matching.
        val looksLikeCallTitle =
            actions != null && actions.size == 2 && CallKeywordMatcher.isAnswerLabel(actions[1].title.toString()) &&
                    with(NotificationExtensions) { isCallCategory() }

        // Grouping: either the answer-label check above, or (incoming channel or call type 1)
        // together with the call category.
        return looksLikeCallTitle || ((channelId?.contains(
            "incoming",
            true
        ) == true) || callType == 1) &&
                with(NotificationExtensions) { isCallCategory() }

    }

    /**
     * True only for exactly two actions with a non-null answer-label title on the second, in the
     * call category.
     */
    fun StatusBarNotification.hasAnswerAction(): Boolean {

        val actions = notification?.actions

        if (actions == null) return false
        val isCall = actions.size == 2 && actions[1].title != null &&
                CallKeywordMatcher.isAnswerLabel(actions[1].title.toString()) &&
                with(NotificationExtensions) { isCallCategory() }

        return isCall
    }

    /**
     * True when expanded big text exists and there is exactly one action.
     */
    fun StatusBarNotification.hasBigTextAction(): Boolean{

        val bigText = notification?.extras?.getCharSequence(Notification.EXTRA_BIG_TEXT)
        val actions = notification?.actions
        val hasSingleAction = bigText != null && actions != null && actions.size == 1

        return (hasSingleAction )
    }

    fun StatusBarNotification.hasCallActions(): Boolean{
        val actions = notification?.actions

        val text = with(NotificationExtensions) { getText() }
        // With two actions, either the first being an answer label or the second being a hang-up
        // phrase is enough.
        val hasGoodActions = actions != null && actions.size == 2 &&
                (CallKeywordMatcher.isAnswerLabel(actions[0].title.toString()) || CallKeywordMatcher.isHangUpText(actions[1].title.toString()))


        // Text containing any getCallKeywords entry, ignoring case, also qualifies without any
        // actions.
        return (hasGoodActions || text != null && CallKeywordMatcher.getCallKeywords().any { text.contains(it, true) } )
    }


    fun StatusBarNotification.hasCallTextActions(): Boolean {
        val actions = notification?.actions
        // Two actions whose first title is callback text, or no actions and a title that reads as
        // a call.
        val isFb = actions != null && actions.size == 2 && CallKeywordMatcher.isCallbackText(actions[0].title?.toString())

        val isBotIm = actions == null && CallKeywordMatcher.isCallTitle(with(NotificationExtensions) { getTitle() })

        return isFb || isBotIm
    }

    // True when the notification has a callback action or no call type could be read.
    fun StatusBarNotification.isCallbackNotification(): Boolean {
        val actions = notification?.actions
        val hasCallbackAction = actions != null && actions.size == 2 &&
                CallKeywordMatcher.isCallbackText(actions.getOrNull(1)?.title?.toString())
        val callType = with(NotificationExtensions) { getCallType() }
        // A null call type alone makes this true, even with no actions at all.
        return hasCallbackAction || callType == null
    }

    // Requires both call-like action labels and call-like text, plus a title.
    fun StatusBarNotification.isKeywordCallNotification(): Boolean {
        val actions = notification?.actions
        val text = with(NotificationExtensions) { getText() }
        val title = with(NotificationExtensions) { getTitle() }

        val hasCallLabels = if (actions != null && actions.size == 2) {
            val firstLabel = actions.getOrNull(0)?.title?.toString()
            // Only the first label is tested, except in the ignore/open case, which also needs the
            // second label to be "open" and text that passes both the caller and the call-context
            // checks.
            CallKeywordMatcher.isRejectCallPhrase(firstLabel) ||
                    CallKeywordMatcher.isAnswerLabel(firstLabel) ||
                    CallKeywordMatcher.isReceiveLabel(firstLabel) ||
                    CallKeywordMatcher.isVideoLabel(firstLabel) ||
                    CallKeywordMatcher.isDeclineLabel(firstLabel) ||
                    (CallKeywordMatcher.isIgnoreLabel(firstLabel) &&
                            CallKeywordMatcher.isOpenLabel(actions.getOrNull(1)?.title?.toString()) &&
                            text != null && CallKeywordMatcher.isCallerText(text) && CallKeywordMatcher.isCallContextText(text))
        } else {
            false
        }

        // Grouping: (media text with audio or video wording) or ringing or dialing, and in every
        // case the text must also pass isCallStatusText.
        val hasCallText = text != null &&
                ((CallKeywordMatcher.isMediaCallText(text) && (CallKeywordMatcher.isAudioText(text) || CallKeywordMatcher.isVideoText(text)) ||
                        CallKeywordMatcher.isRingingText(text) || CallKeywordMatcher.isDialingText(text)) &&
                        CallKeywordMatcher.isCallStatusText(text))

        return hasCallLabels && hasCallText && title != null
    }


    /**
     * Non-null entry point that defers to isMessagingApp.
     */
    fun isMessagingPackageName(pkgName: String): Boolean = isMessagingApp(pkgName)
    /**
     * Null or blank names return false before any substring match.
     */
    fun isMessagingApp(packageName: String?): Boolean =
            packageName != null && !packageName.isBlank() && MESSAGING_PACKAGES.any { packageName.contains(it, ignoreCase = true) }


    fun getWhatsAppPackages(): List<String> = listOf(
        "com.whatsapp",
        "com.whatsapp.w4b"
    )

    fun getTelegramPackages(): List<String> = listOf(
        "org.telegram.messenger",
        "org.thunderdog.challegram"
    )



    /**
     * A missing channel id or category becomes an empty string, and a missing notification gives
     * priority 0, so absent values never count as call-like.
     */
    fun StatusBarNotification.isCallChannel(): Boolean {
        val channelId = notification?.channelId ?: ""
        val category = notification?.category ?: ""
        val importance = notification?.priority ?: 0
        return isCallLike(channelId, category, importance)
    }

    // A channel named like a call, the call category or a raised priority counts as call-like.
    fun isCallLike(channelId: String, category: String, priority: Int): Boolean {
        val isCallChannelId = channelId.contains("call", true)
        val isCallCategory = category == "call"
        // For example, priority 1 (PRIORITY_HIGH) on channel "chat" with category "msg" still
        // returns true.
        return isCallChannelId || isCallCategory || priority >= 1
    }

    /**
     * Needs exactly one action, the "call" category and text that matches a calling keyword.
     */
    fun StatusBarNotification.isCallInProgress(): Boolean{
        val actions = notification?.actions
        val text = with(NotificationExtensions) { getText() }
        if (actions == null || actions.size != 1) return false
        val isOnGoingAction = actions.size == 1 && notification?.category == "call"
        val isPreviousSubtext = CallKeywordMatcher.isCallingKeyword(text)

        return isOnGoingAction && isPreviousSubtext
    }

    fun StatusBarNotification.isCallPrompt(): Boolean {
        // True on call type 2, on text containing any recording title, or on exactly one action of
        // any kind.
        return (with(NotificationExtensions) { getCallType() } == 2 || CallKeywordMatcher.getRecordingTitles().any { t -> with(NotificationExtensions) { getText() }?.contains(t, true) == true }) || notification?.actions?.size == 1
    }

    /**
     * Tries sources in order: the call person's icon, then the large icon, then the posting app's
     * icon. It returns null when none can be loaded.
     */
    fun getNotificationIcon(context: Context, sbn: StatusBarNotification): Bitmap? {

        val extras = sbn.notification?.extras ?: return null

        // The Person class and the "android.callPerson" extra need API 28 (P), hence the version
        // gate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            extras.getParcelable<Person>("android.callPerson")?.icon?.let {
                return loadIconBitmap(context, it)
            }
        }

        sbn.notification?.getLargeIcon()?.let {
            return loadIconBitmap(context, it)
        }

        // ✅ Fallback: use app icon from PackageManager
        return try {
            val pm: PackageManager = context.packageManager
            val appInfo: ApplicationInfo = pm.getApplicationInfo(sbn.packageName, 0)
            val drawable: Drawable = pm.getApplicationIcon(appInfo)
            drawableToBitmap(drawable)
        } catch (e: Exception) {
            null
        }

    }

    /**
     * Returns null when the icon yields no drawable or loading throws.
     */
    fun loadIconBitmap(context: Context, icon: Icon): Bitmap? {
        return try {
            icon.loadDrawable(context)?.let { drawableToBitmap(it) }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A BitmapDrawable returns its own bitmap rather than a new one. Other drawables are drawn at
     * their intrinsic size, and a non-positive size, like the -1 of a ColorDrawable, becomes 1,
     * giving a 1x1 bitmap.
     */
    fun drawableToBitmap(drawable: Drawable, width: Int = drawable.intrinsicWidth, height: Int = drawable.intrinsicHeight): Bitmap {
        if (drawable is BitmapDrawable) return drawable.bitmap
        val bmp = Bitmap.createBitmap(if (width > 0) width else 1, if (height > 0) height else 1, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bmp
    }

    /**
     * INCOMING needs two actions with an answer label second. ONGOING needs one action with a
     * hang-up or reject phrase. Everything else, including no actions, is UNKNOWN.
     */
    fun StatusBarNotification.getCallType(): CallState {

        val actionsTxt = notification?.actions?.size ?: 0

        if (actionsTxt == 2 ){

            val action2 = notification?.actions?.get(1)?.title

            if (CallKeywordMatcher.isAnswerLabel("$action2")){
                return CallState.INCOMING
            }
        }

        if (actionsTxt == 1){
            val action1 = notification?.actions?.get(0)?.title
            // Both reads take action 0, so the single title is tested first as hang-up text, then
            // as a reject phrase.
            val action2 = notification?.actions?.get(0)?.title
            if (CallKeywordMatcher.isHangUpText("$action1")){
                return CallState.ONGOING
            }else if (CallKeywordMatcher.isRejectCallPhrase("$action2")){
                return CallState.ONGOING
            }
        }

        return CallState.UNKNOWN
    }

    /**
     * Only NameNotFoundException is caught. Any other exception from the package manager
     * propagates to the caller.
     */
    fun StatusBarNotification.getAppIcon(context: Context): Drawable? {
        return try {
            val packageInfo = context.packageManager.getApplicationInfo(packageName, 0)
            context.packageManager.getApplicationIcon(packageInfo)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    /**
     * With two actions in the call category, either title matching an answer, receive, video or
     * open label returns true. Otherwise the result comes from
     * CallNotificationHandler.containsCallControls.
     */
    fun StatusBarNotification.isVoipCall(context: Context): Boolean {
        val actions = notification?.actions
        if (actions != null && actions.size == 2 && notification?.category == "call") {
            // Null titles become empty strings, so they only match if a CallKeywordMatcher check
            // accepts "".
            val action = actions[1]?.title?.toString() ?: ""
            val reject = actions[0]?.title?.toString() ?: ""
            val isVoipCall = CallKeywordMatcher.isAnswerLabel(action) || CallKeywordMatcher.isReceiveLabel(action) ||
                    CallKeywordMatcher.isVideoLabel(action) || CallKeywordMatcher.isOpenLabel(action) ||
                    CallKeywordMatcher.isAnswerLabel(reject) || CallKeywordMatcher.isReceiveLabel(reject) ||
                    CallKeywordMatcher.isVideoLabel(reject) || CallKeywordMatcher.isOpenLabel(reject)
            if (isVoipCall) return true
        }

        val controls = with(CallNotificationHandler) { containsCallControls(context) }

        return controls
    }

    /**
     * Chooses which field holds the message per package. Instagram uses big text but falls back to
     * the title when it is null or empty, and the other packages read a single field.
     */
    fun StatusBarNotification.getMessageText(): String? {
        val content: String? = when(packageName){
            "com.instagram.android" ->{
                with(NotificationExtensions) { getBigText() }?.takeUnless { text -> text.isNullOrEmpty() }?:with(NotificationExtensions) { getTitle() }
            }
            "com.snapchat.android" -> {
                // Snapchat's ticker text is used on Android 12L (S_V2) or lower, and the title on
                // newer versions.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    with(NotificationExtensions) { getTickerText() }
                }else{
                    with(NotificationExtensions) { getTitle() }
                }
            }
            "org.telegram.messenger", "com.instagram.lite", "com.imo.android.imoim" -> {
                with(NotificationExtensions) { getText() }

            }else -> {
                with(NotificationExtensions) { getTitle() }
            }
        }
        return content
    }


}
