/*
 * Decides which incoming status-bar notifications the notch island leaves alone, and gathers what
 * it needs to show the rest. matchesNotification runs an ordered list of rule lambdas over the
 * package name, the stag value, title, text, style name, actions and category, and reports a match
 * as soon as one rule returns true. The top-level notificationFilter adds importance,
 * do-not-disturb and missed-call tests, and hands its call-style outcome back through a
 * BooleanRef. After a notification is stored, applyResult refreshes the pager and decides whether
 * the island opens. Contact and RemoteViews lookups run on Dispatchers.IO; these helpers and the
 * large-icon loader turn exceptions into empty, partial, false or null results.
 */
package app.notch2

import app.callnotify.NotificationClassifier
import app.recorder.CallKeywordMatcher
import android.Manifest
import android.app.Notification
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Parcelable
import android.provider.ContactsContract
import android.service.notification.StatusBarNotification
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.graphics.drawable.toBitmap
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.Models.NotificationData
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import android.app.NotificationManager
import android.service.notification.NotificationListenerService
import com.zentenix.notchscreenviex.service.FloatingNotifService
import com.zentenix.notchscreenviex.utils.NotchPreferences

/**
 * Being an object, the fields below exist once per process, and every caller reads and writes the
 * same values.
 */
object NotificationFilter {
    var notifyEnabled = false
    var pkgName: String? = ""
    var notifications: ArrayList<NotificationData> = ArrayList()
    var text: String? = ""
    var bigText: String? = ""
    var lastSender: String = ""
    var lastTag: String? = ""
    var title: String? = null
    var active = false
    var paused = false
    /** Read where the island comes back to the music notch; a flag of its own, apart from paused. */
    var disabled = false
    var serviceBound = false
    var dialerActive = false
    var overlayShown = false

    /**
     * Runs on the main thread once the processor has stored a notification. A filtered one
     * changes nothing on screen; otherwise the pager is refreshed and its panel opens on it, or,
     * when it is already open, comes up again only when the processor decided it should start
     * (the user is not on another page). A call's panel (ringing or answered) or an Ask AI question
     * keeps the island, and the notification waits in the pager.
     */
    suspend fun applyResult(filtered: Boolean, startIsland: Ref.BooleanRef) {
        if (filtered) return
        // The reload runs even when the island stays closed below, so the new item is already in
        // the pager when the user opens it. A null adapter skips the reload silently.
        MyAccesibilityService.getNotificationAdapter()?.reloadAdapter()
        // The island counts as busy when any one of the four holder visibilities is VISIBLE. GONE
        // and INVISIBLE both count as free.
        val islandBusy = View.VISIBLE in with(NotchLayoutHolder) { listOf(recordingVisibility, otherCallVisibility, visibilityT9, titleVisibility) }
        // When the quick view is not visible, the panel opens whatever startIsland holds. When it
        // is visible, startIsland.element must be true. Example: quickVisibility VISIBLE and
        // element false means nothing is shown.
        if (!islandBusy && (startIsland.element || NotchLayoutHolder.quickVisibility != View.VISIBLE)) {
            CallSessionManager.showNotificationNotch()
        }
    }

