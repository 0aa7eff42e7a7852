/*
 * Runs the Ask AI panel inside the notch overlay. Questions are typed, spoken or passed to open,
 * and go out through a web socket client. Streamed reply chunks are queued, revealed by a typing
 * loop, then rendered, stored in an in-memory question and answer history, and used to grow the
 * panel height. All state lives in this singleton and in views reached through NotchLayoutHolder,
 * and view work is routed through runOnMain so callbacks from other threads touch views on the
 * main thread. The busy flag gates every input action: showBusyState sets it, and the idle, stop
 * and error paths clear it.
 */
package com.zentenix.notchscreenviex.askAI

import com.zentenix.notchscreenview.askAI.MarkdownSegmenter
import com.zentenix.notchscreenview.askAI.AskAiResponseCallback
import com.zentenix.notchscreenview.askAI.SelectionChangeListener
import com.zentenix.notchscreenview.askAI.SpeechUiCallback
import com.zentenix.notchscreenview.askAI.TextInputWatcher
import com.zentenix.notchscreenview.askAI.TextLongPressListener
import com.zentenix.notchscreenview.askAI.autoHide
import com.zentenix.notchscreenview.askAI.expandAnimation
import com.zentenix.notchscreenview.askAI.typewriter
import app.notch2.TextSelectionPopup
import app.notch2.PanelVisibilityController
import app.notch2.NotchManager
import app.notch2.NotchLayout
import app.notch2.AlarmSync
import app.notch2.IslandPrefs
import app.notch2.NotchLayoutHolder
import app.notch2.registerOverlayTask

import app.recorder.StringResolver
import app.recorder.AnimationTracker

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast


import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.activity.OuterDialogTransparentActivity
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.intuit.sdp.R as SdpR

import app.view.ViewAnimations
import app.view.ViewAnimations.bounce
import app.view.ViewAnimations.hide
import app.view.ViewAnimations.makeInvisible
import app.view.ViewAnimations.scaleIn
import app.view.ViewAnimations.scaleOut
import app.view.ViewAnimations.show
import app.view.ViewAnimations.startPulse
import app.view.ViewAnimations.stopPulse
import app.view.NetworkMonitor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean


/**
 * As an object, its history, client, scope and buffers outlive one opening of the panel;
 * resetSession is the path that empties history and resets heights.
 */
object AskAiManager {

    /**
     * Pixel height given to the root layout. It starts from the scaled initial dimension in
     * loadInitialHeight and only grows in updateNotchHeight, up to the screen cap.
     */
    private var panelHeight: Int = 0

    /**
     * Baseline sum of content view heights. updateNotchHeight adds only the growth past this
     * baseline to panelHeight, so it is reset to zero whenever panelHeight is reset.
     */
    private var contentHeight: Int = 0

    /**
     * Percentage of screen height the panel may reach; at 50 on a 2400 px tall display the cap is
     * 1200 px.
     */
    private var maxHeightPercent: Int = 50

    // Question kept aside while the recognizer shows its own status text
    internal var lastAnswer: String? = null

    /**
     * Coroutine running the typewriter; cancelled by cancelRequest and before a new loop is
     * launched.
     */
    private var typingJob: Job? = null

    /**
     * Wall-clock time of the last throttled height update; zero lets the first update through at
     * once.
     */
    private var lastUpdateTime: Long = 0L

    /**
     * Pending auto-hide job for the no-internet banner, replaced by startDelayJob and cancelled by
     * stopDelayJob.
     */
    private var delayJob: Job? = null

    /**
     * Created once in initClient; later calls keep the first instance.
     */
    private var chatClient: AiWebSocketClient? = null

    /**
     * Created lazily by obtainScope on the main dispatcher with a SupervisorJob, so one failing
     * child does not cancel the others.
     */
    private var scope: CoroutineScope? = null

    /**
     * Kept so setupTextWatcher can detach the previous watcher before adding a new one; otherwise
     * repeated setup would fire duplicate callbacks.
     */
    private var inputWatcher: TextWatcher? = null

    internal var lastTime = 0L

    /**
     * Selection popup attached once in initialize and reused by showPopup.
     */
    private var aiOverlay: TextSelectionPopup? = null

    // Streamed reply chunks not yet moved to the pending text
    internal val speechQueue = ConcurrentLinkedQueue<String>()

    /**
     * Full reply text received so far. Rendering, history saving and copy-button visibility read
     * it, and each clear locks on the builder itself.
     */
    internal val answerText = StringBuilder()

    /**
     * Characters drained from speechQueue that are waiting to be revealed on screen.
     */
    internal val pendingText = StringBuilder()

    /**
     * Ensures only one typing loop runs; startTypingLoop claims it with getAndSet, and
     * cancelRequest and finishStream release it.
     */
    private val typingActive = AtomicBoolean(false)

    // Set once the server has finished sending the reply
    internal val replyPending = AtomicBoolean(false)

    /**
     * True from showBusyState until an idle, stop or error path clears it; while set, sending,
     * editing, input touches and mic pulsing are ignored.
     */
    internal val isBusy = AtomicBoolean(false)

    /**
     * True while the no-internet banner is shown or fading out. It keeps showNoInternet from
     * restarting the fade-in and lets hideNoInternet skip work when nothing is shown.
     */
    private val animating = AtomicBoolean(false)

    /**
     * Finished question and answer pairs in send order. The list is guarded by synchronizing on
     * itself, and its rows are rebuilt by replayHistory.
     */
    private val history: MutableList<QAItem> = ArrayList()

    /**
     * Trimmed text of the last question sent; saveHistory prefers it over the question view text.
     */
    private var lastQuery: String = ""

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * True while the intro or reset state is showing. updateSendState leaves the mic hidden in
     * that state when the input empties.
     */
    private var idle = true

    /**
     * Missing views count as zero. Unlike the baseline in sendRequest, this sum includes the
     * question view rather than the history container.
     */
    fun captureContentHeight() {
        val answerHeight = NotchLayoutHolder.answerTextView?.height ?: 0
        val questionHeight = NotchLayoutHolder.questionTextView?.height ?: 0
        contentHeight = answerHeight + questionHeight + (NotchLayoutHolder.copyButton?.height ?: 0)
    }

