/*
 * Holds fixed word lists by category and exposes each category through several predicates and
 * getters, and many of these share one list. Every text predicate hands its text to the private
 * hasAny extension. hasAny walks the list in order and stops at the first word found inside the
 * text. The getters return the list objects themselves, typed as read-only List, so callers go
 * over the same lists the predicates test. Package checks follow a different rule, mixing
 * substring patterns with exact names.
 */
package app.recorder

/**
 * Keyword lists for reading call, timer, recorder and download notifications by their texts and
 * action labels, and the predicates built on them. Every match is a substring match that ignores
 * case, so "Answer video" counts as both an answer and a video label. A null text matches nothing.
 */
object CallKeywordMatcher {

    // Call buttons, in English and the most common phone languages.
    private val answerWords = listOf(
        "answer", "accept", "pick up",
        "contestar", "atender", "responder", "répondre", "annehmen", "rispondi", "ответить",
        "\u0909\u0924\u094d\u0924\u0930", "\u091c\u0935\u093e\u092c"
    )
    /**
     * Both isRejectCallPhrase and isDeclineLabel test this list, so the two always give the same
     * answer.
     */
    private val declineWords = listOf(
        "decline", "reject",
        "rechazar", "recusar", "refuser", "ablehnen", "rifiuta", "отклонить",
        "\u0905\u0938\u094d\u0935\u0940\u0915\u093e\u0930"
    )
    /**
     * These words are kept apart from declineWords and endCallWords. A label such as "End call"
     * passes isEndCallPhrase but not isHangUpText.
     */
    private val hangUpWords = listOf(
        "hang up", "hangup",
        "colgar", "desligar", "raccrocher", "auflegen", "riaggancia", "завершить"
    )
    /**
     * Because matching is by substring, "Leave call" also passes every predicate built on the call
     * words, through "call".
     */
    private val endCallWords = listOf("end call", "leave call")
    private val dismissWords = listOf("dismiss")
    private val ignoreWords = listOf("ignore")
    private val videoWords = listOf("video")
    private val receiveWords = listOf("receive")
    /**
     * Short words also match inside longer ones: "open" is found in "Reopen" and in "Opened".
     */
    private val openWords = listOf("open")
    private val joinWords = listOf("join")
    private val callbackWords = listOf("call back", "callback")
    /**
     * "mute" is also found in "Unmute", so this check cannot tell the two button states apart.
     */
    private val muteWords = listOf("mute")

    // Call texts.
    private val callWords = listOf("call", "llamada", "chamada", "appel", "anruf", "звонок", "\u0915\u0949\u0932")
    /**
     * "Missed call" passes both containsMissedKeyword and containsCallKeyword, so one text can
     * satisfy both checks.
     */
    private val missedWords = listOf("missed", "perdida", "manqué", "verpasst", "пропущен")
    private val incomingWords = listOf("incoming")
    private val voiceWords = listOf("voice", "audio")
    private val ringingWords = listOf("ringing")
    /**
     * isDialingText and isCallingKeyword share this list. "Calling…" as a caller's status line
     * matches too.
     */
    private val dialingWords = listOf("calling", "dialing")
    private val ongoingWords = listOf("ongoing", "on-going", "in progress")
    /**
     * These are whole phrases, unlike the single words above. Only the two getCallKeywords getters
     * return them, and no predicate here tests them.
     */
    private val callTexts = listOf("incoming call", "ongoing call", "voice call", "video call", "calling", "ringing")
    /**
     * This list is reached only through getMuteWords.
     */
    private val callStateWords = listOf("ongoing", "incoming", "calling", "ringing")

    // Dialer apps: a package counts when it contains a pattern or equals a name.
    private val dialerPatterns = listOf("dialer", "incallui", "telecom")
    /**
     * Names are compared whole, ignoring case, while patterns are matched inside the name. A
     * package such as "com.google.android.dialer.beta" still counts through the "dialer" pattern.
     */
    private val dialerNames = listOf(
        "com.android.phone", "com.google.android.dialer", "com.samsung.android.incallui",
        "mobi.drupe.app", "com.hb.dialer.free", "com.callapp.contacts"
    )

    // Timer, stopwatch and download action labels.
    private val timerTitles = listOf("timer", "stopwatch", "countdown", "count down")
    /**
     * The list holds the spelling with the apostrophe and the one without, so "Time's up" and
     * "Times up" both match. It is exposed as cachedWords and through getSecondaryLabels.
     */
    private val timerEndWords = listOf("time's up", "times up", "expired")
    private val pausedWords = listOf("paused", "stopped")
    /**
     * The labels are capitalised as on buttons, but no check here cares about case. "Start" is
     * also found in "Restart".
     */
    private val resumeLabels = listOf("Resume", "Retry", "Start")
    private val cancelLabels = listOf("Cancel")
    private val pauseLabels = listOf("Pause")
    /**
     * "Contents hidden" matches through its own entry, because "content hidden" is not a substring
     * of it.
     */
    private val sensitiveWords = listOf("sensitive", "content hidden", "contents hidden")