    /**
     * Walks the view tree depth-first in child order and appends the text of each TextView whose
     * text is non-empty. A TextView with text ends that branch, and one with empty text adds
     * nothing. Example: a layout holding a TextView "Alice" and a nested group containing "Hi"
     * gives ["Alice", "Hi"].
     */
    private fun collectTextViews(view: View, texts: MutableList<String>) {
        if (view is TextView && !TextUtils.isEmpty(view.text)) {
            texts.add(view.text.toString())
            return
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                collectTextViews(view.getChildAt(i), texts)
            }
        }
    }

    /**
     * Asks the current music session for artwork up to three times, one second apart, and hands
     * the first non-null bitmap to onLoad. The delay is skipped after the last attempt, so a
     * session that never yields art costs about two seconds of waiting, and onLoad is never
     * called. A null session counts as a failed attempt.
     */
    private suspend fun retryBitmap(onLoad: (Bitmap) -> Unit) = withContext(Dispatchers.IO) {
        val maxRetries = 3
        var attempt = 0
        while (attempt < maxRetries) {
            val session = MediaArtUpdater.musicSession
            val img = session?.fetchArtwork()
            if (img != null) {
                // Switching to Main means onLoad runs on the main thread rather than on the IO
                // thread doing the fetch, and the loop ends right after it.
                withContext(Dispatchers.Main) { onLoad(img) }
                return@withContext
            }
            attempt++
            if (attempt < maxRetries) delay(1000)
        }
    }

    /**
     * Inflates the notification's RemoteViews into real views on the IO dispatcher and collects
     * their texts in tree order through collectTextViews.
     */
    suspend fun collectRemoteTexts(
        notification: Notification,
        context: Context,
    ): ArrayList<String> = withContext(Dispatchers.IO) {
        val result = ArrayList<String>()
        try {
            // The expanded layout wins over the collapsed one. When both are null, the result
            // stays empty.
            val remoteViews = notification.bigContentView ?: notification.contentView
            remoteViews?.let {
                // A fresh FrameLayout serves only as the parent for inflation; the inflated tree
                // is read and then dropped.
                val inflated = it.apply(context, FrameLayout(context))
                collectTextViews(inflated, result)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        result
    }

    /**
     * Tries the notification's large-image sources in a fixed order and returns the first one
     * found, or null. Although it is marked suspend, it does its work on the caller's dispatcher.
     */
    suspend fun loadLargeIcon(context: Context, sbnNew: StatusBarNotification): Bitmap? {
        try {
            val n = sbnNew.notification
            val extras = n.extras
            val largeBitmap = n.largeIcon
            if (largeBitmap != null) {
                // The legacy largeIcon field is checked before any Icon or extras source.
                return Bitmap.createBitmap(largeBitmap)
            }
            val largeIcon = n.getLargeIcon()
            if (largeIcon != null) {
                // Returns here even when loadDrawable yields null. A present Icon that cannot be
                // drawn therefore ends the search with null instead of falling through to the
                // extras.
                return largeIcon.loadDrawable(context)?.toBitmap()
            }
            (extras?.getParcelable<Parcelable>(Notification.EXTRA_LARGE_ICON) as? Icon)?.let {
                return it.loadDrawable(context)?.toBitmap()
            }
            // EXTRA_LARGE_ICON is read twice: first as an Icon, and when it holds a Bitmap
            // instead, the earlier cast yields null and this line returns it. EXTRA_PICTURE is the
            // last fallback.
            extras?.getParcelable<Bitmap>(Notification.EXTRA_LARGE_ICON)?.let { return it }
            extras?.getParcelable<Bitmap>(Notification.EXTRA_PICTURE)?.let { return it }
        } catch (_: Exception) {
        }
        // Reached when no source exists or when any step throws, since the catch discards the
        // exception.
        return null
    }

    /**
     * Returns true when at least one of the rules below matches the notification. Every argument
     * may be null, and each rule handles null on its own, usually by treating it as a non-match.
     */
    suspend fun matchesNotification(
        context: Context?,
        title: String?,
        text: String?,
        sbnNew: StatusBarNotification?,
        notatext: String?,
        pkgnam: String?,
        cateorytext: String?,
        bigtext: CharSequence?,
        text2: CharSequence?,
        stag: String?,
    ): Boolean {
        // Null becomes an empty string, and surrounding spaces are removed. Patterns that end in a
        // space, such as "Recording ", therefore need more words after them in the title. Several
        // rules, including the missed-call, call-filter, record-action and same-text rules, take
        // the raw title instead.
        val normalizedTitle = title?.trim().orEmpty()
        // A null actions array and an empty one are different cases below. The inbox and
        // missed-call rules require null, while the message and navigation rules accept either.
        val actions = sbnNew?.notification?.actions
        // Each rule is a lambda, so evaluation is lazy: any() calls them in this order and stops
        // at the first true one. Reordering changes how many rules run, not the final result.
        val rules: List<() -> Boolean> = listOf(
            { isIndusDownload(pkgnam, stag) },
            { isSamsungAppsDownload(pkgnam, stag) },
            { isHeytapMarketChannel(pkgnam, stag) },
            { isVivoStoreChannel(pkgnam, stag) },
            { isBluetoothShare(pkgnam, stag) },
            { isNearbyShare(pkgnam, stag) },
            { isDocsSync(pkgnam, stag) },
            { isBrowserDownloading(pkgnam, stag) },
            { isBraveDownload(pkgnam, stag) },
            { isFirefoxDownload(pkgnam, stag) },
            { isSamsungBrowserDownload(pkgnam, stag) },
            { isImoPublish(pkgnam, stag) },
            { isZaloUpdates(pkgnam, stag) },
            { isFacebookUpload(pkgnam, stag) },
            { isYoutubeOffline(pkgnam, stag) },
            { isTelegramOther(pkgnam, stag) },
            { isChromeDownload(pkgnam, stag) },
            { isInstagramProgress(pkgnam, sbnNew) },
            { isPlayStoreProgress(pkgnam, sbnNew) },
            { isWhatsappMedia(pkgnam, stag) },
            { isAsrApp(pkgnam) },
            { isScreenRecording(pkgnam, sbnNew) },
            { isClockApp(pkgnam) },
            { isSleepApp(pkgnam) },
            { isUsbFileTap(normalizedTitle, text) },
            { isChargingComplete(normalizedTitle, text) },
            { isChargingNotice(normalizedTitle, text, pkgnam) },
            { isBatteryNotice(normalizedTitle, text, pkgnam) },
            { isUsbDebugNotice(normalizedTitle, text) },
            { isBatterySaverPrompt(pkgnam, normalizedTitle, text) },
            { isSpeedSignal(normalizedTitle) },
            { isServiceRunning(normalizedTitle, context) },
            { isInputMethodChooser(normalizedTitle) },
            { isMobileDataUsage(text, pkgnam) },
            { isSpamProtectionNotice(normalizedTitle, pkgnam) },
            { isOverlayNotice(normalizedTitle) },
            { isWhatsappInbox(pkgnam, actions, cateorytext) },
            { isTelegramInbox(pkgnam, actions, cateorytext, text) },
            { isWhatsappBusinessInbox(pkgnam, actions, cateorytext) },
            { isWhatsappCallStyle(pkgnam, cateorytext) },
            { isWhatsappBusinessCallStyle(pkgnam, cateorytext) },
            { isCallStyleText(cateorytext) },
            { isGmailNotice(pkgnam, text, title) },
            { isWhatsappSync(normalizedTitle, text) },
            { isUsbDebugText(normalizedTitle, text) },
            { isRecordingText(normalizedTitle, text) },
            { isOverlaySettings(normalizedTitle, text) },
            { isRecordAction(pkgnam, actions, title, text) },
            { isWhatsappYou(pkgnam, normalizedTitle) },
            { isWhatsappBusinessYou(pkgnam, normalizedTitle) },
            { isAndroidRunning(pkgnam, normalizedTitle) },
            { isIncognitoChannel(sbnNew) },
            { isWhatsappSameText(pkgnam, notatext, title) },
            { isInstagramSameText(pkgnam, notatext, title) },
            { isBotMessage(pkgnam, notatext, title) },
            { isSecureSmsSameText(pkgnam, notatext, title) },
            { isUsbChargingNotice(pkgnam, normalizedTitle) },
            { isUsbTransfer(pkgnam, normalizedTitle) },
            { isUsbChargingMode(pkgnam, normalizedTitle) },
            { isVivoConfig(pkgnam, normalizedTitle) },
            { isCallNotice(pkgnam, text) },
            { isAcceptAction(text, actions) },
            { isMissedCall(pkgnam, sbnNew, actions, title, text) },
            { isCallCategory(sbnNew) },
            { isActiveCall(sbnNew) },
            { isCallWithAudio(sbnNew) },
            { isCallCategoryS(sbnNew) },
            { isCallCategoryT(sbnNew) },
            { isCallCategoryV(sbnNew) },
            { isAnyCallFilter(sbnNew, title, text, bigtext, pkgnam, cateorytext, actions) },
            { isMessengerCall(pkgnam, sbnNew) },
            { isSpeakerAction(text, actions) },
            { isZaloCall(pkgnam, text, sbnNew) },
            { isMapsDotNotice(pkgnam, text2) },
            { isSlowChargingNotice(stag, pkgnam, bigtext) },
            { isWhatsappMessage(pkgnam, sbnNew, actions, cateorytext) },
            { isYandexNavigation(pkgnam, sbnNew, actions) },
            { isImoMessage(pkgnam, cateorytext, text) },
            { isLineBigText(pkgnam, cateorytext, actions, title) },
        )

        // 👇 Return true if any condition matches
        return rules.any {
            // A rule that throws counts as a non-match, and the scan goes on with the next rule,
            // so one failing rule cannot hide a later match.
            try {
                it()
            } catch (_: Exception) {
                false
            }
        }
    }

    /**
     * Case-sensitive match on "Missed call" in the title or text. It applies only to call packages
     * whose notification has no category and a null actions array; "missed call" in lower case
     * does not match.
     */
    private fun isMissedCall(
        pkgNames: String?, sbnNew: StatusBarNotification?, actions: Array<Notification.Action>?,
        title: String?,
        text: String?,
    ): Boolean {
        return CallKeywordMatcher.isCallPackage(pkgNames)
                && sbnNew?.notification?.category == null
                && actions == null
                && (title?.contains("Missed call", ignoreCase = false) == true || text?.contains("Missed call", ignoreCase = false) == true)
    }

    /**
     * Needs the call category plus the classifier's package check, and excludes notifications the
     * classifier places on a missed-call channel.
     */
    private fun isActiveCall(sbnNew: StatusBarNotification?): Boolean {
        return sbnNew?.notification?.category == Notification.CATEGORY_CALL && with(NotificationClassifier) { sbnNew.isSnapchatCall() } && !with(NotificationClassifier) { sbnNew.isMissedCallChannel() }
    }

    private fun isCallWithAudio(sbnNew: StatusBarNotification?): Boolean {
        return sbnNew?.notification?.category == Notification.CATEGORY_CALL && with(NotificationClassifier) { sbnNew.isLineVoipCall() }
    }

    /**
     * This rule and its neighbours share one shape: the call category plus a single
     * NotificationClassifier check. A null notification fails the category test first, so the
     * classifier is never reached with null.
     */
    private fun isCallCategory(sbnNew: StatusBarNotification?): Boolean {
        return (sbnNew?.notification?.category == Notification.CATEGORY_CALL
                && with(NotificationClassifier) { sbnNew.isBotCall() })
    }

    private fun isCallCategoryS(sbnNew: StatusBarNotification?): Boolean {
        return (sbnNew?.notification?.category == Notification.CATEGORY_CALL
                && with(NotificationClassifier) { sbnNew.isImoCall() })
    }

    private fun isCallCategoryT(sbnNew: StatusBarNotification?): Boolean {
        return (sbnNew?.notification?.category == Notification.CATEGORY_CALL
                && with(NotificationClassifier) { sbnNew.isViberCall() })
    }

    private fun isCallCategoryV(sbnNew: StatusBarNotification?): Boolean {
        return (sbnNew?.notification?.category == Notification.CATEGORY_CALL
                && with(NotificationClassifier) { sbnNew.isInstagramCallNotification() })
    }

    /**
     * Matches call-like notifications from call packages whose first action looks like a call
     * control.
     */
    private fun isAnyCallFilter(
        sbnNew: StatusBarNotification?,
        title: String?,
        text: String?,
        bigtext: CharSequence?,
        pkgnam: String?,
        cateorytext: String?,
        actions: Array<Notification.Action>?,
    ): Boolean {
        // The entry condition is the call category, or isCallMessage on the text fields. A null
        // title, text, big text or package reaches isCallMessage as the string "null" through
        // toString().
        if (sbnNew?.notification?.category == Notification.CATEGORY_CALL
            || isCallMessage(
                title.toString(),
                text.toString(),
                bigtext.toString(),
                pkgnam.toString(),
                sbnNew?.notification?.category,
                cateorytext
            )
        ) {

            // Without actions nothing is matched, even for call-category notifications.
            if (actions != null) {

                // Only the first action's title is tested against the six matcher checks, and
                // later actions are ignored. A missing first action passes null to each check.
                if (CallKeywordMatcher.isRejectCallPhrase(actions.getOrNull(0)?.title?.toString())
                    || CallKeywordMatcher.isAnswerLabel(actions.getOrNull(0)?.title?.toString())
                    || CallKeywordMatcher.containsReceiveKeyword(actions.getOrNull(0)?.title?.toString())
                    || CallKeywordMatcher.isVideoText(actions.getOrNull(0)?.title?.toString())
                    || CallKeywordMatcher.isDismissLabel(actions.getOrNull(0)?.title?.toString())
                    || CallKeywordMatcher.isHangUpText(actions.getOrNull(0)?.title?.toString())
                ) {
                    // Once a call-control label matched, the package decides: non-call packages
                    // return false here.
                    return CallKeywordMatcher.isCallPackage(pkgnam)
                }

            }
        }
        return false
    }

    /**
     * Any package name containing the listed id, ignoring case, combined with the call category.
     */
    private fun isMessengerCall(pkgnam: String?, sbnNew: StatusBarNotification?): Boolean {
        return (pkgnam?.contains(
            "com.facebook.orca",
            ignoreCase = true
        ) == true && sbnNew?.notification?.category == Notification.CATEGORY_CALL)
    }

    /**
     * Requires the recording-title check on the text. The first action must also mention "Speaker"
     * in any case, or pass the mute or hang-up check.
     */
    private fun isSpeakerAction(text: String?, actions: Array<Notification.Action>?): Boolean {
        return CallKeywordMatcher.isRecordingTitle(text) && (actions?.getOrNull(0)?.title?.contains(
            "Speaker",
            ignoreCase = true
        ) == true || CallKeywordMatcher.isMuteKeyword(actions?.getOrNull(0)?.title?.toString())
                || CallKeywordMatcher.isHangUpText(actions?.getOrNull(0)?.title?.toString()))
    }

    private fun isZaloCall(
        pkgnam: String?,
        text: String?,
        sbnNew: StatusBarNotification?,
    ): Boolean {
        // Exact package comparison, unlike the substring tests used by many other rules.
        return (pkgnam == "com.zing.zalo" && CallKeywordMatcher.isRecordingTitle(text) && sbnNew?.notification?.category == Notification.CATEGORY_CALL)
    }

    private fun isMapsDotNotice(pkgnam: String?, text2: CharSequence?): Boolean {
        // Counts middle-dot characters in text2, and two or more are needed. Example: "12 min · 4
        // km · 9:40" has two and matches; "12 min · 4 km" has one and does not.
        return pkgnam == "com.google.android.apps.maps" && (text2?.count { it == '·' } ?: 0) >= 2
    }

    private fun isSlowChargingNotice(
        stag: String?,
        pkgnam: String?,
        bigtext: CharSequence?,
    ): Boolean {
        // All three must hold: the exact stag "BAT", the system UI package, and the phrase in the
        // big text, ignoring case.
        return (stag == "BAT" && pkgnam == "com.android.systemui" && bigtext?.contains(
            "Your phone may be charging slowly or not charging",
            ignoreCase = true
        ) == true)
    }

    private fun isWhatsappMessage(
        pkgnam: String?,
        sbnNew: StatusBarNotification?,
        actions: Array<Notification.Action>?,
        cateorytext: String?,
    ): Boolean {
        // Needs either package, the message category, no actions (null or empty) and no style name
        // at all. Any style makes the rule fail.
        return (pkgnam == "com.whatsapp" || pkgnam == "com.whatsapp.w4b") && sbnNew?.notification?.category == Notification.CATEGORY_MESSAGE && (actions?.isEmpty() ?: true) && (cateorytext == null)
    }

    private fun isYandexNavigation(
        pkgnam: String?,
        sbnNew: StatusBarNotification?,
        actions: Array<Notification.Action>?,
    ): Boolean {
        // The category is compared with the literal "navigation" rather than a platform constant,
        // and the actions must be null or empty.
        return pkgnam == "ru.yandex.yandexmaps" && sbnNew?.notification?.category == "navigation" && (actions?.isEmpty() ?: true)
    }

    private fun isImoMessage(
        pkgnam: String?,
        cateorytext: String?,
        text: String?,
    ): Boolean {
        // Requires MessagingStyle, the call-text check on the text, and a " · " separator with a
        // space on each side.
        return (pkgnam == "com.imo.android.imoim") && (cateorytext?.contains(
            "MessagingStyle",
            ignoreCase = true
        ) == true) && CallKeywordMatcher.isCallText(text) && (text?.contains(" · ") == true)
    }

    private fun isLineBigText(
        pkgnam: String?,
        cateorytext: String?,
        actions: Array<Notification.Action>?,
        title: String?,
    ): Boolean {
        // Exactly two actions are required, so one, three or a null array fail. Titles the matcher
        // classes as missed-call messages are excluded.
        return (pkgnam == "jp.naver.line.android" && (cateorytext?.contains(
            "BigTextStyle",
            ignoreCase = true
        ) == true) && actions?.size == 2 && !CallKeywordMatcher.isMissedCallMessage(title))
    }

    /**
     * Title suffix test with three separators: an ASCII colon, a full-width colon, and a minus
     * sign followed by a space. Example: "Family: You" matches, while "You: hi" does not.
     */
    private fun isWhatsappYou(pkgnam: String?, titleEmoji: String?): Boolean {
        return (pkgnam == "com.whatsapp" && (titleEmoji?.endsWith(
            ": You",
            ignoreCase = true
        ) == true || titleEmoji?.endsWith("：You", ignoreCase = true) == true || titleEmoji?.endsWith(
            "− You",
            ignoreCase = true
        ) == true))
    }

    /**
     * Same suffixes as the previous rule, applied to the other package only through an exact
     * comparison.
     */
    private fun isWhatsappBusinessYou(pkgnam: String?, titleEmoji: String?): Boolean {
        return (pkgnam == "com.whatsapp.w4b" && (titleEmoji?.endsWith(
            ": You",
            ignoreCase = true
        ) == true || titleEmoji?.endsWith("：You", ignoreCase = true) == true || titleEmoji?.endsWith(
            "− You",
            ignoreCase = true
        ) == true))
    }

    /**
     * Looks for the app's own name followed by " Service Running" anywhere in the title. With a
     * null context, the searched text starts with "null".
     */
    private fun isServiceRunning(title: String?, context: Context?): Boolean {
        return (title?.contains(
            context?.resources?.getString(R.string.app_name) + " Service Running",
            ignoreCase = true
        ) == true)
    }

    /**
     * Any package containing "android" in any case, such as "com.android.systemui", with "is
     * running" in the title.
     */
    private fun isAndroidRunning(pkgnam: String?, titleEmoji: String?): Boolean {
        return (pkgnam != null && pkgnam.contains(
            "android",
            ignoreCase = true
        ) && titleEmoji?.contains("is running", ignoreCase = true) == true)
    }

    private fun isIncognitoChannel(sbnNew: StatusBarNotification?): Boolean {
        // The channel id is compared exactly with "incognito", for any package.
        return sbnNew?.notification?.channelId == "incognito"
    }

    /** One contact: its id and primary display name. */
    data class ContactEntry(val _ID: String, val displayNamePrimary: String)

    /** Every contact that has a display name; empty without the contacts permission. */
    suspend fun lookupContacts(context: Context): List<ContactEntry> = withContext(Dispatchers.IO) {
        val result = ArrayList<ContactEntry>()
        /**
         * Without READ_CONTACTS the query is never made, and the empty list is returned.
         */
        if (!hasContactsPermission(context)) return@withContext result
        try {
            // The projection puts the id at column 0 and the name at column 1, which the getString
            // calls below rely on.
            context.contentResolver.query(
                ContactsContract.Contacts.CONTENT_URI,
                arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME_PRIMARY),
                null, null, null
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    // Rows missing either the id or the name are skipped rather than added.
                    val id = cursor.getString(0) ?: continue
                    val name = cursor.getString(1) ?: continue
                    result.add(ContactEntry(id, name))
                }
            }
        } catch (_: Exception) {
        }
        /**
         * A query error falls into the empty catch, keeping the rows read before it. use closes
         * the cursor on both paths.
         */
        result
    }

    /**
     * Checks only the runtime grant. When it is false, callers here return empty or negative
     * answers instead of querying.
     */
    fun hasContactsPermission(context: Context): Boolean {
        return ActivityCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_CONTACTS
        ) == PackageManager.PERMISSION_GRANTED
    }


    /**
     * Matches "over other apps" in any case, from any package.
     */
    private fun isOverlayNotice(
        title: String?,

        ): Boolean {
        return (title?.contains(
            "over other apps",
            ignoreCase = true
        ) == true)
    }

    private fun isSpamProtectionNotice(
        title: String?,
        pkgnam: String?,
    ): Boolean {
        // Exact, case-sensitive title, together with a package name containing the listed id.
        return (title == "Spam protection disabled" && pkgnam?.contains("com.truecaller", ignoreCase = true) == true)
    }

    private fun isMobileDataUsage(text: String?, pkgnam: String?): Boolean {
        // The text phrase may appear in any case, and the package name must contain "android".
        return (text?.contains(
            "Mobile data used:",
            ignoreCase = true
        ) == true) && (pkgnam?.contains("android", ignoreCase = true) == true)
    }

    private fun isInputMethodChooser(
        titleEmoji: String?,

        ): Boolean {
        // Exact match on the trimmed title; case matters.
        return (titleEmoji == "Choose input method")
    }

    /**
     * Returns true when the number or name matches at least one contact. It returns false without
     * permission, with no match, or on any exception.
     */
    suspend fun hasContact(context: Context, number: String) = withContext(
        Dispatchers.IO
    ) {
        try {
            if (!hasContactsPermission(context)) {
                return@withContext false
            }

            val contentResolver: ContentResolver = context.contentResolver
            // Spaces are removed only for the numeric test below. The phone lookup itself uses the
            // original string, URI-encoded.
            val cleanedNumber = number.replace(" ", "")

            // Check if the number is numeric
            val isNumericNumber = cleanedNumber.matches("^[+]?[0-9]+$".toRegex())

            // Branch choice example: "+1 555 0100" cleans to "+15550100", which fits the pattern
            // and goes to PhoneLookup. "555-0100" keeps its dash, fails the pattern, and is
            // searched as a display name.
            val cursor: Cursor? = if (isNumericNumber) {
                // Query based on phone number
                val lookupUri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number)
                )
                contentResolver.query(lookupUri, arrayOf(ContactsContract.Data._ID), null, null, null)
            } else {
                // Query based on display name
                val selection = "${ContactsContract.Contacts.DISPLAY_NAME} = ?"
                // The display name is passed as a bound argument and compared with the whole name,
                // so "Anna" does not find "Anna Lee".
                contentResolver.query(
                    ContactsContract.Contacts.CONTENT_URI,
                    arrayOf(ContactsContract.Contacts._ID),
                    selection,
                    arrayOf(number),
                    null
                )
            }

            // A null cursor counts as no match. moveToFirst tells whether any row came back, and
            // use closes the cursor.
            val exists = cursor?.use { it.moveToFirst() } ?: false
            return@withContext exists
        } catch (e: Exception) {
            // Every failure, including a provider error, is reported as no contact.
            return@withContext false
        }
    }

    /**
     * Splits at the first newline into subject and body. "Hi\nLine1\nLine2" gives ("Hi",
     * "Line1\nLine2"), and " \nBody" gives ("(no subject)", "Body"). Plain "Hi" gives ("(no
     * subject)", null), so text without a newline is never used as the subject.
     */
    fun splitSubject(text: String): Pair<String, String?> {
        return if (text.contains("\n")) {
            val parts = text.split("\n", limit = 2)
            val subject = parts[0].takeIf { it.isNotBlank() } ?: "(no subject)"
            // Text ending in a newline yields an empty body, not null.
            val body = parts.getOrNull(1) ?: ""
            subject to body
        } else {
            "(no subject)" to null
        }
    }

    private fun isGmailNotice(pkgnam: String?, text: String?, title: String?): Boolean {
        // Matches when the package is the listed one and the service's stored list holds an item
        // with equal text and title. When the list itself is null, the comparison null != false is
        // true, so the rule matches as well.
        return pkgnam.equals("com.google.android.gm") && MyAccesibilityService.HourlyWorkCoroutine.getNotificationList()
            ?.any { it.text == text && it.title == title } != false
    }

    private fun isWhatsappSync(title: String?, text: String?): Boolean {
        // Both comparisons are exact and case-sensitive.
        return title == "WhatsApp" && text == "Checking for new messages"
    }

    /**
     * Decides whether the text fields describe a call. The call category wins outright; otherwise
     * the last parameter must contain "call", the package must be a call package, and a mute word
     * must appear in the title, text or big text.
     */
    fun isCallMessage(title: String, text: String, bigtext: String, pkgname: String, category: String?, titleEmoji: String?): Boolean {
        return when {
            category == Notification.CATEGORY_CALL -> true
            // In isAnyCallFilter this parameter receives the style name, so a style such as
            // "android.app.Notification$CallStyle" passes this test.
            titleEmoji?.contains("call", ignoreCase = true) == true -> {
                // These returns leave isCallMessage itself, not just the when branch, so the
                // phrase search below is skipped.
                if (!CallKeywordMatcher.isCallPackage(pkgname)) return false
                val words = CallKeywordMatcher.getMuteWords()
                // With an empty word list nothing can match, so false is returned before any
                // lowercasing.
                if (words.isEmpty()) return false

                val lowerTitle = title.lowercase()
                val lowerText = text.lowercase()
                val lowerBigText = bigtext.lowercase()

                // Check quickly if any phrase appears
                words.any { phrase ->
                    val lowerPhrase = phrase.lowercase()
                    // Both sides are lowercased, so the search ignores case. If the list held "on
                    // call", a title "On Call" would match.
                    lowerTitle.contains(lowerPhrase) || lowerText.contains(lowerPhrase) || lowerBigText.contains(lowerPhrase)
                }
            }
            else -> false
        }
    }

    private fun isCallNotice(pkgnam: String?, text: String?): Boolean {
        // The package must contain "android.dialer" or ".incallui" in any case. The text must then
        // contain "Calling", case-sensitive, or pass the recording-title check.
        return (((pkgnam?.contains(
            "android.dialer",
            ignoreCase = true
        ) == true) || (pkgnam?.contains(".incallui", ignoreCase = true) == true)) &&
                ((text?.contains("Calling") == true) || CallKeywordMatcher.isRecordingTitle(text)))
    }

    private fun isAcceptAction(text: String?, actions: Array<Notification.Action>?): Boolean {
        // Only text matching the recorder name is considered, and the first action must then be a
        // reject phrase or an answer label.
        return if (CallKeywordMatcher.matchesRecorderName(text)) CallKeywordMatcher.isRejectCallPhrase(
            actions?.getOrNull(0)?.title?.toString()
        ) || CallKeywordMatcher.isAnswerLabel(actions?.getOrNull(0)?.title?.toString()) else false
    }

    private fun isVivoConfig(pkgnam: String?, titleEmoji: String?): Boolean {
        // Both substring tests ignore case.
        return (pkgnam?.contains(
            "vivo",
            ignoreCase = true
        ) == true) && (titleEmoji?.contains("Configuration message", ignoreCase = true) == true)
    }

    private fun isUsbChargingMode(pkgnam: String?, titleEmoji: String?): Boolean {
        return (pkgnam?.contains(
            "android",
            ignoreCase = true
        ) == true) && (titleEmoji?.contains("Connected in charging mode", ignoreCase = true) == true)
    }

    private fun isUsbTransfer(pkgnam: String?, titleEmoji: String?): Boolean {
        // The title must contain "Transferring", "files" and "USB" anywhere, each ignoring case,
        // as in "Transferring files via USB".
        return (pkgnam?.contains(
            "android",
            ignoreCase = true
        ) == true) && ((titleEmoji?.contains("Transferring", ignoreCase = true) == true) && titleEmoji?.contains(
            "files",
            ignoreCase = true
        ) == true) && (titleEmoji?.contains("USB", ignoreCase = true) == true)
    }

    private fun isUsbChargingNotice(pkgnam: String?, titleEmoji: String?): Boolean {
        return (pkgnam?.contains(
            "android",
            ignoreCase = true
        ) == true) && (titleEmoji?.contains("Charging this device via USB", ignoreCase = true) == true)
    }

    private fun isSecureSmsSameText(pkgnam: String?, titleEmoji: String?, text: String?): Boolean {
        // This rule and the three below share one test: the package name contains the id, and both
        // compared strings are non-empty and exactly equal. matchesNotification passes notatext
        // and the raw title, so the parameters named titleEmoji and text hold those two values.
        return pkgnam?.contains("org.thoughtcrime.securesms", ignoreCase = true) == true && !titleEmoji.isNullOrEmpty() && !text.isNullOrEmpty() && titleEmoji == text
    }

    private fun isBotMessage(pkgnam: String?, titleEmoji: String?, text: String?): Boolean {
        return pkgnam?.contains("im.thebot.messenger", ignoreCase = true) == true && !titleEmoji.isNullOrEmpty() && !text.isNullOrEmpty() && titleEmoji == text
    }

    private fun isInstagramSameText(pkgnam: String?, titleEmoji: String?, text: String?): Boolean {
        return pkgnam?.contains("com.instagram.android", ignoreCase = true) == true && !titleEmoji.isNullOrEmpty() && !text.isNullOrEmpty() && titleEmoji == text
    }

    private fun isWhatsappSameText(pkgnam: String?, titleEmoji: String?, text: String?): Boolean {
        // This is a substring test, so a longer package name that contains this id matches too.
        return pkgnam?.contains("com.whatsapp", ignoreCase = true) == true && !titleEmoji.isNullOrEmpty() && !text.isNullOrEmpty() && titleEmoji == text
    }

    private fun isCallStyleText(cateorytext: String?): Boolean {
        // Any package whose style name contains "CallStyle", ignoring case.
        return (cateorytext?.contains(
            "CallStyle",
            ignoreCase = true
        ) == true)
    }

    private fun isWhatsappBusinessCallStyle(pkgnam: String?, cateorytext: String?): Boolean {
        return (pkgnam == "com.whatsapp.w4b" && (cateorytext?.contains(
            "CallStyle",
            ignoreCase = true
        ) == true))
    }

    private fun isWhatsappCallStyle(pkgnam: String?, cateorytext: String?): Boolean {
        return (pkgnam == "com.whatsapp" && (cateorytext?.contains(
            "CallStyle",
            ignoreCase = true
        ) == true))
    }

    private fun isWhatsappBusinessInbox(
        pkgnam: String?,
        actions: Array<Notification.Action>?,
        cateorytext: String?,
    ): Boolean {
        // actions must be null; an empty array does not satisfy this rule.
        return (pkgnam == "com.whatsapp.w4b" && (actions == null) && (cateorytext?.contains(
            "InboxStyle",
            ignoreCase = true
        ) == true))
    }

    private fun isTelegramInbox(
        pkgnam: String?,
        actions: Array<Notification.Action>?,
        cateorytext: String?,
        text: String?,
    ): Boolean {
        // Also needs "new messages from" in the text, in any case, on top of InboxStyle and null
        // actions.
        return (pkgnam == "org.telegram.messenger" && (actions == null) && (cateorytext?.contains(
            "InboxStyle",
            ignoreCase = true
        ) == true && (text?.contains("new messages from", ignoreCase = true) == true)))
    }

    private fun isWhatsappInbox(
        pkgnam: String?,
        actions: Array<Notification.Action>?,
        cateorytext: String?,
    ): Boolean {
        return (pkgnam == "com.whatsapp" && (actions == null) && (cateorytext?.contains(
            "InboxStyle",
            ignoreCase = true
        ) == true))
    }

    private fun isZaloUpdates(pkgnam: String?, stag: String?): Boolean {
        // Substring test on stag, case-sensitive.
        return (pkgnam == "com.zing.zalo" && stag?.contains(
            "zalo_13_activity_updates_channel"
        ) == true)
    }

    private fun isWhatsappMedia(pkgnam: String?, stag: String?): Boolean {
        // Exact stag, for either of the two packages.
        return (pkgnam == "com.whatsapp" || pkgnam == "com.whatsapp.w4b") && stag == "sending_media@1"
    }

    private fun isAsrApp(pkgnam: String?): Boolean {
        // Every notification from this exact package matches.
        return pkgnam == "com.nll.asr"
    }

    private fun isSleepApp(pkgnam: String?): Boolean {
        // Substring tests, ignoring case, against the five listed ids.
        return pkgnam?.contains("com.sofaking.moonworshipper", ignoreCase = true) == true
                ||
                pkgnam?.contains("com.nhstudio.alarmioss", ignoreCase = true) == true
                ||
                pkgnam?.contains("com.urbandroid.sleep", ignoreCase = true) == true ||
                pkgnam?.contains("com.macropinch.axe", ignoreCase = true) == true ||
                pkgnam?.contains("com.babydola.launcherios", ignoreCase = true) == true
    }

    private fun isClockApp(pkgnam: String?): Boolean {
        // Matches any package whose name contains one of these words in any case, so
        // "com.example.alarmclock" or "com.example.smartwatch" match.
        return pkgnam?.contains("alarm", ignoreCase = true) == true ||
                pkgnam?.contains("timer", ignoreCase = true) == true ||
                pkgnam?.contains("stopwatch", ignoreCase = true) == true ||
                pkgnam?.contains("clock", ignoreCase = true) == true ||
                pkgnam?.contains("watch", ignoreCase = true) == true
    }
    private fun isInstagramProgress(pkgnam: String?, sbnNew: StatusBarNotification?): Boolean {
        // The extras value is compared with 0 as an object. A missing key gives null, which is not
        // 0, so notifications without progress also match; only a stored Int 0 fails.
        return (pkgnam == "com.instagram.android" && (sbnNew?.notification?.extras?.get("android.progressMax") != 0))
    }

    private fun isPlayStoreProgress(pkgnam: String?, sbnNew: StatusBarNotification?): Boolean {
        // Same progress test as the previous rule, for this exact package.
        return pkgnam != null && (pkgnam == "com.android.vending") && (sbnNew?.notification?.extras?.get("android.progressMax") != 0)
    }

    private fun isScreenRecording(pkgnam: String?, sbnNew: StatusBarNotification?): Boolean {
        // Mostly substring tests in any case. Two packages need an exact match, and a
        // "screen_record" channel id matches from any package.
        return (pkgnam?.contains(
            "screenrecorder",
            ignoreCase = true
        ) == true || pkgnam?.contains(
            "com.rsupport.mvagent",
            ignoreCase = true
        ) == true || pkgnam?.contains(
            "com.splendapps.voicerec",
            ignoreCase = true
        ) == true || pkgnam?.contains(
            "audiorecorder",
            ignoreCase = true
        ) == true
                || pkgnam?.contains("soundrecorder", ignoreCase = true) == true || pkgnam?.contains(
            "com.vivo.smartshot",
            ignoreCase = true
        ) == true
                || pkgnam?.contains(
            "glip.gg",
            ignoreCase = true
        ) == true || pkgnam?.contains(
            "voicerecorderai",
            ignoreCase = true
        ) == true
                || pkgnam?.contains("com.screencam.recorder", ignoreCase = true) == true || pkgnam?.equals(
            "com.oneplus.screenrecord",
            ignoreCase = true
        ) == true
                || sbnNew?.notification?.channelId?.equals("screen_record", ignoreCase = true) == true || pkgnam?.equals(
            "com.rec.screen",
            ignoreCase = true
        ) == true
                )
    }

    private fun isTelegramOther(pkgnam: String?, stag: String?): Boolean {
        // Exact package and exact stag.
        return (pkgnam == "org.telegram.messenger" && stag == "Other3")
    }

    private fun isRecordAction(
        pkgnam: String?,
        actions: Array<Notification.Action>?,
        title: String?,
        text: String?,
    ): Boolean {
        // There are two paths. One is a package containing "record" with a null actions array. The
        // other is "record" anywhere in the raw title or text from any package, so "Recorded" or
        // "recording" also match.
        return ((pkgnam?.contains(
            "record",
            ignoreCase = true
        ) == true && (actions == null)) || title?.contains(
            "record",
            ignoreCase = true
        ) == true || text?.contains("record", ignoreCase = true) == true)

    }

    private fun isYoutubeOffline(pkgnam: String?, stag: String?): Boolean {
        return (pkgnam == "com.google.android.youtube" && stag == "OfflineNotifications")
    }

    private fun isRecordingText(title: String?, text: String?): Boolean {
        // The trailing space in "Recording " meets the trimmed title: "Recording 00:05" matches,
        // but a title of just "Recording" does not.
        return (title?.contains("Recording ", ignoreCase = true) == true && text?.contains(
            "Tap to",
            ignoreCase = true
        ) == true)
    }

    private fun isOverlaySettings(title: String?, text: String?): Boolean {
        // The title pattern ends with a space, so on the trimmed title it needs more words after
        // "apps". The text must also mention "settings".
        return (title?.contains("is displaying over other apps ", ignoreCase = true) == true && text?.contains(
            "settings",
            ignoreCase = true
        ) == true)
    }

    private fun isFacebookUpload(pkgnam: String?, stag: String?): Boolean {
        return (pkgnam == "com.facebook.katana" && stag == "media_upload_notification_channel_id")
    }

    private fun isVivoStoreChannel(pkgnam: String?, stag: String?): Boolean {
        // Case-sensitive substring test on stag.
        return (pkgnam == "com.vivo.appstore" && stag?.contains(
            "channel_id_7_",
            ignoreCase = false
        ) == true)
    }

    private fun isBluetoothShare(pkgnam: String?, stag: String?): Boolean {
        // Either Bluetooth package, together with the exact stag.
        return (pkgnam == "com.android.bluetooth" || pkgnam == "com.google.android.bluetooth") && stag == "opp_notification_channel"
    }

    private fun isChromeDownload(pkgnam: String?, stag: String?): Boolean {
        // The download and sync rules from here on each pair one exact package with one exact
        // stag.
        return (pkgnam == "com.android.chrome" && stag == "downloads")
    }

    private fun isFirefoxDownload(pkgnam: String?, stag: String?): Boolean {
        return (pkgnam == "org.mozilla.firefox" && stag == "mozac.feature.downloads.generic")
    }

    private fun isBraveDownload(pkgnam: String?, stag: String?): Boolean {
        return (pkgnam == "com.brave.browser" && stag == "downloads")
    }


    private fun isSamsungBrowserDownload(pkgnam: String?, stag: String?): Boolean {
        return (pkgnam == "com.sec.android.app.sbrowser" && stag == "SBROWSER_DOWNLOADS_NOTIFICATION_CHANNEL")
    }

    private fun isDocsSync(pkgnam: String?, stag: String?): Boolean {
        return (pkgnam == "com.google.android.apps.docs" && stag == "CONTENT_SYNC_OTHER")
    }

    private fun isNearbyShare(pkgnam: String?, stag: String?): Boolean {
        return (pkgnam == "com.google.android.gms" && stag == "nearby_sharing_file")
    }

    private fun isImoPublish(pkgnam: String?, stag: String?): Boolean {
        return (pkgnam == "com.imo.android.imoim" && stag == "im_publish")
    }

    private fun isBrowserDownloading(pkgnam: String?, stag: String?): Boolean {
        return (pkgnam == "com.heytap.browser" && stag == "downloading")
    }

    private fun isSamsungAppsDownload(pkgnam: String?, stag: String?): Boolean {
        // equals on a null stag returns false rather than throwing, so a missing stag is a
        // non-match.
        return (pkgnam == "com.sec.android.app.samsungapps" && stag.equals(
            "galaxy_apps_channel_id_12000_download"
        ))
    }

    private fun isIndusDownload(pkgnam: String?, stag: String?): Boolean {
        return (pkgnam == "com.indus.appstore" && stag.equals(
            "downloadService"
        ))
    }

    private fun isHeytapMarketChannel(pkgnam: String?, stag: String?): Boolean {
        return (pkgnam == "com.heytap.market" && stag.equals(
            "High Priority Notification Channel"
        ))
    }

    private fun isUsbDebugNotice(title: String?, text: String?): Boolean {
        // The title needs text after "USB debugging " because of the trailing space. The text
        // needs either phrase, ignoring case.
        return (title?.contains("USB debugging ", ignoreCase = true) == true && (text?.contains(
            "Tap to turn off ",
            ignoreCase = true
        ) == true || text?.contains("Disable USB", ignoreCase = true) == true))
    }

    private fun isUsbDebugText(title: String?, text: String?): Boolean {
        // Same title test as the previous rule, with "USB debugging" repeated in the text.
        return (title?.contains("USB debugging ", ignoreCase = true) == true && text?.contains(
            "USB debugging",
            ignoreCase = true
        ) == true)
    }

    private fun isUsbFileTap(title: String?, text: String?): Boolean {
        return (title?.contains("USB file", ignoreCase = true) == true && text?.contains(
            "Tap for more",
            ignoreCase = true
        ) == true)
    }

    private fun isBatterySaverPrompt(
        pkgnam: String?,
        subtext: String?,
        text: String?,
    ): Boolean {
        // Receives the trimmed title in the parameter named subtext. It needs the system UI
        // package, "battery left" in the title, and both "turn on" and "Battery Saver" in the
        // text.
        return (pkgnam == "com.android.systemui" && subtext?.contains(
            "battery left",
            ignoreCase = true
        ) == true && text?.contains("turn on", ignoreCase = true) == true && text.contains(
            "Battery Saver",
            ignoreCase = true
        ))
    }

    private fun isSpeedSignal(title: String?): Boolean {
        // Both pieces must appear in the same title, for example "Speed: 2 Mb/s Signal 4".
        return (title?.contains("Speed: ", ignoreCase = true) == true && title.contains(
            "Signal ",
            ignoreCase = true
        ))
    }


    private fun isChargingNotice(title: String?, text: String?, pkgnam: String?): Boolean {
        // Needs "Charging" in any case in the title and a percent sign in the text. The package
        // must contain "android", and that last test is case-sensitive.
        return (title?.contains(
            "Charging",
            ignoreCase = true
        ) == true) && (text?.contains("%") == true) && (pkgnam?.contains(
            "android"
        ) == true)
    }

    private fun isChargingComplete(title: String?, text: String?): Boolean {
        return (title?.contains("Charging Complete", ignoreCase = true) == true) && (text?.contains(
            "Battery",
            ignoreCase = true
        ) == true)
    }

    private fun isBatteryNotice(title: String?, text: String?, pkgnam: String?): Boolean {
        // Same shape as the charging rule with "Battery" in the title. Example: title "Battery
        // low" with text "15% left" from "com.android.systemui" matches.
        return (title?.contains(
            "Battery",
            ignoreCase = true
        ) == true) && (text?.contains("%") == true) && (pkgnam?.contains(
            "android"
        ) == true)
    }


}

