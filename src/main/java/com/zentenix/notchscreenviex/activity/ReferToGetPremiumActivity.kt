/*
 * Screen where the user gets a referral code, copies or shares it, and watches a referral count
 * that can extend premium plans. onCreate restores the code, count and flags from NotchPreferences
 * and AppSettings. It then either fetches a new code from referralService or re-checks the count,
 * and wires every button. Between onResume and onPause, pollingScope runs a loop that calls
 * awaitPremiumAction every 15 seconds on the IO dispatcher, skipping it while checkReferralCount
 * is in flight. The network-retry sheet and the referral-code sheet share isDialogShowing, so only
 * one of them is open at a time. Deep links arriving through onCreate or onNewIntent can open the
 * referral sheet prefilled.
 */
package com.zentenix.notchscreenviex.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.ScrollingMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.zentenix.notchscreenviex.Models.ReferralCodeModel
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.customthemeviews.MyLanguageTextView
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.helpers.NetworkUtils
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings
import app.notch2.QuickToggleHelper
import app.notch2.RemoteStore
import viewbinding.ReferToPremiumBinding
import extensions.addTouchAnimation
import extensions.addTouchScaleAnimation
import extensions.applyTextStyle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.recorder.StringResolver
import referral.ReferralObserver
import app.strings.StringTable

class ReferToGetPremiumActivity : AppCompatActivity() {

    /**
     * Set in onCreate. Callbacks that may run later reach it through safe calls, or through a copy
     * captured at the start of the call.
     */
    internal var binding: ReferToPremiumBinding? = null
    /**
     * Last known referral count, loaded from preferences and reset to 0 when a new code is
     * fetched. checkReferralCount compares a fresh result against it to decide how many weeks to
     * add.
     */
    internal var referralCount:Int = 0
    /**
     * Ends the polling loop once true, and stops onResume from restarting it.
     */
    internal var isPremiumUnlocked:Boolean = false
    /**
     * Refreshed from AppSettings in onCreate and handleIncomingIntent. It selects the referTo text
     * and decides whether tapping referTo opens the manual dialog.
     */
    internal var isCodeApplied:Boolean = false
    /**
     * Read by the spinner listener in rotateRefreshIcon, which keeps the icon turning until this
     * becomes true.
     */
    private var isCheckDone:Boolean = false
    /**
     * Set when the positive button of the referral sheet is first handled, so further taps return
     * early.
     */
    internal var isSubmitting:Boolean = false
    /**
     * Shared guard for both bottom sheets. Each sheet sets it before opening and returns early if
     * it is already set.
     */
    private var isDialogShowing:Boolean = false
    /**
     * Counts silent refetches made by retryOrShowNetworkDialog. From 3 on, the network sheet is
     * shown instead, with its extra message visible.
     */
    internal var networkRetryCount:Int = 0

    /**
     * Every copy, share and refresh button returns early while this is false.
     */
    internal var isReady:Boolean = false
    /**
     * Built once, at construction, from RemoteStore.current.
     */
    private val referralService = ReferralObserver(RemoteStore.current)

    /**
     * Resolved on the first copy, not when the activity is created.
     */
    private val clipboardManager by lazy {
        getClipboardManagerService(this)
    }

    /**
     * Kept so startPolling can refuse to launch a second loop and stopPolling can cancel the
     * running one.
     */
    private var pollingJob: Job? = null // referral polling job
    /**
     * Set before fetchReferralCount and cleared in its callback. The polling loop skips
     * awaitPremiumAction while it is true, so the two don't overlap.
     */
    private var isChecking:Boolean = false

    /**
     * Replaced in onCreate by the stored code and in fetchReferralCode by the fetched one. Buttons
     * compare it with table values to choose between acting and retrying.
     */
    var referralCode:String = StringTable.lookup(-6776798577769726618L)
    /**
     * A lambda rather than a stored string, so each call reads referralCode as it is at that
     * moment.
     */
    internal val referralCodeShareMsg:(Boolean) -> String = { isReferralMsg ->
        buildReferralText(this, isReferralMsg)
    }