    /**
     * Posting defers the scroll until after pending layout, so newly set text is measured. The
     * target stops 100sdp short of the child's bottom, e.g. child bottom 3000 px and offset 300 px
     * scrolls to 2700. Failures are swallowed.
     */
    fun ScrollView.scrollToBottom() {
        val scrollView = this
        post {
            val child = scrollView.getChildAt(0) ?: return@post
            val context = MyAccesibilityService.appContext()
            val resources = context?.resources
            val offset = resources?.getDimensionPixelSize(SdpR.dimen._100sdp) ?: 0
            try {
                scrollView.smoothScrollTo(0, child.bottom - offset)
            } catch (e: Exception) {
            }
        }
    }

    fun stopDelayJob() {
        delayJob?.cancel()
        delayJob = null
    }

    /**
     * Allows at most one height update per 300 ms; calls at 0, 100 and 350 ms update at 0 and 350
     * only.
     */
    internal fun updateHeightThrottled(context: Context) {
        val now = System.currentTimeMillis()
        if (now - lastUpdateTime >= 300L) {
            updateNotchHeight(context)
            lastUpdateTime = now
        }
    }

    /**
     * Heights are loaded first so a baseline exists before any growth. The client and recognizer
     * are created before the listeners that use them. History rows are cleared before replay so
     * they are not duplicated, and the popup is attached only on the first call.
     */
    fun initialize(context: Context) {
        loadInitialHeight()
        captureContentHeight()
        initClient(context)
        initSpeech(context)
        setupClickListeners(context)
        setupTextWatcher()
        setupInputListeners(context)
        setupNoInternetListener(context)
        clearHistoryViews()
        replayHistory(context)
        observeNetwork(context)
        if (aiOverlay == null) {
            aiOverlay = TextSelectionPopup().attach(context)
        }
    }

    /**
     * Ignored while busy; when offline, isNetworkReady shows the banner and nothing is sent. An
     * input that trims to empty is dropped. The earlier stream is cancelled before the busy state
     * so its chunks stop arriving.
     */
    fun sendRequest(query: String, context: Context) {
        if (!isBusy.get() && isNetworkReady(context)) {
            val sanitized = query.trim()
            if (sanitized.isEmpty()) return

            lastQuery = sanitized
            cancelRequest()
            showBusyState()
            NotchLayoutHolder.sendPulseImage?.let { it.bounce() }

            // Buffers, queue and completion flag are reset so chunks from this reply cannot mix
            // with the last one.
            synchronized(answerText) { answerText.clear() }
            synchronized(pendingText) { pendingText.clear() }
            speechQueue.clear()
            replyPending.set(false)
            lastUpdateTime = 0L
            // New baseline: answer, copy and history heights as they stand, so only growth from
            // this reply enlarges the panel.
            contentHeight = (NotchLayoutHolder.answerTextView?.height ?: 0) +
                    (NotchLayoutHolder.copyButton?.height ?: 0) +
                    (NotchLayoutHolder.historyContainer?.height ?: 0)
            setAnswer("")

            chatClient?.ask(sanitized)
        }
    }

    /**
     * Besides returning the result, a failed check shows the no-internet banner with auto-hide.
     */
    fun isNetworkReady(context: Context): Boolean {
        if (!NetworkMonitor.isConnected(context)) {
            showNoInternet()
            return false
        }
        return true
    }

    /**
     * Replies for the client are delivered to an AskAiResponseCallback built with the same
     * context.
     */
    fun initClient(context: Context) {
        if (chatClient != null) return
        chatClient = AiWebSocketClient(context, AskAiResponseCallback(context))
    }

    /**
     * Runs on the main thread and keeps the newest text in view.
     */
    fun setAnswer(text: String) {
        runOnMain {
            NotchLayoutHolder.answerTextView?.text = text
            NotchLayoutHolder.chatScrollView?.scrollToBottom()
        }
    }

    fun EditText.clearText() {
        setText("")
    }

    fun initSpeech(context: Context) {
        SpeechRecognizerManager.init(context, SpeechUiCallback(context))
    }

    /**
     * The list is emptied under its lock; the rows are removed later on the main thread.
     */
    fun clearHistory() {
        synchronized(history) {
            history.clear()
        }
        clearHistoryViews()
    }

    /**
     * Empty text never counts as fully selected. For "hello", selection 0..5 returns true and 0..4
     * returns false.
     */
    fun isAllSelected(text: EditText): Boolean {
        val length = text.text?.length ?: 0
        if (length == 0) return false
        val selectionStart = text.selectionStart
        val selectionEnd = text.selectionEnd
        return selectionStart == 0 && selectionEnd == length
    }

    /**
     * A null value becomes empty text, and the cursor is placed at the end.
     */
    fun EditText.setInputText(s: String?) {
        setText(s ?: "")
        setSelection(text?.length ?: 0)
    }

    fun clearHistoryViews() {
        runOnMain {
            NotchLayoutHolder.historyContainer?.removeAllViews()
        }
    }

    /**
     * Order matters. The formatted answer is rendered and the history row is saved while
     * answerText still holds the reply. The answer views are cleared and the panel resized to
     * include the new row. Only then are flags and buffers reset. Because this already runs on the
     * main thread, the nested runOnMain calls execute in place and in this order.
     */
    internal fun finishStream(context: Context) {
        runOnMain {
            renderFormattedAnswer(context)
            saveHistory(context)
            clearAnswerViews()
            updateNotchHeight(context)
            // Reset after the height update. sendRequest sets the baseline for the next reply.
            contentHeight = 0
            NotchLayoutHolder.askInputText?.clearText()
            ViewAnimations.stopRotate()
            showIdleState()
            typingActive.set(false)
            replyPending.set(false)
            synchronized(answerText) { answerText.clear() }
            synchronized(pendingText) { pendingText.clear() }
        }
    }

    /**
     * Reassigning the layout params requests a relayout; a null view or null params leaves the
     * view untouched.
     */
    fun setViewHeight(view: View?, height: Int) {
        if (view != null) {
            val layoutParams = view.layoutParams
            if (layoutParams != null) {
                layoutParams.height = height
                view.layoutParams = layoutParams
            }
        }
    }