/**
 * Returns true for low-importance, do-not-disturb and call-style notifications.
 */
suspend fun notificationFilter(rankingMap: NotificationListenerService.RankingMap?, sbn: StatusBarNotification, packageName: Ref.ObjectRef<String?>, category: String?, title: CharSequence?, message: CharSequence?, isMissedCall: Boolean, isCallStyle: Ref.BooleanRef, style: String?): Boolean {
    val ranking = NotificationListenerService.Ranking()
    // When the ranking map is missing or has no entry for the key, importance falls back to
    // IMPORTANCE_DEFAULT, which does not count as low.
    val importance = if (rankingMap?.getRanking(sbn.key, ranking) == true) ranking.importance else NotificationManager.IMPORTANCE_DEFAULT
    // Any importance under IMPORTANCE_DEFAULT, such as LOW or MIN, filters the notification;
    // default and higher pass.
    val lowImportance = importance < NotificationManager.IMPORTANCE_DEFAULT
    // The do-not-disturb test applies only when the preference to show during DND is off. With it
    // on, DND never filters.
    val dndFilter = if (!NotchPreferences.isShowWhenDnd(MyAccesibilityService.getAppContext())) {
        // If the manager is null, its filter reads as null, which differs from
        // INTERRUPTION_FILTER_ALL, so the notification is filtered.
        val notificationManager = FloatingNotifService.getNotificationManager()
        // Any filter other than ALL means do-not-disturb is active
        notificationManager?.currentInterruptionFilter != NotificationManager.INTERRUPTION_FILTER_ALL
    } else false

    // Counts the processor's current actions, not those of sbn. Null counts as zero, and several
    // tests below need exactly two.
    val actionsSize = NotificationProcessor.activeActions?.size ?: 0

    // The package test uses the processor's current package, while the call keyword is searched in
    // packageName.element.
    val isMessengerMissedCall = NotificationProcessor.currentPackage == "com.facebook.orca" && CallKeywordMatcher.containsCallKeyword(packageName.element)
    // All of these must hold: packageName.element contains "audio" and a missed keyword, the
    // category does not contain "msg", and there are exactly two actions. A null category passes
    // the "msg" exclusion.
    val isCall = (packageName.element?.let { it.contains("audio", ignoreCase = true) } == true && CallKeywordMatcher.containsMissedKeyword(packageName.element.toString())) &&
            !(category != null && category.contains("msg", ignoreCase = true)) && actionsSize == 2
    // The title must carry both "[Missed" and "call]" in any case, as in "[Missed voice call]",
    // plus two actions.
    val isZaloMissedCall = NotificationProcessor.currentPackage == "com.zing.zalo" &&
            (title != null && title.contains("[Missed", ignoreCase = true)) &&
            (title != null && title.contains("call]", ignoreCase = true)) &&
            actionsSize == 2
    // Needs a call keyword and a missed keyword, each in the message or the title, and a category
    // containing "call". A null message or title is searched as the text "null".
    val isWhatsAppCall = (NotificationProcessor.currentPackage == "com.whatsapp" || NotificationProcessor.currentPackage == "com.whatsapp.w4b") &&
            (CallKeywordMatcher.containsCallKeyword(message.toString()) || CallKeywordMatcher.containsCallKeyword(title.toString())) &&
            (CallKeywordMatcher.containsMissedKeyword(message.toString()) || CallKeywordMatcher.containsMissedKeyword(title.toString())) &&
            (category != null && category.contains("call", ignoreCase = true))
    // Both keywords must be in the message alone, with a "msg" category and two actions.
    val isTelegramCall = NotificationProcessor.currentPackage == "org.telegram.messenger" && CallKeywordMatcher.containsCallKeyword(message.toString()) && CallKeywordMatcher.containsMissedKeyword(message.toString()) &&
            category != null && category.contains("msg", ignoreCase = true) && actionsSize == 2
    // Driven by the caller's isMissedCall flag, plus "Missed call" in the message, a call category
    // and two actions.
    val isGooglePhoneMissedCall = isMissedCall && message != null && message.contains("Missed call", ignoreCase = true) && category != null && category.contains("call", ignoreCase = true) && actionsSize == 2
    // Needs either listed package, a BigTextStyle style name, a call category and two actions.
    val instagramCall = listOf("com.instagram.android", "com.instagram.lite").contains(NotificationProcessor.currentPackage) && (style != null && style.contains("BigTextStyle", ignoreCase = true)) &&
            (category != null && category.contains("call", ignoreCase = true)) && actionsSize == 2
    // The outcome is written into the caller's BooleanRef before returning. The caller learns
    // whether this specific case fired, not just the overall result.
    isCallStyle.element = instagramCall

    // Any single test is enough. All values are computed first, so every test runs even when an
    // earlier one is already true.
    return (dndFilter ||
           isMessengerMissedCall ||
           isCall ||
           isZaloMissedCall ||
           isWhatsAppCall ||
           isTelegramCall ||
           isGooglePhoneMissedCall ||
           isCallStyle.element ||
           lowImportance)
}