    /**
     * The SupervisorJob keeps one failed child from cancelling the scope. Only onDestroy cancels
     * this scope.
     */
    private val pollingScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // ── Helpers ──────────────────────────────────────────────────────────────

    private val POLL_INTERVAL_MS = 15_000L // referral polling interval

    /**
     * The service name comes from the string table, and the result is cast directly to
     * ClipboardManager.
     */
    private fun getClipboardManagerService(activity: ReferToGetPremiumActivity): ClipboardManager {
        return activity.getSystemService(StringTable.lookup(-6776803529867018906L)) as ClipboardManager
    }


    /**
     * Output is a prefix chosen by the flag, then a shared middle piece, then the current code.
     * onCreate passes true for the visible link label, and the copy and share buttons pass false.
     */
    private fun buildReferralText(activity: ReferToGetPremiumActivity, isReferralMsg: Boolean): String {
        return buildString {
            if (isReferralMsg) {
                append(StringTable.lookup(-6776803873464402586L))
            } else {
                append(StringTable.lookup(-6776803903529173658L))
            }
            append(StringTable.lookup(-6776803907824140954L))
            append(activity.referralCode)
        }
    }

    fun copyToClipboard(text:String, toast:String) {
        // The text is wrapped as plain-text ClipData and set as the primary clip. The caller
        // supplies the toast message.
        ClipData.newPlainText(StringTable.lookup(-6776799385223578266L), text).apply {
            clipboardManager.setPrimaryClip(this)
            Toast.makeText(this@ReferToGetPremiumActivity, toast, Toast.LENGTH_SHORT).show()
        }
    }

    // ── Incoming links ───────────────────────────────────────────────────────

    fun handleIncomingIntent(intent:Intent?) {
        // Returns silently when there is no intent, no data URI or no matching query parameter.
        val uri = intent?.data ?: return
        val code = uri.getQueryParameter(StringTable.lookup(-6776800991541346970L)) ?: return
        // Re-read here because onNewIntent can arrive long after onCreate.
        isCodeApplied = AppSettings.isReferralCodeTimeUsed(applicationContext)
        when {
            isCodeApplied -> {
                // A code was already applied on this device
                Toast.makeText(this, StringTable.lookup(-6776801017311150746L), Toast.LENGTH_LONG).show()
            }

            // The sheet opens prefilled with the deep-link code only when the code differs from
            // this table value.
            code != StringTable.lookup(-6776801013016183450L) -> showReferralDialog(code)
        }
    }

    // ── Referral data ────────────────────────────────────────────────────────

    /** Polls the referral count until the activity scope ends or premium is unlocked. */
    fun startPolling() {
        // Keeps onResume from stacking a second loop onto a running one.
        if (pollingJob?.isActive == true) return
        pollingJob = pollingScope.launch {
            // Cancelling the job during delay throws CancellationException, which the catch below
            // swallows. isActive is then false, so the loop still exits. An unlock ends the loop
            // at its next check.
            while (isActive && !isPremiumUnlocked) {
                try {
                    // awaitPremiumAction runs on IO, and the delay resumes on Main.
                    withContext(Dispatchers.IO) {
                        if (!isChecking) awaitPremiumAction()
                    }
                    delay(POLL_INTERVAL_MS)
                } catch (_: Exception) { /* silent — keep polling */
                }
            }
        }
    }