    // Recorders: screen recorders by channel, sound recorders by package, and a recorder's stop
    // button.
    private val screenRecordWords = listOf("record")
    /**
     * These are matched inside package names: a package ending in ".voicerecorder" passes through
     * "voicerecorder".
     */
    private val soundRecorderWords = listOf("soundrecorder", "voicerecorder", "audiorecorder", "voicenote", "callrecorder")
    /**
     * Two getters, getAudioRecorderPackages and voiceRecorderKeywords, return this same list.
     */
    private val voiceRecorderWords = listOf("recorder", "record", "voicenote")
    private val stopWords = listOf("stop")

    private const val APP_NAME = "Dynamic Island"

    /**
     * A null text returns false before any scan. Inside the lambda, contains runs on the receiver
     * text, which the null check has smart-cast to String.
     */
    private fun String?.hasAny(words: List<String>): Boolean =
        this != null && words.any { contains(it, ignoreCase = true) }

    // Action labels; each is callable as CallKeywordMatcher.isX(text) and, where imported, as
    // text.isX().
    fun isAnswerLabel(text: String?): Boolean = text.hasAny(answerWords)
    fun isRejectCallPhrase(text: String?): Boolean = text.hasAny(declineWords)
    fun isDeclineLabel(text: String?): Boolean = text.hasAny(declineWords)
    fun isDismissLabel(text: String?): Boolean = text.hasAny(dismissWords)
    fun isHangUpText(text: String?): Boolean = text.hasAny(hangUpWords)
    fun isEndCallPhrase(text: String?): Boolean = text.hasAny(endCallWords)
    fun isIgnoreText(text: String?): Boolean = text.hasAny(ignoreWords)
    fun isIgnoreLabel(text: String?): Boolean = text.hasAny(ignoreWords)
    fun isVideoText(text: String?): Boolean = text.hasAny(videoWords)
    fun isVideoLabel(text: String?): Boolean = text.hasAny(videoWords)
    fun containsReceiveKeyword(text: String?): Boolean = text.hasAny(receiveWords)
    fun isReceiveLabel(text: String?): Boolean = text.hasAny(receiveWords)
    fun containsOpenKeyword(text: String?): Boolean = text.hasAny(openWords)
    fun isOpenLabel(text: String?): Boolean = text.hasAny(openWords)
    fun isJoinMessage(text: String?): Boolean = text.hasAny(joinWords)
    fun isCallbackText(text: String?): Boolean = text.hasAny(callbackWords)
    fun isMuteKeyword(text: String?): Boolean = text.hasAny(muteWords)

    /**
     * Without the JvmName annotations, each extension would compile to the same
     * one-String-argument method as the function of the same name above, and the two would clash
     * on the JVM.
     */
    @JvmName("isAnswerLabelOf") fun String?.isAnswerLabel(): Boolean = isAnswerLabel(this)
    @JvmName("isRejectCallPhraseOf") fun String?.isRejectCallPhrase(): Boolean = isRejectCallPhrase(this)
    @JvmName("isDismissLabelOf") fun String?.isDismissLabel(): Boolean = isDismissLabel(this)
    @JvmName("isHangUpTextOf") fun String?.isHangUpText(): Boolean = isHangUpText(this)
    @JvmName("isEndCallPhraseOf") fun String?.isEndCallPhrase(): Boolean = isEndCallPhrase(this)
    @JvmName("isIgnoreTextOf") fun String?.isIgnoreText(): Boolean = isIgnoreText(this)
    @JvmName("isVideoTextOf") fun String?.isVideoText(): Boolean = isVideoText(this)
    @JvmName("containsReceiveKeywordOf") fun String?.containsReceiveKeyword(): Boolean = containsReceiveKeyword(this)
    @JvmName("containsOpenKeywordOf") fun String?.containsOpenKeyword(): Boolean = containsOpenKeyword(this)
    @JvmName("isJoinMessageOf") fun String?.isJoinMessage(): Boolean = isJoinMessage(this)
    /**
     * These two have no same-named counterpart. They delegate to isCallerText and
     * isCallContextText, so they test the incoming and call lists.
     */
    @JvmName("isGroupLabelOf") fun String?.isGroupLabel(): Boolean = isCallerText(this)
    @JvmName("isCallFromTextOf") fun String?.isCallFromText(): Boolean = isCallContextText(this)
    @JvmName("isTitleInFirstListOf") fun String?.isTitleInFirstList(): Boolean = isTitleInFirstList(this)

