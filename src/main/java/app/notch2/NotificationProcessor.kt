/*
 * Turns each posted status-bar notification into one or more notch display entries and publishes
 * them to MyAccesibilityService's list. processNotification reads title, text and conversation
 * messages from the extras, then drops the notification if it repeats the newest entry, a cached
 * group message or an identical stored entry. It builds pages of at most 12 rendered lines, clears
 * stale entries for the same conversation, and inserts the pages at the front of the list. It
 * finishes by passing the filter result and an island flag to NotificationFilter on the main
 * thread. removeMatching reads currentPackage and activeActions, so it relies on
 * processNotification having set both first.
 */
package app.notch2

import android.view.View
import android.app.Notification
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import androidx.core.graphics.drawable.toBitmap
import app.recorder.StringResolver
import app.recorder.CallKeywordMatcher
import com.zentenix.notchscreenviex.Models.NotificationData
import com.zentenix.notchscreenviex.Models.PushNotificationData
import com.zentenix.notchscreenviex.Models.SubNotifData
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import java.util.Calendar
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Holds the working copy of the list and the fields of the notification being handled;
 * processNotification writes them only while holding mutex.
 */
object NotificationProcessor {
    /**
     * Reset to false before the page loop and set true by the first page that passes the
     * visibility check.
     */
    var islandShown = false
    /**
     * Serialises processNotification, so two notifications cannot interleave their reads and
     * writes of notifications, activeActions and currentPackage.
     */
    val mutex = Mutex()
    /**
     * Rebuilt from MyAccesibilityService.notificationList on every call; new entries go to the
     * front and the whole list is sent back page by page.
     */
    var notifications: MutableList<NotificationData> = ArrayList()
        private set
    /**
     * Actions of the notification being processed; stored entries are compared against these by
     * title.
     */
    var activeActions: Array<Notification.Action?>? = emptyArray()
        private set
    /**
     * Package of the notification being processed; an empty value ends processing early.
     */
    var currentPackage = ""
        private set

    private fun matchesNotification(
        isGroupConversation: Boolean,
        conversationTitle: String?,
        it: NotificationData
    ): Boolean {
        // isAdd needs compatible action sets. With no current actions, the stored entry must have
        // none either; otherwise every stored action title must appear among the current titles,
        // ignoring case. Stored [Reply, Mark read] against current [reply, Mark Read, Mute] gives
        // true; stored [Reply, Delete] gives false, as does a stored entry with null actions
        // against non-empty current ones.
        val notificationAction = it.statusBarNotification?.notification?.actions
        val currentActions = activeActions
        val isAdd = if (currentActions.isNullOrEmpty()) {
            notificationAction.isNullOrEmpty()
        } else {
            notificationAction?.all { newAction ->
                currentActions.any { oldAction ->
                    newAction.title?.toString().equals(oldAction?.title?.toString(), true)
                }
            } ?: false
        }

        // Group conversations compare by groupTitle and others by title, and the package must also
        // match exactly.
        val nameToMatch = if (isGroupConversation) it.groupTitle else it.title
        return nameToMatch == conversationTitle && it.pkgname == currentPackage && isAdd
    }

    /**
     * Returns the incoming items whose message and time pair is not in existing, followed by all
     * existing items, so new messages come first. Existing [(a,1)] with incoming [(b,2),(a,1)]
     * gives [(b,2),(a,1)]. Pairs are compared by getMsg and getTime values, repeats inside
     * incoming are all kept, and a null existing returns only the new items.
     */
    fun mergeSubNotifs(existing: ArrayList<SubNotifData>?, incoming: List<SubNotifData>): ArrayList<SubNotifData> {
        val possibleDuplicates = ArrayList<SubNotifData>()
        val seen = existing?.map { it.getMsg() to it.getTime() }?.toSet() ?: setOf()
        for (item in incoming) {
            val key = item.getMsg() to item.getTime()
            if (key !in seen) possibleDuplicates.add(item)
        }
        if (existing != null) possibleDuplicates.addAll(existing)
        return possibleDuplicates
    }