    /**
     * Shows the loader and dims the scroller on Main first. On a model, it stores the code, resets
     * the count to 0 and the unlock flag, refreshes labels on Main, persists both values, then
     * reports true. On null, it hides the loading state on Main and reports false. UI work inside
     * the callback is posted to Main.
     */
    suspend fun fetchReferralCode(onEnd: ((Boolean) -> Unit)?) {
        withContext(Dispatchers.Main) {
            binding?.loader?.visibility = View.VISIBLE
            binding?.scroller?.alpha = 0.5f
        }
        referralService.fetchReferralCode { model: ReferralCodeModel? ->
            if (model != null) {
                referralCode = model.code
                referralCount = 0
                isPremiumUnlocked = false
                CoroutineScope(Dispatchers.Main).launch {
                    updateLabelsAction()
                }
                NotchPreferences.saveReferralCode(applicationContext, referralCode)
                NotchPreferences.saveReferralCodeTimeCount(applicationContext, 0)
                onEnd?.invoke(true)
            } else {
                CoroutineScope(Dispatchers.Main).launch {
                    hideLoadingAction()
                }
                onEnd?.invoke(false)
            }
        }
    }

    suspend fun checkReferralCount() {
        // With no binding there is nothing to update, so no check runs.
        val currentBinding = binding ?: return
        // Cleared before the spinner starts, so rotateRefreshIcon keeps turning until a result
        // arrives.
        isCheckDone = false
        withContext(Dispatchers.Main) {
            rotateRefreshIcon(currentBinding.rotate)
        }
        isChecking = true
        referralService.fetchReferralCount(referralCode) { result: Int ->
            isChecking = false
            // -2, -1 and 0 are special results; any other value is the current referral count
            when (result) {
                -2 -> CoroutineScope(Dispatchers.Main).launch {
                    // -2 changes no state and only stops the spinner, on Main.
                    isCheckDone = true
                }

                -1 -> {
                    // -1 unlocks premium and persists the flag, unless the code equals this table
                    // value. The spinner flag is set directly in this branch.
                    if (referralCode != StringTable.lookup(-6776805260738839194L)) {
                        isPremiumUnlocked = true
                        NotchPreferences.setReferralCodeTimeUp(applicationContext, true)
                        CoroutineScope(Dispatchers.Main).launch {
                            currentBinding.updateVisibilityAction(this@ReferToGetPremiumActivity)
                        }
                    }
                    isCheckDone = true
                }

                0 -> {
                    // 0 resets the in-memory count without touching preferences.
                    referralCount = 0
                    CoroutineScope(Dispatchers.Main).launch {
                        isCheckDone = true
                    }
                }

                else -> {
                    // Only a result of exactly 5 unlocks premium. A result of 3, for example,
                    // persists time-up as false and stores a count of 3.
                    isPremiumUnlocked = result == 5
                    NotchPreferences.setReferralCodeTimeUp(applicationContext, isPremiumUnlocked)
                    NotchPreferences.saveReferralCodeTimeCount(applicationContext, result)
                    // Premium is extended and the event logged only when the result differs from
                    // the count held so far.
                    if (referralCount != result) {
                        MyAppIsland.logEvent(
                            this,
                            StringTable.lookup(-6776805265033806490L),
                            StringTable.lookup(-6776805316573414042L) + result + StringTable.lookup(-6776805380997923482L)
                        )
                        // Adds weeks for the difference, with at least 1. With a stored 2 and a
                        // result of 4, two weeks are added. With a stored 3 and a result of 1, the
                        // difference is -2, so one week is added. Active weekly and monthly plans
                        // get the same amount.
                        val newReferrals = result - referralCount
                        NotchPreferences.extendPremiumByWeeks(applicationContext, if (newReferrals > 0) newReferrals else 1)
                        if (NotchPreferences.hasActiveWeeklyPlan(applicationContext)) {
                            NotchPreferences.extendWeeklyPlan(applicationContext, if (newReferrals > 0) newReferrals else 1)
                        }
                        if (NotchPreferences.isMonthlyPlanActive(applicationContext)) {
                            NotchPreferences.extendMonthlyPlan(applicationContext, if (newReferrals > 0) newReferrals else 1)
                        }
                    }
                    // UI updates and the spinner stop run on Main because the callback thread is
                    // not assumed.
                    CoroutineScope(Dispatchers.Main).launch {
                        isCheckDone = true
                        updateItemsAction(currentBinding, result)
                        // The count label keeps this screen's suffix, which differs from the helper's.
                        currentBinding.personCount.text = "$result" + StringTable.lookup(-6776798801108026010L)
                    }
                }
            }
        }
    }