    // Call texts: "Incoming voice call" reads as media, audio and status text.
    fun isCallerText(text: String?): Boolean = text.hasAny(incomingWords)
    fun isCallContextText(text: String?): Boolean = text.hasAny(callWords)
    /**
     * isCallerText, isMediaCallText and matchesRecorderName all test incomingWords, so they always
     * agree.
     */
    fun isMediaCallText(text: String?): Boolean = text.hasAny(incomingWords)
    fun isAudioText(text: String?): Boolean = text.hasAny(voiceWords)
    fun isRingingText(text: String?): Boolean = text.hasAny(ringingWords)
    fun isDialingText(text: String?): Boolean = text.hasAny(dialingWords)
    /**
     * Five predicates test callWords: isCallContextText, isCallStatusText, isCallTitle, isCallText
     * and containsCallKeyword. "Recall" and "Callback" also pass, because "call" is a substring of
     * both.
     */
    fun isCallStatusText(text: String?): Boolean = text.hasAny(callWords)
    fun isCallingKeyword(text: String?): Boolean = text.hasAny(dialingWords)
    fun isCallTitle(text: String?): Boolean = text.hasAny(callWords)
    fun isCallText(text: String?): Boolean = text.hasAny(callWords)
    /**
     * Matches "In progress" and "On-going" as well as "ongoing".
     */
    fun isRecordingTitle(text: String?): Boolean = text.hasAny(ongoingWords)
    fun isMissedCallMessage(text: String?): Boolean = text.hasAny(missedWords)
    fun matchesRecorderName(text: String?): Boolean = text.hasAny(incomingWords)
    fun containsCallKeyword(text: String?): Boolean = text.hasAny(callWords)
    fun containsMissedKeyword(text: String?): Boolean = text.hasAny(missedWords)
    /**
     * These two delegate instead of naming a list, so they follow any change made to the call or
     * missed lists.
     */
    fun matchesKeyword(text: String?): Boolean = containsCallKeyword(text)
    fun matchesPattern(text: String?): Boolean = containsMissedKeyword(text)

    fun getCallKeywords(): List<String> = callTexts
    fun getCallKeywords2(): List<String> = callTexts
    fun getRecordingTitles(): List<String> = ongoingWords
    fun getMuteWords(): List<String> = callStateWords

    // Dialer packages.
    val dialerPackages: List<String> = dialerPatterns
    /**
     * The properties and the functions below hand out the same two list objects.
     */
    val handledCalls: List<String> = dialerNames
    fun dialerPackagePatterns(): List<String> = dialerPatterns
    fun dialerPackageNames(): List<String> = dialerNames

    /**
     * "com.android.server.telecom" passes on the "telecom" pattern. "com.android.phone" passes
     * only on its exact name, since it contains no pattern. Null gives false.
     */
    fun isCallPackage(packageName: String?): Boolean =
        packageName != null && (dialerPatterns.any { packageName.contains(it, ignoreCase = true) } ||
                dialerNames.any { it.equals(packageName, ignoreCase = true) })

    /**
     * This is the same test as isCallPackage, so the two always agree.
     */
    fun isThemedPackage(packageName: String?): Boolean = isCallPackage(packageName)

    // Timer and stopwatch notifications.
    fun isTitleInFirstList(text: String?): Boolean = text.hasAny(timerTitles)
    /**
     * Both this and isTitleInFirstList test timerTitles. "count down" needs the space, while
     * "countdown" covers the joined spelling.
     */
    fun matchesKnownTitle(text: String?): Boolean = text.hasAny(timerTitles)
    val cachedWords: List<String> = timerEndWords
    val videoKeywords: List<String> = pausedWords
    fun getSecondaryLabels(): List<String> = timerEndWords
    fun getPrimaryWords(): List<String> = resumeLabels

    // Download and upload actions: cancel while running, resume or retry when paused or failed,
    // pause while running.
    fun getPositiveLabels(): List<String> = cancelLabels
    /**
     * Returns the same list as getPrimaryWords.
     */
    fun getSecondaryWords2(): List<String> = resumeLabels
    fun getGroupVideoLabels(): List<String> = pauseLabels
    fun isSensitiveContent(text: String?): Boolean = text.hasAny(sensitiveWords)

    // Recorders.
    fun getRecorderKeywords(): List<String> = screenRecordWords
    fun getSoundRecorderKeywords(): List<String> = soundRecorderWords
    fun getAudioRecorderPackages(): List<String> = voiceRecorderWords
    fun voiceRecorderKeywords(): List<String> = voiceRecorderWords
    /**
     * "stop" is also found in "Stopwatch", so a stopwatch label passes this check as well.
     */
    fun containsKnownTerm(text: String?): Boolean = text.hasAny(stopWords)

    // The app's name, which is also its accessibility service's label.
    fun getServiceLabel(): String = APP_NAME
    fun getAppName(): String = APP_NAME
}