    /**
     * Requests the soft keyboard with SHOW_IMPLICIT; a missing service or any exception is
     * ignored.
     */
    fun showKeyboard(text: EditText, context: Context) {
        try {
            val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            manager?.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT)
        } catch (e: Exception) {
        }
    }

    /**
     * Every handler logs an analytics event and then acts. Calling this again replaces the click
     * listeners rather than stacking them.
     */
    fun setupClickListeners(context: Context) {
        NotchLayoutHolder.clearButton?.setOnClickListener { v -> onClearInputClick(context, v) }
        NotchLayoutHolder.sendButton?.setOnClickListener { v -> onSendClick(context, v) }
        NotchLayoutHolder.scrollToBottomButton?.setOnClickListener { v -> onScrollToBottomClick(context, v) }
        AnimationTracker.attachPressFeedback(NotchLayoutHolder.copyButton)
        NotchLayoutHolder.copyButton?.setOnClickListener { v -> onCopyClick(context, v) }
        NotchLayoutHolder.editQuestionButton?.setOnClickListener { v -> onEditClick(context, v) }
        NotchLayoutHolder.micButton?.setOnClickListener { v -> onMicClick(context, v) }
        NotchLayoutHolder.chatScrollView?.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            onChatScrolled(v, scrollX, scrollY, oldScrollX, oldScrollY)
        }
        NotchLayoutHolder.askInputText?.setOnLongPressListener(TextLongPressListener(context))
        NotchLayoutHolder.askInputText?.setOnSelectionChangeListener(SelectionChangeListener(context))
    }

    private fun onClearInputClick(context: Context, view: View) {
        MyAppIsland.logEvent(context, "Notch_ai", "CloseEditText")
        NotchLayoutHolder.askInputText?.clearText()
    }

    private fun onSendClick(context: Context, view: View) {
        MyAppIsland.logEvent(context, "Notch_ai", "SendQuery")
        sendFromInput(context)
    }

    private fun onScrollToBottomClick(context: Context, view: View) {
        MyAppIsland.logEvent(context, "Notch_ai", "ScrollToBottom")
        NotchLayoutHolder.chatScrollView?.scrollToBottom()
    }

    private fun onCopyClick(context: Context, view: View) {
        MyAppIsland.logEvent(context, "Notch_ai", "CopyText")
        copyAnswer(context)
    }

    /**
     * Copies the displayed question back into the input for editing, but not while busy or
     * listening. performClick runs onInputClick, which focuses the field.
     */
    private fun onEditClick(context: Context, view: View) {
        MyAppIsland.logEvent(context, "Notch_ai", "Edit")
        if (!isBusy.get() && !SpeechRecognizerManager.isListening()) {
            NotchLayoutHolder.askInputText?.performClick()
            NotchLayoutHolder.askInputText?.setInputText(NotchLayoutHolder.questionTextView?.text?.toString())
        }
    }

    /**
     * While busy the mic shows a pause icon, and tapping it stops the reply instead of listening.
     */
    private fun onMicClick(context: Context, view: View) {
        MyAppIsland.logEvent(context, "Notch_ai", "Mic")
        if (isBusy.get()) {
            stopReply(context)
            return
        }
        // Without the microphone permission the transparent screen asks for it first.
        if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            context.startActivity(Intent(context, OuterDialogTransparentActivity::class.java)
                .putExtra("action_type", OuterDialogTransparentActivity.getMicPermissionAction())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            return
        }
        if (isNetworkReady(context)) {
            SpeechRecognizerManager.startListening(context)
        }
    }

    // Shows the scroll-to-bottom button while the chat is scrolled away from its end
    private fun onChatScrolled(view: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // Shows the button when more than 100 px remain below the view. With a 2000 px child in a
        // 600 px view, the threshold is 1300: scrollY 1300 shows it and 1350 hides it. Without a
        // child the threshold is -100, so the button stays hidden.
        var threshold = 0
        val scrollView = NotchLayoutHolder.chatScrollView
        if (scrollView != null) {
            val child = scrollView.getChildAt(0)
            if (child != null) {
                threshold = child.height - view.height
            }
        }
        threshold -= 100
        if (scrollY <= threshold) {
            NotchLayoutHolder.scrollToBottomButton?.let { it.show() }
        } else {
            NotchLayoutHolder.scrollToBottomButton?.let { it.hide() }
        }
    }

    /**
     * Window focus is enabled before the input requests focus 200 ms later, and the keyboard
     * follows after another 200 ms.
     */
    fun focusInput(context: Context) {
        if (isBusy.get()) return
        IslandPrefs.enableWindowFocus()
        mainHandler.postDelayed({ requestInputFocus(context) }, 200L)
    }

    private fun requestInputFocus(context: Context) {
        val input = NotchLayoutHolder.askInputText ?: return
        input.isFocusable = true
        input.isFocusableInTouchMode = true
        input.requestFocus()
        mainHandler.postDelayed({ showKeyboard(input, context) }, 200L)
    }

    /**
     * The toast appears only after the clip is set; any failure is swallowed, and no toast is
     * shown.
     */
    fun copyToClipboard(context: Context, text: String) {
        try {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText("AI Response", text))
                Toast.makeText(
                    context,
                    StringResolver.resolve(context, R.string.copied_to_clip),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Clears existing rows first, so repeated calls rebuild rather than duplicate the list.
     */
    fun replayHistory(context: Context) {
        clearHistoryViews()
        synchronized(history) {
            for (item in history) {
                addHistoryItem(context, item)
            }
        }
    }

    /**
     * Copies the markdown-stripped form of the visible answer; empty or missing text copies
     * nothing.
     */
    fun copyAnswer(context: Context) {
        val text = NotchLayoutHolder.answerTextView?.text?.toString()
        if (text != null && text.length != 0) {
            copyToClipboard(context, MarkdownSegmenter.toPlainText(text))
        }
    }

    /**
     * One callback hides the banner and the other handles a lost connection.
     */
    fun observeNetwork(context: Context) {
        NetworkMonitor.registerCallbacks(context, { hideNoInternet() }, { onNetworkLost() })
    }

    /**
     * A lost connection matters only mid-request: the banner is shown and the busy state ended,
     * which also cancels the request.
     */
    private fun onNetworkLost() {
        if (isBusy.get()) {
            showNoInternet()
            stopBusyState()
        }
    }

    /**
     * Moves every queued chunk into pendingText in arrival order; poll returns null once the queue
     * is empty.
     */
    internal fun drainChunkQueue() {
        var chunk = speechQueue.poll()
        while (chunk != null) {
            pendingText.append(chunk)
            chunk = speechQueue.poll()
        }
    }

    /**
     * If the banner is already shown or fading, the call does nothing and does not restart the
     * timer. Otherwise the banner fades in over 300 ms, and with autoHide the delay job is
     * started.
     */
    fun showNoInternet(autoHide: Boolean = true) {
        runOnMain {
            if (animating.getAndSet(true)) return@runOnMain
            NotchLayoutHolder.noInternetLayout?.let {
                it.alpha = 0f
                it.show()
                it.animate().alpha(1f).setDuration(300L).start()
            }
            if (autoHide) {
                startDelayJob()
            }
        }
    }

    /**
     * An answer containing a code fence is rendered into the formatted layout. The plain view is
     * made invisible, and the copy button is bound to this snapshot of the answer. Any other
     * answer uses the plain view. An empty answer leaves the views unchanged.
     */
    fun renderFormattedAnswer(context: Context) {
        runOnMain {
            val answer = answerText.toString()
            if (answer.isEmpty()) return@runOnMain
            if (MarkdownSegmenter.containsCodeFence(answer)) {
                NotchLayoutHolder.answerTextView?.let { it.makeInvisible() }
                NotchLayoutHolder.formattedAnswerLayout?.let { it.show() }
                NotchLayoutHolder.formattedAnswerContent?.let {
                    it.removeAllViews()
                    AnswerRenderer.render(context, it, answer)
                }
                NotchLayoutHolder.copyFormattedAnswerButton?.setOnClickListener { v ->
                    onCopyFormattedAnswer(context, answer, v)
                }
            } else {
                NotchLayoutHolder.answerTextView?.let { it.show() }
                NotchLayoutHolder.formattedAnswerLayout?.let { it.hide() }
            }
        }
    }

    private fun onCopyFormattedAnswer(context: Context, answer: String, view: View) {
        MyAppIsland.logEvent(context, "Notch_ai", "CopyCurrentAnswer")
        copyToClipboard(context, MarkdownSegmenter.toPlainText(answer))
    }

    /**
     * Puts the panel back to its first state: flags cleared, request cancelled, banner hidden,
     * history and model context reset, heights rebased to the initial value. With releaseSpeech
     * the recognizer is destroyed. Without it, the static texts are reloaded from resources
     * instead. The chat content is hidden 200 ms later.
     */
    fun resetSession(releaseSpeech: Boolean = true) {
        isBusy.set(false)
        loadInitialHeight()
        replyPending.set(true)
        cancelRequest()
        hideNoInternet()
        animating.set(false)
        // Zeroed along with panelHeight so the next growth is measured from an empty panel.
        contentHeight = 0
        clearHistory()
        chatClient?.resetModel()
        if (releaseSpeech) {
            SpeechRecognizerManager.destroy()
        }
        if (!releaseSpeech) {
            val context = MyAccesibilityService.appContext()
            if (context != null) {
                NotchLayoutHolder.offlineTextView?.text = StringResolver.resolve(context, R.string.offline_text)
                NotchLayoutHolder.welcomeTextView?.text = StringResolver.resolve(context, R.string.welcome_to_ai_mode)
                NotchLayoutHolder.tapToSpeakTextView?.text = StringResolver.resolve(context, R.string.tap_to_speak)
                NotchLayoutHolder.copyButton?.text = StringResolver.resolve(context, R.string.copy)
                NotchLayoutHolder.askInputText?.hint = StringResolver.resolve(context, R.string.ask_anything)
            }
        }
        idle = true
        NotchLayoutHolder.micButton?.let {
            it.setImageResource(R.drawable.ic_microphone)
            it.clearColorFilter()
            it.stopPulse()
        }
        NotchLayoutHolder.askInputText?.let {
            it.isEnabled = true
            it.isFocusable = true
            it.isFocusableInTouchMode = true
        }
        ViewAnimations.stopRotate()
        NotchLayoutHolder.answerTextView?.text = ""
        NotchLayoutHolder.answerTextView?.let { it.show() }
        NotchLayoutHolder.formattedAnswerLayout?.let { it.hide() }
        NotchLayoutHolder.formattedAnswerContent?.removeAllViews()
        NotchLayoutHolder.copyButton?.let { it.hide() }
        NotchLayoutHolder.noInternetLayout?.let { it.hide() }
        NotchLayoutHolder.aiIconImage?.let { it.makeInvisible() }
        NotchLayoutHolder.scrollToBottomButton?.let { it.hide() }
        NotchLayoutHolder.micButton?.let { it.makeInvisible() }
        NotchLayoutHolder.questionTextView?.text = ""
        lastAnswer = null
        NotchLayoutHolder.askInputText?.clearText()
        mainHandler.postDelayed({ hideChatContent() }, 200L)
    }

    /**
     * The intro is rewound to its start so playIntroAnimation plays it from the beginning.
     */
    private fun hideChatContent() {
        NotchLayoutHolder.chatContentLayout?.let { it.hide() }
        NotchLayoutHolder.inputBarLayout?.let { it.makeInvisible() }
        NotchLayoutHolder.askInputText?.let { it.hide() }
        val intro = NotchLayoutHolder.introAnimationView
        if (intro != null) {
            NotchLayoutHolder.introAnimationView?.cancelAnimation()
            intro.show()
            intro.setProgress(0f)
        }
    }

    /**
     * Skips the intro and shows the chat and input at once; performClick focuses the input, and
     * the question is filled in 300 ms later.
     */
    fun openWithText(text: String) {
        idle = false
        NotchLayoutHolder.introAnimationView?.let { it.hide() }
        NotchLayoutHolder.aiIconImage?.let { it.show() }
        NotchLayoutHolder.chatContentLayout?.let {
            it.alpha = 1f
            it.translationY = 0f
            it.show()
        }
        NotchLayoutHolder.inputBarLayout?.let { it.scaleIn() }
        NotchLayoutHolder.askInputText?.let { it.show() }
        NotchLayoutHolder.micButton?.let { it.show() }
        NotchLayoutHolder.askInputText?.performClick()
        mainHandler.postDelayed({ showQuestionInput(text) }, 300L)
    }

    /**
     * The text is only placed in the input, not sent; exceptions from missing views are swallowed.
     */
    private fun showQuestionInput(text: String) {
        try {
            NotchLayoutHolder.editQuestionButton?.let { it.hide() }
            NotchLayoutHolder.emptyStateLayout?.let { it.show() }
            NotchLayoutHolder.conversationLayout?.let { it.show() }
            NotchLayoutHolder.askInputText?.setInputText(text)
        } catch (e: Exception) {
        }
    }

    fun currentPanelHeight(): Int = panelHeight

    /**
     * The main dispatcher lets the launched typing, animation and auto-hide jobs touch views
     * directly.
     */
    fun obtainScope(): CoroutineScope {
        var current = scope
        if (current == null) {
            current = CoroutineScope(SupervisorJob() + Dispatchers.Main)
            scope = current
        }
        return current
    }

    /**
     * Restores the plain answer view and empties the formatted layout.
     */
    fun clearAnswerViews() {
        runOnMain {
            NotchLayoutHolder.answerTextView?.text = ""
            NotchLayoutHolder.answerTextView?.let { it.show() }
            NotchLayoutHolder.formattedAnswerLayout?.let { it.hide() }
            NotchLayoutHolder.formattedAnswerContent?.removeAllViews()
        }
    }

    fun setupInputListeners(context: Context) {
        NotchLayoutHolder.askInputText?.setOnClickListener { v -> onInputClick(context, v) }
        NotchLayoutHolder.inputBarLayout?.setOnLongClickListener { v -> onInputBarLongClick(context, v) }
        NotchLayoutHolder.askInputText?.setOnTouchListener { v, event -> onInputTouch(context, v, event) }
    }

    private fun onInputClick(context: Context, view: View) {
        MyAppIsland.logEvent(context, "Notch_ai", "InputBox")
        if (!isBusy.get()) {
            focusInput(context)
        }
    }

    /**
     * Returning true consumes the long click so the default handling does not also run.
     */
    private fun onInputBarLongClick(context: Context, view: View): Boolean {
        NotchLayoutHolder.askInputText?.let { showSelectionPopup(context, it) }
        return true
    }

    /**
     * While busy the touch is consumed so the input cannot be edited. Otherwise the field is made
     * focusable and the keyboard requested, and returning false lets the EditText handle the touch
     * normally.
     */
    private fun onInputTouch(context: Context, view: View, event: MotionEvent): Boolean {
        if (isBusy.get()) return true
        NotchLayoutHolder.askInputText?.let {
            it.isFocusable = true
            it.isFocusableInTouchMode = true
            it.requestFocus()
        }
        IslandPrefs.enableWindowFocus()
        NotchLayoutHolder.askInputText?.let { showKeyboard(it, context) }
        return false
    }

    // Reveals the streamed reply two characters at a time until the server marks it complete
    fun startTypingLoop(context: Context) {
        // A second caller returns here while a loop is running, so chunks are never revealed by
        // two loops at once.
        if (typingActive.getAndSet(true)) return
        typingJob?.cancel()
        typingJob = obtainScope().launch {
            // Each pass moves at most two characters, and the loop ends only once the reply is
            // complete and every character has been shown.
            typewriter(this, context)
        }
    }

    /**
     * Classifies the failure by its message. "Failed to connect to host" contains "connect" and
     * shows the banner. "Invalid key" while online shows "Error: Invalid key". A null error while
     * online shows the generic message. Any failure while offline shows the banner. The copy
     * button is shown only if part of an answer arrived.
     */
    internal fun handleError(error: Throwable?, context: Context) {
        runOnMain {
            cancelRequest()
            ViewAnimations.stopRotate()

            val message = error?.message
            val isNetworkError = message != null &&
                    listOf("network", "connect", "timeout", "unreachable", "socket")
                        .any { message.contains(it, ignoreCase = true) }

            if (isNetworkError) {
                showNoInternet(true)
            } else if (NetworkMonitor.isConnected(context)) {
                setAnswer("Error: " + (error?.message ?: "Something went wrong. Please try again."))
            } else {
                showNoInternet(true)
            }

            showIdleState()
            if (answerText.length > 0) {
                NotchLayoutHolder.copyButton?.let { it.show() }
            } else {
                NotchLayoutHolder.copyButton?.let { it.hide() }
            }
            isBusy.set(false)
        }
    }

    /**
     * Stops the stream, typing loop and queued text but leaves answerText intact, so a partial
     * answer can still be copied or saved.
     */
    fun cancelRequest() {
        chatClient?.cancel()
        typingJob?.cancel()
        typingJob = null
        typingActive.set(false)
        replyPending.set(false)
        speechQueue.clear()
        synchronized(pendingText) { pendingText.clear() }
    }

    /**
     * Inflates one row per item with its question, rendered answer and three buttons; both copy
     * buttons copy the markdown-stripped answer. The list then scrolls to show the new row.
     */
    fun addHistoryItem(context: Context, item: QAItem) {
        runOnMain {
            val container = NotchLayoutHolder.historyContainer ?: return@runOnMain
            val itemView = LayoutInflater.from(context).inflate(R.layout.ai_q_and_a_layout, container, false)
            itemView.findViewById<TextView>(R.id.tvPastAskedQuestion)?.text = item.question
            itemView.findViewById<LinearLayout>(R.id.llAnswerContentContainer)?.let {
                AnswerRenderer.render(context, it, item.answer)
            }
            val editButton = itemView.findViewById<ImageView>(R.id.ivPastEditQuestion)
            AnimationTracker.attachPressFeedback(editButton)
            editButton?.setOnClickListener { v -> onHistoryEditClick(context, item, v) }
            val copyFullButton = itemView.findViewById<ImageView>(R.id.ivCopyFullAnswer)
            AnimationTracker.attachPressFeedback(copyFullButton)
            copyFullButton?.setOnClickListener { v -> onHistoryCopyFullClick(context, item, v) }
            val copyButton = itemView.findViewById<TextView>(R.id.btnPastCopyResponse)
            AnimationTracker.attachPressFeedback(copyButton)
            copyButton?.text = StringResolver.resolve(context, R.string.copy)
            copyButton?.setOnClickListener { v -> onHistoryCopyClick(context, item, v) }
            container.addView(itemView)
            NotchLayoutHolder.chatScrollView?.scrollToBottom()
        }
    }

    private fun onHistoryEditClick(context: Context, item: QAItem, view: View) {
        MyAppIsland.logEvent(context, "Notch_ai", "ListEditButton")
        if (!isBusy.get()) {
            NotchLayoutHolder.askInputText?.performClick()
            NotchLayoutHolder.askInputText?.setInputText(item.question)
        }
    }

    private fun onHistoryCopyFullClick(context: Context, item: QAItem, view: View) {
        MyAppIsland.logEvent(context, "Notch_ai", "ListCopyFull")
        copyToClipboard(context, MarkdownSegmenter.toPlainText(item.answer))
    }

    private fun onHistoryCopyClick(context: Context, item: QAItem, view: View) {
        MyAppIsland.logEvent(context, "Notch_ai", "ListCopyButton")
        copyToClipboard(context, MarkdownSegmenter.toPlainText(item.answer))
    }

    /**
     * Without an app context, panelHeight keeps its value. A failed dimension lookup leaves the
     * height at zero before scaling.
     */
    fun loadInitialHeight() {
        val context = MyAccesibilityService.appContext() ?: return
        val resources = context.resources
        val resId = R.dimen.ask_ai_init_height
        var height = 0
        if (resId != 0) {
            try {
                height = resources.getDimensionPixelSize(resId)
            } catch (e: Exception) {
            }
        }
        panelHeight = NotchManager.scaleIntForFold(height)
    }

    /**
     * Shows the whole answer received so far and keeps the end in view.
     */
    internal fun refreshAnswerText() {
        runOnMain {
            NotchLayoutHolder.answerTextView?.text = answerText.toString()
            NotchLayoutHolder.chatScrollView?.scrollToBottom()
        }
    }

    /**
     * Null or empty chunks are ignored. The typing loop starts once four chunks are waiting: the
     * first three only queue, and the fourth starts the loop, after which later chunks just queue.
     */
    internal fun enqueueSpeech(text: String?, context: Context) {
        if (text != null) {
            if (text.isEmpty()) return
            speechQueue.offer(text)
            if (!typingActive.get() && speechQueue.size >= 4) {
                startTypingLoop(context)
            }
        }
    }

    fun animatePanelHeight(context: Context) {
        obtainScope().launch {
            expandAnimation(context)
        }
    }

    /**
     * Returns to idle but keeps the partial answer, showing the copy button when there is one.
     */
    fun stopBusyState() {
        runOnMain {
            cancelRequest()
            ViewAnimations.stopRotate()
            showIdleState()
            if (answerText.length > 0) {
                NotchLayoutHolder.copyButton?.let { it.show() }
            }
            isBusy.set(false)
        }
    }

    /**
     * A non-blank saved question is put back into the question view. Otherwise the empty state or
     * the conversation is shown, depending on whether the history has entries. Passing false keeps
     * the saved text for a later call.
     */
    internal fun restoreQuestion(clearSaved: Boolean = true) {
        try {
            val saved = lastAnswer
            if (saved != null && !saved.isBlank()) {
                NotchLayoutHolder.questionTextView?.text = saved
            } else {
                synchronized(history) {
                    if (history.isEmpty()) {
                        NotchLayoutHolder.emptyStateLayout?.let { it.show() }
                        NotchLayoutHolder.conversationLayout?.let { it.hide() }
                    } else {
                        NotchLayoutHolder.emptyStateLayout?.let { it.hide() }
                        NotchLayoutHolder.conversationLayout?.let { it.show() }
                    }
                }
            }
            if (clearSaved) {
                lastAnswer = null
            }
        } catch (e: Exception) {
        }
    }

    fun setupNoInternetListener(context: Context) {
        NotchLayoutHolder.noInternetLayout?.setOnClickListener { v -> onNoInternetClick(context, v) }
    }

    /**
     * A tap hides the banner only once the network is back.
     */
    private fun onNoInternetClick(context: Context, view: View) {
        MyAppIsland.logEvent(context, "Notch_ai", "NoInternet")
        if (NetworkMonitor.isConnected(context)) {
            hideNoInternet()
        }
    }

    /**
     * While busy the buttons belong to the busy layout, so this does nothing. Typed input swaps
     * the mic for send and clear. Empty input brings the mic back only after the intro (idle
     * false).
     */
    internal fun updateSendState(hasInput: Boolean) {
        if (isBusy.get()) return
        if (hasInput) {
            NotchLayoutHolder.clearButton?.let { it.show() }
            NotchLayoutHolder.micButton?.let { it.makeInvisible() }
            NotchLayoutHolder.sendButton?.let { it.show() }
        } else {
            NotchLayoutHolder.clearButton?.let { it.hide() }
            if (!idle) {
                NotchLayoutHolder.micButton?.let { it.show() }
            }
            NotchLayoutHolder.sendButton?.let { it.makeInvisible() }
        }
    }

    /**
     * Ignored while busy because the mic then shows the pause icon.
     */
    internal fun updateMicPulse(listening: Boolean) {
        if (isBusy.get()) return
        runOnMain {
            NotchLayoutHolder.micButton?.let {
                if (listening) {
                    it.startPulse()
                } else {
                    it.stopPulse()
                }
            }
        }
    }

    /**
     * The partial answer is saved before the request is cancelled. replyPending is left true
     * afterwards.
     */
    fun stopReply(context: Context) {
        saveHistory(context)
        SpeechRecognizerManager.stopListening()
        cancelRequest()
        showIdleState()
        ViewAnimations.stopRotate()
        if (answerText.length > 0) {
            NotchLayoutHolder.copyButton?.let { it.show() }
        }
        isBusy.set(false)
        replyPending.set(true)
    }

    /**
     * On the main thread the action runs inline, so nested calls keep their order. From other
     * threads it is posted. Exceptions are swallowed either way.
     */
    internal fun runOnMain(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                action()
            } catch (e: Exception) {
            }
            return
        }
        mainHandler.post { runSafely(action) }
    }

    private fun runSafely(action: () -> Unit) {
        try {
            action()
        } catch (e: Exception) {
        }
    }

    fun setupTextWatcher() {
        val previous = inputWatcher
        if (previous != null) {
            NotchLayoutHolder.askInputText?.removeTextChangedListener(previous)
        }
        inputWatcher = TextInputWatcher()
        NotchLayoutHolder.askInputText?.addTextChangedListener(inputWatcher)
    }

    /**
     * Chat content appears at 900 ms while the intro is still playing, and at 1400 ms the intro is
     * hidden and the AI icon shown.
     */
    fun playIntroAnimation() {
        NotchLayoutHolder.micButton?.let { it.hide() }
        NotchLayoutHolder.introAnimationView?.let {
            it.show()
            it.alpha = 1f
            it.setSpeed(1.2f)
            it.playAnimation()
        }
        mainHandler.postDelayed({ hideIntroAnimation() }, 1400L)
        mainHandler.postDelayed({ showChatContent() }, 900L)
    }

    private fun hideIntroAnimation() {
        try {
            NotchLayoutHolder.introAnimationView?.let { it.hide() }
            NotchLayoutHolder.aiIconImage?.let { it.show() }
        } catch (e: Exception) {
        }
    }

    /**
     * The content slides up 50 px and fades in over 300 ms. Clearing idle lets updateSendState
     * show the mic again.
     */
    private fun showChatContent() {
        try {
            NotchLayoutHolder.chatContentLayout?.let { it.makeInvisible() }
            NotchLayoutHolder.micButton?.let { it.show() }
            NotchLayoutHolder.inputBarLayout?.let { it.scaleIn() }
            NotchLayoutHolder.askInputText?.let { it.show() }
            NotchLayoutHolder.chatContentLayout?.let {
                it.alpha = 0f
                it.translationY = 50f
                it.visibility = View.VISIBLE
                it.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setDuration(300L)
                    .setInterpolator(DecelerateInterpolator())
                    .start()
            }
            idle = false
        } catch (e: Exception) {
        }
    }

    /**
     * Tells the typing loop the server has finished, so the loop can end once pendingText is
     * empty.
     */
    internal fun markStreamComplete() {
        replyPending.set(true)
    }

    /**
     * Stops if the overlay is not attached after the layout is prepared. Otherwise the panel is
     * shown and reset with the recognizer kept, and the session starts 500 ms later.
     */
    suspend fun open(context: Context, question: String? = null) {
        NotchLayoutHolder.prepareAskAi(context)
        if (!MyAccesibilityService.isOverlayAttached()) return
        PanelVisibilityController.hidePanels()
        // The panel comes up on the island with its input; expandAnimation later sizes it to the answer.
        registerOverlayTask(context)
        NotchLayoutHolder.askAiRootLayout?.visibility = View.VISIBLE
        resetSession(false)
        AlarmSync.sync()
        mainHandler.postDelayed({ startSession(question, context) }, 500L)
    }

    /**
     * A non-blank question is trimmed and prefilled; otherwise the intro plays. When offline, the
     * banner is shown without auto-hide, so it stays until reconnection or a tap.
     */
    private fun startSession(question: String?, context: Context) {
        try {
            if (question != null && !question.isBlank()) {
                openWithText(question.trim())
            } else {
                playIntroAnimation()
            }
            replayHistory(context)
            if (!NetworkMonitor.isConnected(context)) {
                showNoInternet(false)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Send is INVISIBLE and clear GONE when the trimmed input is empty, so the bar keeps send's
     * space but not clear's. The copy button returns only if the answer view has text.
     */
    fun showIdleState() {
        runOnMain {
            isBusy.set(false)
            NotchLayoutHolder.chatScrollView?.isFocusable = true
            NotchLayoutHolder.inputBarLayout?.let { it.scaleIn() }
            NotchLayoutHolder.askInputText?.let { it.show() }
            NotchLayoutHolder.editQuestionButton?.let { it.show() }
            NotchLayoutHolder.micButton?.let {
                it.setImageResource(R.drawable.ic_microphone)
                it.show()
                it.clearColorFilter()
                it.stopPulse()
            }
            val trimmed = NotchLayoutHolder.askInputText?.text?.toString()?.trim()
            val hasInput = trimmed != null && trimmed.length > 0
            NotchLayoutHolder.sendButton?.visibility = if (hasInput) View.VISIBLE else View.INVISIBLE
            NotchLayoutHolder.clearButton?.visibility = if (hasInput) View.VISIBLE else View.GONE
            NotchLayoutHolder.askInputText?.let {
                it.isEnabled = true
                it.isFocusable = true
                it.isFocusableInTouchMode = true
            }
            val answerView = NotchLayoutHolder.answerTextView
            if (answerView != null) {
                val text = answerView.text
                if (text != null && text.length > 0) {
                    NotchLayoutHolder.copyButton?.let { it.show() }
                }
            }
            NotchLayoutHolder.chatScrollView?.scrollToBottom()
        }
    }

    /**
     * The question is shown and the input cleared before sendRequest, which checks busy and
     * network again before sending.
     */
    fun sendFromInput(context: Context) {
        if (isBusy.get() || !isNetworkReady(context)) return
        val query = NotchLayoutHolder.askInputText?.text?.toString()?.trim()
        if (query != null && query.length != 0) {
            NotchLayoutHolder.emptyStateLayout?.visibility = View.GONE
            NotchLayoutHolder.conversationLayout?.visibility = View.VISIBLE
            NotchLayoutHolder.questionTextView?.text = query
            NotchLayoutHolder.askInputText?.clearText()
            sendRequest(query, context)
        }
    }

    /**
     * Uses lastQuery, falling back to the question view text. The pair is skipped when either side
     * is blank or an identical pair is already stored. A new pair is added and a row built with
     * the app context, and the live answer view is cleared 100 ms later.
     */
    fun saveHistory(context: Context) {
        var question = lastQuery
        if (question.length == 0) {
            question = NotchLayoutHolder.questionTextView?.text?.toString() ?: ""
        }
        val answer = answerText.toString()
        if (!question.isBlank() && !answer.isBlank()) {
            synchronized(history) {
                for (item in history) {
                    if (item.question == question && item.answer == answer) {
                        return
                    }
                }
                val item = QAItem(question, answer)
                history.add(item)
                val appContext = MyAccesibilityService.appContext()
                if (appContext != null) {
                    addHistoryItem(appContext, item)
                }
            }
            mainHandler.postDelayed({ clearAnswerText() }, 100L)
            return
        }
    }

    private fun clearAnswerText() {
        NotchLayoutHolder.answerTextView?.text = ""
        NotchLayoutHolder.copyButton?.let { it.hide() }
    }

    /**
     * Window focus is disabled before the keyboard is hidden from the input's window; failures are
     * ignored.
     */
    internal fun hideKeyboard() {
        try {
            IslandPrefs.setWindowFocusDisabled(true)
            val context = MyAccesibilityService.appContext()
            if (context != null) {
                val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                if (manager != null) {
                    val input = NotchLayoutHolder.askInputText
                    if (input != null) {
                        manager.hideSoftInputFromWindow(input.windowToken, 0)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Locks the input, swaps the mic for a pause icon and hides send, clear, copy and edit until
     * showIdleState runs.
     */
    fun showBusyState() {
        runOnMain {
            NotchLayoutHolder.questionTextView?.let { it.show() }
            isBusy.set(true)
            NotchLayoutHolder.chatScrollView?.isFocusable = false
            NotchLayoutHolder.inputBarLayout?.let { it.scaleOut() }
            NotchLayoutHolder.askInputText?.let { it.makeInvisible() }
            NotchLayoutHolder.editQuestionButton?.let { it.hide() }
            NotchLayoutHolder.micButton?.let {
                it.setImageResource(R.drawable.ic_pause)
                it.show()
            }
            NotchLayoutHolder.sendButton?.let { it.hide() }
            NotchLayoutHolder.clearButton?.let { it.hide() }
            NotchLayoutHolder.copyButton?.let { it.hide() }
            NotchLayoutHolder.askInputText?.let {
                it.isEnabled = false
                it.isFocusable = false
                it.isFocusableInTouchMode = false
            }
            hideKeyboard()
        }
    }

    // Grows the panel with its content, capped at a share of the screen height
    fun updateNotchHeight(context: Context) {
        try {
            val answerHeight = NotchLayoutHolder.answerTextView?.height ?: 0
            val copyHeight = NotchLayoutHolder.copyButton?.height ?: 0
            val total = answerHeight + copyHeight + (NotchLayoutHolder.historyContainer?.height ?: 0)
            // Example: panelHeight 400, baseline 600 and total 750 give a target of 550. On a 2000
            // px screen the cap is 1000, so 550 is applied. A target of 1100 clamps to 1000 once,
            // and further growth at the cap does nothing. A total below the baseline leaves both
            // values unchanged.
            val previous = contentHeight
            if (total >= previous) {
                val targetHeight = panelHeight + (total - previous)
                contentHeight = total
                val maxHeight = context.resources.displayMetrics.heightPixels * maxHeightPercent / 100
                if (targetHeight <= maxHeight) {
                    panelHeight = targetHeight
                    setViewHeight(NotchLayoutHolder.askAiRootLayout, panelHeight)
                    animatePanelHeight(context)
                    return
                }
                if (panelHeight != maxHeight) {
                    panelHeight = maxHeight
                    setViewHeight(NotchLayoutHolder.askAiRootLayout, panelHeight)
                    animatePanelHeight(context)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Skips the fade when no banner is showing. The flag stays set until the fade ends, so
     * showNoInternet is ignored while the banner fades out.
     */
    fun hideNoInternet() {
        runOnMain {
            stopDelayJob()
            if (!animating.get()) return@runOnMain
            val animator = NotchLayoutHolder.noInternetLayout
                ?.animate()
                ?.alpha(0f)
                ?.setDuration(300L)
                ?.withEndAction { resetNoInternetLayout() }
            if (animator != null) {
                animator.start()
            } else {
                NotchLayoutHolder.noInternetLayout?.let { it.hide() }
                animating.set(false)
            }
        }
    }

    /**
     * Restores full alpha so the next fade-in starts from a visible layout.
     */
    private fun resetNoInternetLayout() {
        NotchLayoutHolder.noInternetLayout?.let { it.hide() }
        NotchLayoutHolder.noInternetLayout?.alpha = 1f
        animating.set(false)
    }

    /**
     * Replaces any earlier timer, so only one auto-hide is pending.
     */
    fun startDelayJob() {
        stopDelayJob()
        delayJob = obtainScope().launch {
            autoHide()
        }
    }

    /**
     * Select-all is offered only when the text is non-empty and not already fully selected. The
     * popup is shown only when at least one action applies, posted to the input so it runs after
     * pending layout.
     */
    internal fun showSelectionPopup(context: Context, editText: EditText) {
        try {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            if (clipboard != null) {
                val primaryClip = clipboard.primaryClip
                val selectedText = NotchLayoutHolder.askInputText?.selectedText ?: ""
                val hasSelection = selectedText.length > 0
                val hasClip = primaryClip != null && primaryClip.itemCount > 0
                var canSelectAll = true
                val content = editText.text
                if (content == null || content.length <= 0 || isAllSelected(editText)) {
                    canSelectAll = false
                }
                if (hasClip || hasSelection || canSelectAll) {
                    val clipText = (if (hasClip) primaryClip?.getItemAt(0)?.text?.toString() else null) ?: ""
                    val anchor = NotchLayoutHolder.askInputText
                    anchor?.post {
                        showPopup(
                            hasSelection, hasSelection, hasClip, canSelectAll,
                            anchor, selectedText, context, editText, clipText
                        )
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The lambdas capture selectedText and clipText as they were when the popup opened.
     */
    private fun showPopup(
        showCopy: Boolean,
        showCut: Boolean,
        showPaste: Boolean,
        showSelectAll: Boolean,
        anchor: SelectionEditText,
        selectedText: String,
        context: Context,
        editText: EditText,
        clipText: String
    ) {
        aiOverlay?.setCopyVisible(showCopy)
            ?.setCutVisible(showCut)
            ?.setPasteVisible(showPaste)
            ?.setSelectAllVisible(showSelectAll)
            ?.show(
                anchor,
                {
                    if (selectedText.length > 0) {
                        copyToClipboard(context, selectedText)
                    }
                },
                {
                    // A missing selection reports -1, which is coerced to 0, and end is kept at or
                    // after start, so the clip text replaces a valid range or is inserted at the
                    // cursor.
                    val start = editText.selectionStart.coerceAtLeast(0)
                    val end = editText.selectionEnd.coerceAtLeast(start)
                    editText.text?.replace(start, end, clipText)
                },
                {
                    editText.selectAll()
                    // Reopening the popup after selecting all recomputes its options: select-all
                    // is then hidden, and copy and cut appear.
                    editText.post { showSelectionPopup(context, editText) }
                },
                {
                    if (selectedText.length > 0) {
                        copyToClipboard(context, selectedText)
                        // The cut lambda copies first and then deletes the same clamped range.
                        val start = editText.selectionStart.coerceAtLeast(0)
                        val end = editText.selectionEnd.coerceAtLeast(start)
                        editText.text?.delete(start, end)
                    }
                }
            )
    }
}