    /** Spins the icon until the current check is done. */
    fun rotateRefreshIcon(icon: ImageView) {
        // Each call plays one 800 ms linear turn. The end listener starts a fresh animator while
        // the check is still pending, so spinning stops only at a full-turn boundary. The icon
        // then resets to 0 degrees.
        val animator = ObjectAnimator.ofFloat(icon, View.ROTATION, 0.0f, 360.0f)
        animator.duration = 800L
        animator.interpolator = LinearInterpolator()
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (!isCheckDone) {
                    rotateRefreshIcon(icon)
                    return
                }
                icon.rotation = 0.0f
            }
        })
        animator.start()
    }

    fun stopPolling() {
        // Nulling the job lets startPolling launch a new loop on the next resume.
        pollingJob?.cancel(); pollingJob = null
    }

    fun hideKeyboard(view:View) {
        // Uses the window token of the given view. The service name comes from the string table.
        val imm = view.context.getSystemService(StringTable.lookup(-6776802769657807514L)) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun updateReferralText() {
        // Once a code is applied, plain share text is shown. Otherwise a prompt with a styled link
        // is shown, which referTo's click handler acts on.
        if (isCodeApplied) {
            binding?.referTo?.text = StringResolver.getLocalizedString(applicationContext, R.string.share_your_referral_link_to_earn_7_day_premium)
        }
        else {
            // Code not applied yet — show the "enter now" link
            val normalText = StringResolver.getLocalizedString(applicationContext, R.string.have_a_referral_code)
            val hyperText = StringResolver.getLocalizedString(applicationContext, R.string.enter_now)
            val spannable = SpannableStringBuilder().apply {
                append(normalText)
                // A separator goes between the two parts. start and end are taken around hyperText
                // only, so both spans cover just the link. With a 20-character prompt and a
                // 1-character separator, start is 21.
                append(StringTable.lookup(-6776803521277084314L))
                val start = length
                append(hyperText)
                val end = length
                // Blue hyperlink color from colors.xml
                setSpan(ForegroundColorSpan(ContextCompat.getColor(applicationContext, R.color.blue)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The underline covers the same range as the color span.
                setSpan(UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            binding?.referTo?.text = spannable
        }
    }

    // ── Lifecycle ────────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated before any other step, because the rest of onCreate reads it with !!.
        binding = ReferToPremiumBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        enableEdgeToEdge()
        QuickToggleHelper.applyStatusBarTheme(this)
        // Pads the root by the system-bar insets so content stays clear of the bars under
        // edge-to-edge. The insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        binding!!.title.applyTextStyle()
        binding!!.txtReferralCode.applyTextStyle()

        binding!!.referralLink.isSelected = true
        // Lets the link text scroll inside its view.
        binding!!.referralLink.movementMethod = ScrollingMovementMethod()

        binding!!.backButton.addTouchScaleAnimation(0.85f, 100L)
        binding!!.backButton.setOnClickListener {
            MyAppIsland.logEvent(this, StringTable.lookup(-6776804277191328410L), StringTable.lookup(-6776804328730935962L))
            // The event is logged before navigating back.
            onBackPressed()
        }

        // Stored state is restored before any choice below depends on it.
        referralCode = NotchPreferences.getReferralCode(applicationContext)
        referralCount = NotchPreferences.getReferralCodeTimeCount(applicationContext)
        isPremiumUnlocked = NotchPreferences.isReferralCodeTimeUp(applicationContext)
        isCodeApplied = AppSettings.isReferralCodeTimeUsed(applicationContext)
        updateReferralText()

        // Without a stored code, fetch one first; otherwise refresh the count unless it is complete
        if (referralCode == StringTable.lookup(-6776798796813058714L) && !isPremiumUnlocked) {
            // Runs on IO. activateFlagAction follows whether or not the fetch succeeded, since the
            // Boolean is ignored.
            CoroutineScope(Dispatchers.IO).launch {
                fetchReferralCode { activateFlagAction() }
            }
        }
        else {
            // The count is not rechecked once it has reached 5.
            if (referralCount != 5) {
                CoroutineScope(Dispatchers.IO).launch {
                    checkReferralCount()
                }
            }
            // A stored code is shown at once, with the loader hidden and the long share text as
            // the link label.
            binding!!.loader.visibility = View.GONE
            binding!!.txtReferralCode.text = referralCode
            binding!!.referralLink.text = referralCodeShareMsg(true)
            enableFlagAction()
        }

        binding!!.updateVisibilityAction(this)
        // The label starts from the stored count. checkReferralCount later overwrites it with the
        // same suffix.
        binding!!.personCount.text = "$referralCount" + StringTable.lookup(-6776798801108026010L)
        // The pair holds a description and a remaining duration. The active-plan block is shown
        // only when the duration is non-zero.
        val p = NotchPreferences.getLimitedPremiumRemaining(this)
        val desc = p.first
        val duration = p.second
        binding!!.textLimitedActivePlans.text = desc
        binding!!.layoutIfActivePremium.visibility = if (duration != 0) View.VISIBLE else View.GONE

        binding!!.copyCode.addTouchAnimation()
        // Copies the bare code when one is present. When the code matches the table value, it
        // tries a refetch or the network sheet instead.
        binding!!.copyCode.setOnClickListener {
            MyAppIsland.logEvent(this, StringTable.lookup(-6776804350205772442L), StringTable.lookup(-6776804401745379994L))
            if (!isReady) return@setOnClickListener
            if (referralCode != StringTable.lookup(-6776804440400085658L)) {
                copyToClipboard(referralCode, StringTable.lookup(-6776804444695052954L))
                return@setOnClickListener
            }
            retryOrShowNetworkDialog()
        }

        binding!!.copyLink.addTouchAnimation()
        // Same gating as copyCode, but copies the share message built with the false flag.
        binding!!.copyLink.setOnClickListener {
            MyAppIsland.logEvent(this, StringTable.lookup(-6776804552069235354L), StringTable.lookup(-6776804603608842906L))
            if (!isReady) return@setOnClickListener
            if (referralCode != StringTable.lookup(-6776804642263548570L)) {
                copyToClipboard(referralCodeShareMsg(false), StringTable.lookup(-6776804646558515866L))
                return@setOnClickListener
            }
            retryOrShowNetworkDialog()
        }

        binding!!.copyCodeButton.addTouchAnimation()
        // Same behaviour as copyLink.
        binding!!.copyCodeButton.setOnClickListener {
            MyAppIsland.logEvent(this, StringTable.lookup(-6776804753932698266L), StringTable.lookup(-6776804805472305818L))
            if (!isReady) return@setOnClickListener
            if (referralCode != StringTable.lookup(-6776804869896815258L)) {
                copyToClipboard(referralCodeShareMsg(false), StringTable.lookup(-6776804874191782554L))
                return@setOnClickListener
            }
            retryOrShowNetworkDialog()
        }

        if (referralCount > 0) {
            // The step view is zero-based, so a count of 3 moves it to step 2 and marks it done.
            binding!!.stepView.go(referralCount - 1, true)
            binding!!.stepView.done(true)
        }

        binding!!.referButton.addTouchAnimation()
        // Opens the share chooser when a code is present, otherwise it retries or shows the
        // network sheet.
        binding!!.referButton.setOnClickListener {
            MyAppIsland.logEvent(this, StringTable.lookup(-6776804981565964954L), StringTable.lookup(-6776805033105572506L))
            if (!isReady) return@setOnClickListener
            if (referralCode != StringTable.lookup(-6776805071760278170L)) {
                shareReferralLink(referralCodeShareMsg(false))
                return@setOnClickListener
            }
            retryOrShowNetworkDialog()
        }

        binding!!.refreshTheCount.addTouchAnimation()
        // Runs a manual count check on IO, outside the polling loop.
        binding!!.refreshTheCount.setOnClickListener {
            MyAppIsland.logEvent(this, StringTable.lookup(-6776805076055245466L), StringTable.lookup(-6776805127594853018L))
            if (!isReady) return@setOnClickListener
            if (referralCode != StringTable.lookup(-6776805161954591386L)) {
                CoroutineScope(Dispatchers.IO).launch {
                    checkReferralCount()
                }
                return@setOnClickListener
            }
            retryOrShowNetworkDialog()
        }
        binding!!.referTo.addTouchAnimation()
        // Opens the manual-entry sheet only while no code has been applied. Otherwise the tap is
        // only logged.
        binding!!.referTo.setOnClickListener {
            MyAppIsland.logEvent(this, StringTable.lookup(-6776805166249558682L), StringTable.lookup(-6776805217789166234L))
            if (!isCodeApplied) {
                showReferralDialog()
            }
        }

        // Handled after the views and listeners are ready, so a deep-link sheet opens over a
        // complete screen.
        handleIncomingIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling pollingScope ends any polling loop for good.
        pollingScope.cancel()
    }

    override fun onNewIntent(intent:Intent) {
        super.onNewIntent(intent)
        handleIncomingIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        // Polling runs only while the screen is in the foreground.
        stopPolling()
    }

    override fun onResume() {
        super.onResume()
        // Restarts polling only while the count is below 5 and premium is locked. startPolling
        // ignores the call if a loop is already running.
        if (referralCount != 5 && !isPremiumUnlocked) startPolling()
    }

    fun shareReferralLink(referralLink:String) {
        // The message is assembled from the code and the link, then passed through trimIndent() before
        // sharing.
        val msg = (StringTable.lookup(-6776799492597760666L) + referralCode + StringTable.lookup(-6776800312936514202L) + referralLink + StringTable.lookup(-6776800553454682778L)).trimIndent()

        // The intent action, extra key and MIME type all come from the string table. The chooser
        // title does too.
        val sendIntent: Intent = Intent().apply {
            action = StringTable.lookup(-6776800579224486554L)
            putExtra(StringTable.lookup(-6776800695188603546L), msg)
            type = StringTable.lookup(-6776800806857753242L)
        }
        val shareIntent = Intent.createChooser(sendIntent, StringTable.lookup(-6776800854102393498L))
        startActivity(shareIntent)
    }

    // ── Network-retry dialog ─────────────────────────────────────────────

    /**
     * Retries fetching the referral code while online (up to 3 times),
     * otherwise shows the connection dialog.
     */
    fun retryOrShowNetworkDialog() {
        // isDialogShowing is shared with the referral dialog, so only one of the two sheets can be
        // open at a time. On the retry path below, it is cleared once the refetch ends.
        if (isDialogShowing) return // guard against double-show
        // Set before branching, so a second tap during a silent refetch is ignored.
        isDialogShowing = true
        // While online and under 3 retries, the code is refetched without any sheet. Success and
        // failure both count a retry and clear the guard. After three such taps, the fourth opens
        // the sheet.
        if (NetworkUtils.isNetworkConnected(this) && networkRetryCount < 3) {
            CoroutineScope(Dispatchers.IO).launch {
                fetchReferralCode {
                    networkRetryCount++
                    isDialogShowing = false
                }
            }
            return
        }
        val checkNetworkDialog = Dialog(this, R.style.TransparentBottomSheetDialog)
        checkNetworkDialog.setContentView(R.layout.dialog_connection_network)
        checkNetworkDialog.window?.apply {
            setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.5f)
        }
        // The sheet cannot be cancelled, so only Retry or Quit closes it.
        checkNetworkDialog.setCancelable(false)
        // Clears the shared guard and undoes the 0.5 alpha that fetchReferralCode applies to the
        // scroller.
        checkNetworkDialog.setOnDismissListener {
            isDialogShowing = false
            binding?.scroller?.alpha = 1.0f
        }
        val btnClickRetry = checkNetworkDialog.findViewById<TextView>(R.id.btnClickRetry)
        val btnClickQuit = checkNetworkDialog.findViewById<TextView>(R.id.btnClickQuit)
        val internetExtra = checkNetworkDialog.findViewById<MyLanguageTextView>(R.id.internetExtra)
        // Set while a connectivity check is running, so repeated Retry taps don't start parallel
        // checks.
        var minGapPassed = false
        // The extra message appears from the start once the retry limit is reached.
        if (networkRetryCount == 3) internetExtra.visibility = View.VISIBLE

        MyAppIsland.logEvent(this, StringTable.lookup(-6776801300778992282L), StringTable.lookup(-6776801352318599834L))

        btnClickRetry.setOnClickListener {
            MyAppIsland.logEvent(this, StringTable.lookup(-6776805986588312218L), StringTable.lookup(-6776806038127919770L))
            if (minGapPassed) return@setOnClickListener
            minGapPassed = true
            CoroutineScope(Dispatchers.IO).launch {
                // Connectivity is checked off the main thread. When connected, the sheet is
                // dismissed, which also runs the dismiss listener. Otherwise the extra message is
                // shown.
                val connected = NetworkUtils.isNetworkConnected(this@ReferToGetPremiumActivity)
                withContext(Dispatchers.Main) {
                    minGapPassed = false
                    if (connected) checkNetworkDialog.dismiss() else internetExtra.visibility = View.VISIBLE
                }
            }
        }

        btnClickQuit.setOnClickListener {
            MyAppIsland.logEvent(this, StringTable.lookup(-6776806124027265690L), StringTable.lookup(-6776806175566873242L))
            checkNetworkDialog.dismiss()
        }
        checkNetworkDialog.show()
    }

    // ── Referral code dialog ─────────────────────────────────────────────

    fun showReferralDialog(code:String? = null) {
        // Any exception while building or showing the sheet is caught silently.
        try {
            // Returns early if the network sheet or another referral sheet is already open.
            if (isDialogShowing) return
            isDialogShowing = true
            val sheet = Dialog(this, R.style.TransparentBottomSheetDialog)
            sheet.setContentView(R.layout.dialog_referrals)
            sheet.window?.apply {
                setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                setDimAmount(0.5f)
            }
            // Asks for the keyboard to be visible when the sheet opens.
            sheet.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            // Dismiss and cancel both end here and clear the shared guard.
            sheet.setOnDismissListener {
                isDialogShowing = false
            }
            val dialogImage = sheet.findViewById<ImageView>(R.id.dialogImage)
            val closeDialog = sheet.findViewById<ImageView>(R.id.closeDialog)
            val dialogReferralCode = sheet.findViewById<TextView>(R.id.dialogReferralCode)
            val editText = sheet.findViewById<EditText>(R.id.dialogReferralCodeEditable)
            val referralDialogTitle = sheet.findViewById<TextView>(R.id.referralDialogTitle)
            val referralDialogText = sheet.findViewById<TextView>(R.id.referralDialogText)
            val dialogPositive = sheet.findViewById<TextView>(R.id.dialogPositive)
            val dialogNegative = sheet.findViewById<TextView>(R.id.dialogNegative)

            MyAppIsland.logEvent(this, StringTable.lookup(-6776801644376375962L), StringTable.lookup(-6776801695915983514L))

            // 1 once a code has been applied from this dialog
            var consumed = 0

            dialogReferralCode.applyTextStyle()

            // No code means manual entry through the EditText. A deep-link code is shown read-only
            // instead.
            if (code == null) {
                // ── Manual mode (no deep-link referral) ────────────────────
                referralDialogTitle.text = StringResolver.getLocalizedString(applicationContext, R.string.accept_invitation)
                referralDialogText.text = StringResolver.getLocalizedString(applicationContext, R.string.accept_invitation_info)
                dialogPositive.text = StringResolver.getLocalizedString(applicationContext, R.string.accept_invite)
                dialogNegative.text = StringResolver.getLocalizedString(applicationContext, R.string.decline)
                editText.visibility = View.VISIBLE
                dialogReferralCode.visibility = View.GONE
                editText.requestFocus()
                // The keyboard request is posted 100 ms after focus is requested.
                editText.postDelayed({
                    val imm = getSystemService(StringTable.lookup(-6776806257171251866L)) as InputMethodManager
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
                }, 100L)
            }
            else {
                // ── Auto referral mode (deep-link) ─────────────────────────
                dialogReferralCode.visibility = View.VISIBLE
                editText.visibility = View.GONE
                referralDialogTitle.text = StringResolver.getLocalizedString(applicationContext, R.string.have_a_referral_code)
                referralDialogText.text = StringResolver.getLocalizedString(applicationContext, R.string.enter_your_friend)
                dialogPositive.text = StringResolver.getLocalizedString(applicationContext, R.string.apply_code)
                dialogNegative.text = StringResolver.getLocalizedString(applicationContext, R.string.skip_for_now)
            }

            // The Done action hides the keyboard and drops focus, and returning true consumes it.
            // Other actions are left to the default handling.
            editText.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard(editText)
                    editText.clearFocus()
                    true
                } else {
                    false
                }
            }
            if (code != null) dialogReferralCode.text = code

            // Positive: Apply / Submit referral
            dialogPositive.addTouchAnimation()
            dialogPositive.setOnClickListener {
                MyAppIsland.logEvent(this, StringTable.lookup(-6776806660898177690L), StringTable.lookup(-6776806712437785242L))
                // Only the first tap is handled, because isSubmitting stays set.
                if (isSubmitting) return@setOnClickListener
                isSubmitting = true
                hideKeyboard(editText)
                // A deep-link code takes precedence over typed text.
                val enteredCode = code ?: editText.text.toString()
                // Moves to Main to show the entered code and call clearLoadingAction.
                CoroutineScope(Dispatchers.IO).launch {
                    withContext(Dispatchers.Main) {
                        dialogReferralCode.text = enteredCode
                        clearLoadingAction()
                    }
                }
            }

            dialogNegative.addTouchAnimation()
            dialogNegative.setOnClickListener {
                MyAppIsland.logEvent(this, StringTable.lookup(-6776806824106934938L), StringTable.lookup(-6776806875646542490L))
                hideKeyboard(editText)
                // When consumed is 1, Decline restarts MainActivity instead of closing the sheet.
                if (consumed == 1) {
                    val intent = Intent(this, MainActivity::class.java)
                    // The flags start MainActivity in a fresh task and clear the current one.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    return@setOnClickListener
                }
                sheet.cancel()
            }

            closeDialog.addTouchAnimation()
            // Closing hides the keyboard first, then cancels the sheet, which runs the dismiss
            // listener.
            closeDialog.setOnClickListener {
                MyAppIsland.logEvent(this, StringTable.lookup(-6776806983020724890L), StringTable.lookup(-6776807034560332442L))
                hideKeyboard(editText)
                sheet.cancel()
            }

            // Shown only after every view and listener is set up.
            sheet.show()
        }
        catch (_: Exception) {
        }
    }
}
