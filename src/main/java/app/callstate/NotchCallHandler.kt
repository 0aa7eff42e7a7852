/*
 * Routes call-related status bar notifications and phone-state changes into the notch overlay. A
 * TelephonyManager listener is registered once and kept in shared state, and onNotificationPosted
 * sends each notification through a fixed sequence of stages, several of them gated on the shared
 * callState. The caller's identity comes from the notification title or text, from
 * contacts-provider lookups, or from TextViews in the inflated notification view. A name is
 * displayed through showText, and the paths that reach it set the shared handled flag so later
 * passes skip showing another name. UI work switches to the main dispatcher, and provider and
 * preference reads run on IO.
 */
package app.callstate

import android.Manifest
import android.app.Notification
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.ContactsContract
import android.service.notification.StatusBarNotification
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.callnotify.CallNotificationHandler
import app.model.CallState
import app.notch2.CallNotchController
import app.notch2.CallOverlayController
import app.notch2.NotchLayoutHolder
import app.notch2.NotchStateStore
import app.notch2.NotificationExtensions
import app.notch2.NotificationFilter
import app.notch2.NotificationTimer
import app.notch2.SpeakerDetector
import app.notch2.SpeakerNotifier
import app.recorder.AppPreferences
import app.recorder.CallKeywordMatcher
import app.recorder.SystemSettingsHelper
import app.callnotify.NotificationClassifier
import com.zentenix.notchscreenviex.service.FloatingCallScreeningService
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

object NotchCallHandler {

    /**
     * Volatile because coroutines on the IO and main dispatchers write and read it. Once true,
     * handleNotification returns early and findNameView stops calling showText; no code here
     * resets it.
     */
    @Volatile
    var handled = false
    /**
     * Only read here: while true, scheduleOngoingUpdate schedules nothing.
     */
    var processing: Boolean = false
    /**
     * Holds the latest NotificationTimer job so a newer notification, or cancelJob, can cancel it.
     */
    var job: Job? = null
    var phoneStateListener: PhoneStateListener? = null

    var enabled = false
    /**
     * Receives titles of notifications from com.google.android.dialer; null means titles are
     * dropped.
     */
    private var listener: ((String) -> Unit)? = null
    /**
     * Starts as CALL_ENDED. ONGOING enables the timer and ndial checks, and INCOMING enables
     * CallNotchController handling.
     */
    var callState: CallState = CallState.CALL_ENDED


    fun setOnTitleListener(callback: ((String) -> Unit)?) {
        listener = callback
    }

    /** Starts call handling: the phone state listener is registered; nothing without a context. */
    fun start(context: Context?) {
        if (context != null) registerPhoneStateListener(context)
    }

    /**
     * Idempotent: the TelephonyManager is cached once in CallOverlayController, and a listener is
     * created only if none exists, so repeated calls never register twice. Without
     * READ_PHONE_STATE nothing happens, and any exception is swallowed, leaving the listener
     * possibly unset.
     */
    fun registerPhoneStateListener(context: Context) {
        try {
            if (hasPhoneStatePermission(context)) {
                if (CallOverlayController.telephonyManager == null) {
                    CallOverlayController.telephonyManager =
                        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                }
                if (phoneStateListener == null) {
                    phoneStateListener = CallStateListener(context)
                    CallOverlayController.telephonyManager?.listen(
                        phoneStateListener,
                        PhoneStateListener.LISTEN_CALL_STATE
                    )
                }
            }
        } catch (_: Exception) {

        }
    }

    /**
     * Clears phoneStateListener even if listen() throws, so a later registerPhoneStateListener
     * always builds and registers a fresh listener.
     */
    fun unregisterPhoneStateListener(context: Context) {
        try {
            if (CallOverlayController.telephonyManager == null) {
                CallOverlayController.telephonyManager =
                    context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            }
            if (phoneStateListener != null) {
                CallOverlayController.telephonyManager?.listen(
                    phoneStateListener,
                    PhoneStateListener.LISTEN_NONE
                )
            }
        } catch (_: Exception) {

        }
        phoneStateListener = null
    }