    suspend fun processNotification(
        sbn: StatusBarNotification,
        ranking: NotificationListenerService.RankingMap?
    ) {
        // The whole pipeline runs under the lock, including the IO and Main context switches, so
        // the next notification waits until this one is fully published. Any exception ends the
        // call silently through the outer catch.
        mutex.withLock {
            try {
                val notification = sbn.notification
                // Falls back to an empty bundle so the extras lookups below return null instead of
                // failing.
                val extras = notification?.extras ?: Bundle.EMPTY

                // Assigned before the empty check, so even an ignored notification changes
                // currentPackage.
                currentPackage = sbn.packageName
                if (currentPackage.isEmpty()) return

                // getString yields null when the extra is stored as a styled CharSequence; the
                // CharSequence reads next to it are the fallbacks applied further down.
                var processedTitle: String? = extras.getString(Notification.EXTRA_TITLE)
                val title = extras.getCharSequence(Notification.EXTRA_TITLE)
                var processedText: String? = extras.getString(Notification.EXTRA_TEXT)
                val contentText = extras.getCharSequence(Notification.EXTRA_TEXT)
                val bigText = extras.getCharSequence(Notification.EXTRA_BIG_TEXT)

                val postedTime = sbn.postTime
                val template = extras.getString(Notification.EXTRA_TEMPLATE)
                val notificationCategory = notification.category
                val receivedTime = notification.`when`
                // Set before the duplicate checks, so activeActions reflects this notification
                // even when it is later skipped.
                activeActions = notification.actions
                val theme = CallKeywordMatcher.isThemedPackage(currentPackage)
                sbn.notification.channelId
                // One bundle per conversation message, read below by the "text", "time", "sender"
                // and "android.senderName" keys.
                val messagesArray = extras.getParcelableArray(Notification.EXTRA_MESSAGES)
                var groupTitle = extras.getCharSequence(Notification.EXTRA_CONVERSATION_TITLE)

                val notiChatId = extras.getString("extra_im_notification_conversation_id")
                val subNotifications = ArrayList<SubNotifData>()

                // The sender icon is loaded on the IO dispatcher before the duplicate checks, so
                // it is fetched even for notifications that are skipped.
                val senderIcon = withContext(Dispatchers.IO) {
                    senderIconLoader(
                        template,
                        extras,
                        notificationCategory,
                        notification
                    )
                }

                // Entries that are not Bundles are skipped. When a conversation title exists, each
                // message becomes "sender : text"; otherwise only the text is kept.
                messagesArray?.forEach { messageBundle ->
                    val messageExtra = (messageBundle as? Bundle) ?: return@forEach
                    val msgText = messageExtra.getCharSequence("text")?.toString() ?: ""
                    val msgTime = messageExtra.getLong("time", 0L)

                    groupTitle?.let {
                        // Strips a trailing "(<digits>...)" counter from the conversation title
                        val open = it.lastIndexOf('(')
                        val close = it.lastIndexOf(')')
                        // Only a trailing parenthesised group is stripped: ")" must be the last
                        // character, "(" cannot be the first and must be followed by a digit.
                        // "Team (3 messages)" becomes "Team", because the cut ends at open and
                        // the trailing space before "(" is trimmed.
                        if (open != -1 && close != -1 && close == it.length - 1 && open != 0 && open < close) {
                            val digit = it.getOrNull(open + 1)
                            if (digit?.isDigit() == true) groupTitle = it.subSequence(0, open).toString().trimEnd()
                        }

                        val sender = messageExtra.getCharSequence("sender") ?: messageExtra.getCharSequence("android.senderName")
                        subNotifications.add(SubNotifData(msg = "$sender : $msgText", time = msgTime))
                    } ?: run { subNotifications.add(SubNotifData(msg = msgText, time = msgTime)) }
                }

                // Text falls back from the String extra to the CharSequence one, and only then to
                // the big text.
                if (processedTitle == null && title != null) processedTitle = title.toString()
                if (processedText == null && contentText != null) processedText = contentText.toString()
                if (processedText == null && bigText != null) processedText = bigText.toString()

                // Works on a copy, so edits here reach the service only through
                // updateNotificationList.
                notifications = ArrayList<NotificationData>(MyAccesibilityService.notificationList ?: arrayListOf())

                val lines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)?.map { it.toString() } ?: listOf()
                val uniqueKey = "$processedText|$processedTitle"
                // Only the entry at index 0 is compared, because new entries are always inserted
                // at the front.
                val lastNotification = notifications.firstOrNull()

                // Each clause catches a repost from the same package in a different shape: title
                // and text swapped, the previous text now among the inbox lines, the previous
                // title's part after ":" equal to the new title, a "tail: text" form, or the same
                // "text|title" key. Last entry title "Group: Ann" with text "hi", then new title
                // "Ann" with lines containing "hi", matches the third clause.
                var shouldSkipNotification = if (lastNotification != null) {
                    val lastTitle = lastNotification.title?.trim()
                    val lastContent = lastNotification.text
                    val lastPackage = lastNotification.pkgname
                    val lastTitleTail = lastTitle?.substringAfter(":")?.trim()
                    val cleanedTitle = processedTitle?.trim() ?: ""
                    val composedRefText = "${lastTitleTail ?: ""}: $lastContent"

                    if (lastPackage == currentPackage) {
                        val contentEquals = (lastTitle == processedText)
                        (contentEquals && lastContent == cleanedTitle) ||
                                (lastTitle == cleanedTitle && lines.contains(lastContent)) ||
                                (lastTitleTail == cleanedTitle && lines.contains(lastContent)) ||
                                (lastTitle != null && lastTitle.contains(cleanedTitle) && lines.contains(composedRefText)) ||
                                (lastTitle != null && lastTitle.contains(cleanedTitle) && processedText == composedRefText) ||
                                ("$lastTitle|$lastContent" == uniqueKey)
                    } else false
                } else false

                // This second check runs only for the two listed packages, and only when the first
                // check did not already skip the notification.
                if (!shouldSkipNotification && (currentPackage == "com.whatsapp" || currentPackage == "com.whatsapp.w4b")) {
                    try {
                        if (extras.getBoolean(Notification.EXTRA_IS_GROUP_CONVERSATION, false)) {
                            val conversationName = extras.getString(Notification.EXTRA_CONVERSATION_TITLE)
                                ?: processedTitle?.substringBefore(":")?.trim()
                            // The substring calls assume text shaped like "sender: body: suffix".
                            // substringBeforeLast drops the last segment when the text holds more
                            // than one ":", and the split on the
                            // first ":" separates the sender from the body. Text without ":" gives
                            // the whole string for both sender and body.
                            val messagePart = processedText?.let { if (it.count { c -> c == ':' } > 1) it.substringBeforeLast(":") else it }?.trim()
                            val senderName = messagePart?.substringBefore(":")?.trim()
                            val messageBody = messagePart?.substringAfter(":")?.trim()
                            // Text "Ann: hi: 2 messages" in conversation "Team" has two colons, so
                            // messagePart is "Ann: hi", and the key becomes "Team|Ann|hi".
                            val groupKey = "$conversationName|$senderName|$messageBody"
                            // NotificationCache.groupMessageKeys persists across calls, so a
                            // repeat of the same sender and body in a group is skipped while its
                            // key stays cached.
                            if (!NotificationCache.groupMessageKeys.contains(groupKey)) {
                                NotificationCache.groupMessageKeys.add(groupKey)
                            } else {
                                shouldSkipNotification = true
                            }
                        }
                    } catch (_: Exception) {
                    }
                }

                if (shouldSkipNotification) return

                var icon: Drawable? = null
                var gname: String = currentPackage
                var iconPic: Bitmap? = null
                var iconBitmap: Bitmap? = null
                try {
                    // A stored entry from the same package supplies the icon and app name, which
                    // avoids the package manager lookups.
                    val packageName = notifications.firstOrNull { it.pkgname == currentPackage }

                    icon = packageName?.icon ?: try { MyAccesibilityService.serviceContext?.packageManager?.getApplicationIcon(currentPackage) } catch (_: Exception) { null }
                    gname = packageName?.appName ?: try {
                        val info = MyAccesibilityService.serviceContext?.packageManager?.getApplicationInfo(currentPackage, 0)
                        // An unknown package falls back to the package name as the label, and a
                        // null service context gives "".
                        if (info != null) "${MyAccesibilityService.serviceContext?.packageManager?.getApplicationLabel(info)}" else ""
                    } catch (_: PackageManager.NameNotFoundException) { currentPackage } catch (_: Exception) { currentPackage }

                    iconPic = try { extras.getParcelable<Bitmap>(Notification.EXTRA_PICTURE) } catch (_: Exception) { null }
                    // Each of these lookups fails on its own to null, so a bad picture or large
                    // icon loses only that field.
                    iconBitmap = try { notification.getLargeIcon()?.loadDrawable(MyAccesibilityService.serviceContext)?.toBitmap() } catch (_: Exception) { null }
                } catch (_: Exception) {
                }

                // Formats the notification time in local time; Calendar months start at 0, hence
                // the +1, so March prints as "03". This string is part of the identity check
                // below.
                val formattedWhen = try {
                    val c = Calendar.getInstance()
                    c.timeInMillis = receivedTime
                    String.format("%04d-%02d-%02d %02d:%02d:%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND))
                } catch (_: Exception) { receivedTime.toString() }

                // Checks the whole list for an exact repeat: title, text, package and formatted
                // time must all match after trimming, and null values compare as "null".
                val isNotificationPresent: Boolean = notifications.any { notifNew ->
                    "${notifNew.title}".trim() == "$processedTitle".trim() && "${notifNew.text}".trim() == "$processedText".trim() && "${notifNew.pkgname}".trim() == currentPackage.trim() && "${notifNew.whenTime}".trim() == formattedWhen.trim()
                }

                if (isNotificationPresent) return

                val filterFlag = Ref.BooleanRef()
                // The text is wrapped in an ObjectRef holder and filterFlag is passed in as a
                // reference; shouldShow is the value handed to applyResult at the end.
                val shouldShow = withContext(Dispatchers.IO) {
                    notificationFilter(
                        ranking,
                        sbn,
                        Ref.ObjectRef<String?>().apply { element = processedText },
                        notificationCategory,
                        title,
                        contentText,
                        theme,
                        filterFlag,
                        template
                    )
                }

                val resultMap = ArrayList<SubNotifData>()
                if (subNotifications.isNotEmpty()) {
                    // The messages are reversed, so the last entry of EXTRA_MESSAGES comes first.
                    resultMap.addAll(subNotifications.reversed())
                    val mapped = resultMap.map { nv ->
                        val input = nv.getMsg()
                        val initialTime = nv.getTime()
                        val filter = input.lines().map { it.trim() }.filter { it.isNotEmpty() }
                        // Over 12 non-blank lines keeps the first 12 raw lines, blank ones
                        // included. A single line over 30 characters is capped at 2000 characters
                        // without trimming. Anything else is trimmed. A 40-line message therefore
                        // becomes its first 12 lines.
                        val value = when {
                            filter.size > 12 -> input.split("\n", ignoreCase = false, limit = 0).take(12).joinToString("\n")
                            filter.size == 1 && input.length > 30 -> input.take(2000)
                            else -> input.trim()
                        }
                        SubNotifData(value, initialTime)
                    }
                    resultMap.clear()
                    resultMap.addAll(mapped)

                    if (notifications.isNotEmpty()) {
                        // sameNAme only confirms that some stored entry comes from this package.
                        val sameNAme = notifications.firstOrNull { it.pkgname == currentPackage }
                        var foundRef = if (groupTitle != null) {
                            notifications.firstOrNull { it.groupTitle?.trim() == groupTitle.toString().trim() }
                        } else {
                            notifications.firstOrNull { it.title == processedTitle }
                        }
                        // If the first match contains text that CallKeywordMatcher flags, the search is
                        // repeated from the end of the list for the last entry with the same
                        // title.
                        if (CallKeywordMatcher.matchesKeyword(foundRef?.text) || CallKeywordMatcher.matchesPattern(foundRef?.text) ||
                            CallKeywordMatcher.matchesKeyword(foundRef?.title) || CallKeywordMatcher.matchesPattern(foundRef?.title)
                        ) {
                            foundRef = if (groupTitle != null) {
                                notifications.findLast { it.groupTitle == groupTitle.toString().trim() }
                            } else {
                                notifications.findLast { it.title == processedTitle }
                            }
                        }
                        // indexOf compares by equals; a null foundRef gives -1, which skips the
                        // merge.
                        val idx = notifications.indexOf(foundRef)
                        if (idx != -1 && sameNAme?.pkgname == currentPackage) {
                            var previousMessages: ArrayList<SubNotifData> = notifications[idx].msgTextArray ?: arrayListOf()
                            val newMessages = ArrayList(resultMap)
                            val oldAction = notifications.getOrNull(idx)?.statusBarNotification?.notification?.actions
                            val currentActions = activeActions

                            // Same action-title rule as isAdd in matchesNotification, with the
                            // stored entry's actions as the side that must be covered.
                            val getClass = if (currentActions.isNullOrEmpty()) {
                                oldAction.isNullOrEmpty()
                            } else {
                                oldAction?.all { naction ->
                                    currentActions.any { oAction ->
                                        naction.title?.toString().equals(oAction?.title?.toString(), true)
                                    }
                                } == true
                            }

                            val isKeyAction = notifications[idx].statusBarNotification?.notification?.category

                            // The merge is blocked when any earlier message is flagged by
                            // CallKeywordMatcher. Flags are ignored when the action titles match
                            // and the category equals the stored entry's category.
                            val positiveFeedbackForThisNotification = previousMessages.any { msgExtra ->
                                val confessionAction = getClass && notificationCategory == isKeyAction
                                return@any if (confessionAction) {
                                    false
                                } else CallKeywordMatcher.matchesKeyword(msgExtra.getMsg()) || CallKeywordMatcher.matchesPattern(msgExtra.getMsg())
                            }
                            // List equality compares element by element, so an unchanged message
                            // list skips the merge; otherwise new messages go first, followed by
                            // the older ones.
                            if (previousMessages != newMessages && !positiveFeedbackForThisNotification) {
                                previousMessages = mergeSubNotifs(previousMessages, resultMap)
                                resultMap.clear()
                                resultMap.addAll(previousMessages)
                            }
                        }
                    }
                } else {
                    // Notifications that are not conversations become a single item with the text
                    // and the notification time.
                    resultMap.add(SubNotifData(processedText ?: "", receivedTime))
                }

                val pushList = ArrayList<PushNotificationData>()
                if (resultMap.isEmpty()) {
                    pushList.add(PushNotificationData(processedText ?: "", processedText?.lines()?.size ?: 1))
                } else {
                    // Splits the messages into pages of at most 12 rendered lines
                    var start = StringBuilder()
                    var line = 0
                    for (nv in resultMap) {
                        // A single line over 30 characters is cut into 2000-character chunks, and
                        // each chunk is measured on its own.
                        val output: List<String> = if (nv.getMsg().lines().size == 1 && nv.getMsg().length > 30) nv.getMsg().chunked(2000) else listOf(nv.getMsg())
                        output.forEach { outStr ->
                            var res = FlagStore.measureLineCount(MyAccesibilityService.serviceContext, NotchLayoutHolder.notifText, outStr)
                            // measureLineCount gives the rendered line count in notifText. Counts
                            // 5, 6 and 4 fill page one with 11 lines, because 11 + 4 exceeds 12,
                            // and start page two with 4. A chunk taller than 12 lines still gets a
                            // page to itself.
                            if (line + res > 12) {
                                if (start.isNotEmpty()) pushList.add(PushNotificationData(start.toString().trimEnd(), line))
                                start = StringBuilder(); line = 0
                            }
                            start.append(outStr + '\n'); line += res
                        }
                    }
                    if (start.isNotEmpty()) pushList.add(PushNotificationData(start.toString(), line))
                }

                // Stale entries for this conversation are removed only when neither the text nor
                // the title is flagged by CallKeywordMatcher. Otherwise the default remover runs, told
                // whether the flagged field contains digits.
                if (subNotifications.isNotEmpty() && notifications.isNotEmpty()) {
                    if (groupTitle != null) {
                        if (!CallKeywordMatcher.matchesKeyword("$contentText") && !CallKeywordMatcher.matchesPattern("$contentText")) {
                            if (!CallKeywordMatcher.matchesKeyword("$title") && !CallKeywordMatcher.matchesPattern("$title")) {
                                // Passing true compares stored entries by groupTitle. This runs
                                // before the new pages are inserted, so they cannot be removed.
                                removeMatching(groupTitle.toString(), true)
                            } else {
                                processOnDefault(title?.any { it.isDigit() } ?: false)
                            }
                        } else {
                            processOnDefault(contentText?.any { it.isDigit() } ?: false)
                        }
                    } else {
                        if (!CallKeywordMatcher.matchesKeyword("$contentText") && !CallKeywordMatcher.matchesPattern("$contentText")) {
                            if (!CallKeywordMatcher.matchesKeyword("$title") && !CallKeywordMatcher.matchesPattern("$title")) {
                                // Passing false compares stored entries by title against the
                                // processed title.
                                removeMatching("$processedTitle", false)
                            } else {
                                processOnDefault(title?.any { it.isDigit() } ?: false)
                            }
                        } else {
                            processOnDefault(contentText?.any { it.isDigit() } ?: false)
                        }
                    }
                } else {
                    // Notifications that are not conversations never call removeMatching; only the
                    // default remover runs, told whether the title has digits or, when the text is
                    // flagged, whether the text does.
                    if (!CallKeywordMatcher.matchesKeyword("$contentText") && !CallKeywordMatcher.matchesPattern("$contentText")) {
                        processOnDefault(title?.any { it.isDigit() } ?: false)
                    } else {
                        processOnDefault(contentText?.any { it.isDigit() } ?: false)
                    }
                }

                val startIsland = Ref.BooleanRef()
                islandShown = false
                // Pages are inserted at indices 0, 1 and so on, so they keep their order ahead of
                // the older entries.
                for ((idx, notifCount) in pushList.withIndex()) {
                    val noOverLarge = currentPackage == "com.whatsapp" || currentPackage == "com.whatsapp.w4b" || currentPackage == "com.google.android.apps.messaging"
                    // The listed messaging packages and MessagingStyle templates use the sender
                    // icon; all others use the notification's large icon.
                    val imageIcon = if (noOverLarge || (template?.contains("MessagingStyle", true) == true) || currentPackage == "im.thebot.messenger") senderIcon else iconBitmap
                    val type = StringResolver.normalizeTime(receivedTime)
                    // Every page carries the full resultMap, and a null groupTitle is stored as
                    // the string "null", which is why the island check compares against "null".
                    val dnotify = NotificationData(statusBarNotification = sbn, appName = gname, title = processedTitle, text = notifCount.text, icon = icon, bigPicture = iconPic, largeIcon = imageIcon, time = postedTime, realWhenTime = type, pkgname = currentPackage, whenTime = formattedWhen, isMessageChatStyle = subNotifications.isNotEmpty(), msgTextArray = resultMap, lineCount = notifCount.lineCount, groupTitle = "$groupTitle", extraconversation_id = notiChatId)

                    val notificationPanel = NotificationPanel
                    // The panel is held open while the reply row that Reply opens shows on it,
                    // so a new post does not take the user away from a reply.
                    notificationPanel.isSticky = notificationPanel.isReplyRowShown()

                    notifications.add(idx, dnotify)

                    // The island flag is set only once per notification, for the first page that
                    // qualifies; this block is skipped for its later pages.
                    if ((NotchLayoutHolder.quickVisibility == View.VISIBLE) && (!notificationPanel.isSticky && !islandShown)) {
                        islandShown = true
                        val pager = NotchLayoutHolder.pagerView
                        // This idx is the pager's current item, looked up in the service's list as
                        // it stood before this page was published.
                        val idx = pager?.currentItem ?: 0
                        val refList = MyAccesibilityService.notificationList
                        val indexed = refList?.getOrNull(idx)
                        val first = notifications.getOrNull(0)
                        if (indexed != null && first != null) {
                            val hasExtended = indexed.isMessageChatStyle
                            val indexedText = if (!"${indexed.groupTitle}".equals("null", true)) indexed.groupTitle else indexed.title
                            val firstText = if (groupTitle != null) first.groupTitle else first.title
                            // True when the pager is on item 0, or when the item shown is a
                            // conversation entry whose title equals the new first entry's title.
                            // With the pager at 2 showing group "Team" and a new "Team" entry the
                            // result is true; with a non-conversation entry shown it is false.
                            startIsland.element = !(idx != 0 && (idx <= 0 || !hasExtended || indexedText != firstText))
                        } else startIsland.element = false
                    }

                    // The service list is replaced with a copy after every page.
                    MyAccesibilityService.updateNotificationList(notifications.toMutableList())
                }

                // Runs once on the main thread after all pages, with the filter result and the
                // island flag.
                withContext(Dispatchers.Main) { NotificationFilter.applyResult(shouldShow, startIsland) }
            } catch (_: Exception) {
            }
        }
    }

    suspend fun processOnDefault(hasNum: Boolean) {
        // Suspends until staleNotificationRemover finishes on the Default dispatcher, so it
        // completes before the new pages are inserted.
        withContext(Dispatchers.Default) { staleNotificationRemover(hasNum) }
    }

    fun removeMatching(conversationTitle: String, isGroupConversation: Boolean) {
        try {
            // Drops every stored entry that matches the conversation title, the current package
            // and the current action titles.
            notifications.removeAll { matchesNotification(isGroupConversation, conversationTitle, it) }
        } catch (_: Exception) {}
    }
}