    /**
     * Runs showCallerOverlay on the IO dispatcher and suspends the caller until it finishes.
     */
    private suspend fun refreshNotchAsync(context: Context) {
        withContext(Dispatchers.IO) { showCallerOverlay(context) }
    }
    /**
     * Launches endCallAction on IO in a new CoroutineScope that is not stored, so the work cannot
     * be cancelled from here.
     */
    fun startCallSetup(context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                endCallAction(context)
            }
    }

    /**
     * Launches incomingCallAction on IO in a fresh, unretained scope.
     */
    fun stopCallSetup(context: Context) {
        CoroutineScope(Dispatchers.IO).launch {
            incomingCallAction(context)
        }
    }

    /**
     * Runs ongoingCallAction on the main dispatcher in a fresh, unretained scope.
     */
    fun showOverlay(context: Context) {
            CoroutineScope(Dispatchers.Main).launch {
                ongoingCallAction(context)
            }
    }

    /**
     * Debounces the timer so at most one scheduled job from here stays active. For example, if
     * three notifications arrive during an ONGOING call, the first two jobs are cancelled and only
     * the third notification is scheduled.
     */
    fun scheduleOngoingUpdate(sbn: StatusBarNotification, context: Context) {
        if (callState != CallState.ONGOING) return
        if (processing) return
        if (job != null && job?.isActive == true) {
            job?.cancel()
        }
        job = CoroutineScope(Dispatchers.IO).launch {
            NotificationTimer.schedule(sbn.notification, context)
        }
    }

    /**
     * Stages run one after another in the caller's coroutine. Each stage applies its own filters,
     * so one notification may trigger several of them.
     */
    suspend fun onNotificationPosted(sbn: StatusBarNotification, context: Context) {
        if (sbn.packageName.equals("com.google.android.dialer", ignoreCase = true)) {
            val title = with(NotificationExtensions) { sbn.getTitle() }
            if (title != null) {
                listener?.invoke(title)
            }
        }
        // Stored before handleCallActions so the speaker logic has the notification available.
        SpeakerNotifier.storeNotification(sbn)
        handleCallActions(sbn, context)
        scheduleOngoingUpdate(sbn, context)
        checkOngoingCall(sbn, context)
        handleIncomingNotification(sbn, context)
        processNotificationIo(sbn, context)
        updateElapsedTime(sbn, context)
    }

    // Notifications with actions but no custom views: fire the first action whose title matches a keyword
    private suspend fun handleCallActions(sbn: StatusBarNotification, context: Context) {
        // Only action-only notifications are scanned: any contentView or bigContentView sends the
        // notification to refreshNotification instead.
        if (sbn.notification?.actions != null && sbn.notification?.contentView == null && sbn.notification?.bigContentView == null) {
            val actions = sbn.notification?.actions ?: return
            for (action in actions) {
                // Both speaker and earpiece keywords count. The loop stops at the first matching
                // action, so only the first match's intent is stored.
                val matches = SpeakerDetector.speakerKeywordsFor(sbn.packageName).any {
                    action.title.contains(it.lowercase(Locale.ROOT), ignoreCase = true)
                } || SpeakerDetector.earpieceKeywordsFor(sbn.packageName).any {
                    action.title.contains(it.lowercase(Locale.ROOT), ignoreCase = true)
                }
                if (matches) {
                    SpeakerNotifier.setSpeakerIntent(action?.actionIntent, sbn.packageName)
                    break
                }
            }
            // Returns whether or not an action matched, so refreshNotification never runs for
            // action-only notifications.
            return
        }
        SpeakerNotifier.refreshNotification(context, sbn)
    }

    /**
     * Filters in order: call not ended, call package, call category or a channel id containing
     * "call" (such as "incoming_call_channel"), and not a messaging package. Only then is the
     * caller resolved from the title, the text, or the notification view.
     */
    suspend fun handleNotification(sbn: StatusBarNotification, context: Context) {
        if (CallOverlayController.callEnded) return
        if (!CallKeywordMatcher.isCallPackage(sbn.packageName)) return
        val n = sbn.notification
        val category = n?.category
        val channelId = with(NotificationExtensions) { sbn.getChannelId() }
        if (category != Notification.CATEGORY_CALL && (channelId == null || !channelId.contains(
                "call",
                ignoreCase = true
            ))
        ) {
            return
        }
        if (NotificationClassifier.isMessagingPackageName(sbn.packageName)) return
        val number = with(NotificationExtensions) { sbn.getTitle() }
        val text = with(NotificationExtensions) { sbn.getText() }
        val contactExactMatch = number ?: ""
        // Turned off before the contact checks below.
        NotificationFilter.notifyEnabled = false
        val hasNumber = NotificationFilter.hasContact(context, contactExactMatch)
        // The text is tried as a contact only when the title did not match, so at most one branch
        // below runs.
        val hasName = !hasNumber && NotificationFilter.hasContact(context, text ?: "")
        if (hasNumber || hasName) {
            var phone: String? = null
            if (hasNumber) {
                phone = number
                // Strips spaces only when the result is pure digits with an optional plus, e.g.
                // "+1 555 0100" becomes "+15550100"; "John Smith" is kept as is.
                if (phone != null && Regex("^[+0-9]+$").matches(phone.replace(" ", ""))) {
                    phone = phone.replace(" ", "")
                }
                // Set before the lookup, even when the lookup shows nothing.
                handled = true
                FloatingCallScreeningService.screening = true
                if (phone != null) {
                    lookupContact(phone, context)
                }
            }
            if (hasName) {
                phone = text
                if (phone != null && Regex("^[+0-9]+$").matches(phone.replace(" ", ""))) {
                    phone = phone.replace(" ", "")
                }
                handled = true
                FloatingCallScreeningService.screening = true
                if (phone != null) {
                    lookupContact(phone, context)
                }
            }
            if (!handled) {
                processNotificationView(sbn, context)
            }
            if (handled) return
            if (text != null && !text.isEmpty()) {
                showText(text, number)
            }
        } else {
            // When neither title nor text is a contact, TextViews of the inflated notification
            // view are searched. The raw text is shown only if that search did not set handled.
            if (!handled) {
                processNotificationView(sbn, context)
            }
            if (handled) return
            if (text != null && !text.isEmpty()) {
                showText(text, number)
            }
        }
    }

    /**
     * Empty or null text shows nothing. On the main thread it sets the caller name, adds the notch
     * view, updates NotchCallInfo and triggers updateCallUi with the accessibility service
     * context, if that context exists.
     */
    private suspend fun showText(text: String?, number: String? = "") {
        if (text.isNullOrEmpty()) return
        withContext(Dispatchers.Main) {
            FloatingCallScreeningService.callerName = text
            NotchLayoutHolder.addNotificationView(text, number)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                NotchCallInfo.instance.setContact(number, text)
            }
            MyAccesibilityService.getContext()?.let { updateCallUi(it) }
        }
    }

    /**
     * Only on API levels above P (29) and only for call notifications with non-empty text. It
     * walks every contact from lookupContacts and opens the notch panel whenever a qualifying
     * contact's display name appears in the text.
     */
    private suspend fun processNotificationIo(sbn: StatusBarNotification, context: Context) {
        withContext(Dispatchers.IO) {
            val n = sbn.notification
            val category = n?.category
            val channelId = with(NotificationExtensions) { sbn.getChannelId() }
            if (category == Notification.CATEGORY_CALL || (channelId != null && channelId.contains("call", ignoreCase = true))) {
                val text = with(NotificationExtensions) { sbn.getText() }
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    if (text != null && !text.isEmpty()) {
                        val contacts = NotificationFilter.lookupContacts(context)
                        var i = 0
                        val contactsSize = contacts.size
                        while (i < contactsSize) {
                            if (NotificationFilter.hasContact(
                                    context,
                                    contacts[i].displayNamePrimary
                                )
                            ) {
                                // The contact _ID is appended to CONTENT_LOOKUP_URI and resolved
                                // through queryContact, which returns null without contacts
                                // permission.
                                val contactId =
                                    contacts[i]._ID

                                val query = queryContact(
                                    context,
                                    Uri.withAppendedPath(
                                        ContactsContract.Contacts.CONTENT_LOOKUP_URI,
                                        contactId
                                    ).toString()
                                )

                                val name =
                                    query?.name
                            if (name != null && text.contains(name)
                             ){
                                 withContext(Dispatchers.Main) {
                                     // The mode comes from the NotifState preference, default "1",
                                     // parsed with toInt, so a non-numeric stored value throws
                                     // here.
                                     NotchLayoutHolder.showNotchPanel(
                                         context,
                                         AppPreferences.instance.getString(context, "NotifState", "1").toInt()
                                     )
                                 }
                             }

                            }
                            i++
                        }
                    }
                }
            }
        }

    }

    /**
     * Inflates the notification's view and scans its TextViews with findNameView.
     */
    private suspend fun processNotificationView(sbn: StatusBarNotification, context: Context) {
        val notification = sbn.notification
        val inflatedView = CallNotificationHandler.inflateNotificationView(
            context,
            notification
        )
        findNameView(inflatedView,context)


    }

    /**
     * Blank input gives false. Otherwise it returns true at the first letter: "Mom" gives true,
     * and "+1 555" gives false.
     */
    fun containsLetter(input: String): Boolean {
        if (input.isBlank()) return false

        for (c in input) {
            if (Character.isLetter(c)) return true
        }
        return false
    }

        /**
         * Reads NotchColor through the accessibility service context rather than the given one,
         * and parseColor throws on a malformed value. Black maps to -1 and any other color goes
         * through toNotchColor. The contact photo is loaded on the calling dispatcher and then set
         * on the main thread.
         */
        private suspend fun loadNotchBitmap(context: Context, name: String) {
            val color = android.graphics.Color.parseColor(AppPreferences.instance.getString(MyAccesibilityService.getContext(),
                "NotchColor",
                "#000000"))
            val finalColor = if (color == android.graphics.Color.BLACK) -1 else NotchStateStore.toNotchColor(color)
            withContext(Dispatchers.Main) {
                NotchLayoutHolder.setProfileRes(finalColor)
            }
            val bitmap = SystemSettingsHelper.loadContactPhoto(context, name)
            withContext(Dispatchers.Main) {
                NotchCallInfo.instance.setProfileBitmap(bitmap)
            }
        }

    fun hasPhoneStatePermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Returns null without contacts permission or when the lookup URI yields no row; the return
     * inside use still closes the cursor. A null cursor gives LookupResult("", "Phone", empty
     * list).
     */
    fun queryContact(context: Context, lookupUri: String): LookupResult? {
        if (!NotificationFilter.hasContactsPermission(context)) return null

        val resolver: ContentResolver = context.contentResolver
        val uri = Uri.parse(lookupUri)
        val projection = arrayOf(
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.HAS_PHONE_NUMBER
        )

        var contactId = ""
        var name = "Phone"
        var hasPhone = false

        val numbers = mutableListOf<String>()
        resolver.query(uri, projection, null, null, null)?.use { cursor ->
            if (!cursor.moveToFirst()) return null

            contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID))
            name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME))
            hasPhone = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0
        }

        // Phone rows are queried only when the contact reports phone numbers and has an id. Every
        // number found is collected in row order.
        if (hasPhone && contactId.isNotEmpty()) {
            resolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                arrayOf(contactId),
                null
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    val number = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER))
                    numbers.add(number)
                }
            }
        }

        return LookupResult(contactId, name, numbers)
    }

    /**
     * Does nothing unless the top or alarm notch layout is visible. Input that is digits with an
     * optional plus after removing spaces is treated as a number and shown as a contact name,
     * falling back to the number itself. Any other input is treated as a name, its phone number is
     * stored, and the overlay is refreshed.
     */
    private suspend fun lookupContact(number: String, context: Context) {
            if (NotchLayoutHolder.getTopVisibility() == View.VISIBLE || NotchLayoutHolder.getAlarmVisibility() == View.VISIBLE) {
                val cleanedNumber = number.replace(" ", "")
                if (Regex("^[+0-9]+$").matches(cleanedNumber)) {
                    val serviceContext = MyAccesibilityService.getContext()
                    val name = if (serviceContext != null) {
                        // The lookup uses the original string with its spaces, not cleanedNumber.
                        SystemSettingsHelper.getContactNameByPhone(serviceContext, number) ?: number
                    } else {
                        number
                    }
                    if (name.isNotEmpty()) {
                        handled = true
                        FloatingCallScreeningService.screening = true
                        showText(name)
                    }
                } else {
                    val serviceContext = MyAccesibilityService.getContext()
                    val phone = if (serviceContext != null) {
                        SystemSettingsHelper.getContactPhoneByName(serviceContext, number) ?: ""
                    } else {
                        ""
                    }
                    // Stores an empty string when no service context exists or no phone matches
                    // the name.
                    FloatingCallScreeningService.callerNumber = phone
                    refreshNotchAsync(context)
                }
        }

    }

    /**
     * Only acts during INCOMING calls and hands the notification to CallNotchController's
     * extension.
     */
    private fun handleIncomingNotification(sbn: StatusBarNotification, context: Context) {
        if (callState != CallState.INCOMING) return
        with(CallNotchController) { sbn.onNotificationPosted(context) }
    }

    /**
     * The first number, if any, becomes the caller number and drives the photo load. The name is
     * shown even when the contact has no numbers.
     */
    private suspend fun handleCall(result: LookupResult, context: Context) {
        FloatingCallScreeningService.callerNumber = result.numbers.firstOrNull()
        FloatingCallScreeningService.callerNumber
            ?.let { loadNotchBitmap(context, it) }
        showText(result.name)
    }

    /**
     * Runs startCallAction on the main dispatcher. screening defaults to true.
     */
    fun updateCallUi(context: Context, screening: Boolean = true) {
        CoroutineScope(Dispatchers.Main).launch {
            startCallAction(context,screening)
        }
    }
    /**
     * Only for the ndial package during ONGOING: a title equal to "Ongoing Call" with text
     * containing it clears the call UI on the main thread. Exceptions are swallowed.
     */
    private suspend fun checkOngoingCall(sbn: StatusBarNotification, context: Context) {
        try {
            if (sbn.packageName == "com.hearthborn.studios.ndial" && callState == CallState.ONGOING) {
                val title = with(NotificationExtensions) { sbn.getTitle() }
                val text = with(NotificationExtensions) { sbn.getText() }
                if (title != null && text != null) {
                    if (title.equals("Ongoing Call", ignoreCase = true) && text.contains(
                            "Ongoing Call",
                            ignoreCase = true
                        )
                    ) {
                        withContext(Dispatchers.Main) {
                            clearCallUi(context)
                        }
                    }
                }
            }
        } catch (ignored: Exception) {

        }
    }

    /**
     * Cancels the timer job from scheduleOngoingUpdate; the reference stays set.
     */
    fun cancelJob() {
        job?.cancel()
    }

    private suspend fun updateElapsedTime(sbn: StatusBarNotification, context: Context) {
        val currentTimeMillis = System.currentTimeMillis()
        val whenTime = with(NotificationExtensions) { sbn.getWhen() }
        (if (whenTime != null) {
            val callElapsedTime = currentTimeMillis - whenTime.toLong()
            callElapsedTime / 1000
        } else {

            null
        })



        // Whether or not the when timestamp exists, the notification is passed to
        // AccessibilityNotificationCoroutine on the main thread.
        withContext(Dispatchers.Main) {
            AccessibilityNotificationCoroutine(sbn,context)

        }


    }


    /**
     * Depth-first walk over the view tree. Views without a resource entry name fall back to
     * "no_id", which never matches "name".
     */
    private suspend fun findNameView(view: View?, ctx: Context) {
        if (view == null) return
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findNameView(view.getChildAt(i), ctx)
            }
        } else if (view is TextView) {
            var viewIdName = "no_id"
            try {
                viewIdName = view.resources.getResourceEntryName(view.id)
            } catch (e: Exception) {
            }

            if (viewIdName.contains("name", true)) {
                val text = view.text
                if (text != null && text.isNotEmpty()) {
                    // Each matching TextView is looked up, but showText runs only for the first
                    // one reached while handled is false.
                    lookupContact(view.text.toString(), ctx)
                    if (!handled) {
                        handled = true
                        showText(view.text.toString())
                    }
                }
            }
        }
    }

    /**
     * Result of queryContact: the contact id, the display name ("Phone" if no row was read) and
     * every phone number found.
     */
    data class LookupResult(
        val realId: String,
        val name: String,
        val numbers: List<String>
    )


    /**
     * Runs callback only when four things hold at once: something calls for showing, a
     * top-notification layout or screening applies, the accessibility service is running, and the
     * island preference is on.
     */
    fun updateIfVisible(ctx: Context, callback: () -> Unit) {
        val jwt = AppPreferences.instance.loadCallEnabled(ctx)
        /**
         * The call-enabled preference is copied into the shared pendingFlag, so every call to this
         * method overwrites that flag.
         */
        CallOverlayController.pendingFlag = jwt
        val shouldShow = CallOverlayController.pendingFlag == true ||
                NotchLayoutHolder.getTopVisibility() == View.VISIBLE ||
                NotchLayoutHolder.getNotifStateCode() == View.VISIBLE ||
                NotchLayoutHolder.getAlarmVisibility() == View.VISIBLE ||
                NotchLayoutHolder.getTimerVisibility() == View.VISIBLE

        val container = NotchLayoutHolder.notifContentLayout
        /**
         * True when the content layout is visible while flexWrapper is absent or hidden, or when
         * the bottom layout is visible while the body layout is absent or hidden.
         */
        val topNotification = (container != null && container.visibility == View.VISIBLE &&
                NotchLayoutHolder.flexWrapper.let { notifTop -> notifTop == null || notifTop.visibility != View.VISIBLE }) ||
                NotchLayoutHolder.notch_bottom_layout.let { previewView ->
                    previewView != null && previewView.visibility == View.VISIBLE &&
                            NotchLayoutHolder.notch_body_layout.let { body -> body == null || body.visibility != View.VISIBLE }
                }


        /**
         * On API 29 and below, outside INCOMING, this forces the shared screening flag to true, so
         * the screening check below passes there.
         */
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if (callState != CallState.INCOMING) {
                FloatingCallScreeningService.screening = true
            }
        }
        val screening = FloatingCallScreeningService.screening
        val topVisible = MyAccesibilityService.isRunning()
        val marginVisible = AppPreferences.instance.loadIslandEnabled(ctx.applicationContext)


        if (shouldShow && (topNotification || screening) && topVisible && marginVisible) {
            callback()
        }
    }



}
