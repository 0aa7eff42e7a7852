/*
 * Builds one promotional discount bar inside a ViewGroup the caller supplies, picked by a string
 * action key, and routes taps on that bar either to a matching deal screen or to hiding the bar.
 * showDiscountBar first clears the container and inflates the layout for the key. It then styles
 * the percentage with a colored span, plus a semibold typeface span on API 28 and up, attaches a
 * click handler and adds the bar. Several bars run a per-second Chronometer countdown. The welcome
 * bar instead runs a 10 ms text countdown whose handler, task and running flag live in this
 * singleton, so only one such text countdown exists at a time. The container is hidden and cleared
 * when a countdown reaches zero, or on a tap while AppSettings.alwaysEnabled or
 * NotchPreferences.isAlwaysAllowed reports true.
 */
package discount

import androidx.core.content.ContextCompat
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.TextView
import app.ads.ConnectionDialog
import app.recorder.StringResolver
import app.notch2.FontLoader2
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.customthemeviews.MyLanguageTextView
import com.zentenix.notchscreenviex.discountscreens.DiscountChristmasDealActivity
import com.zentenix.notchscreenview.discountscreens.DiscountEidAlFitrDealActivity
import com.zentenix.notchscreenviex.discountscreens.DiscountExcusiveDealActivity
import com.zentenix.notchscreenviex.discountscreens.DiscountFridayPagerActivity
import com.zentenix.notchscreenviex.discountscreens.DiscountFridayScratchActivity
import com.zentenix.notchscreenview.discountscreens.DiscountHoliDhuletiDealActivity
import com.zentenix.notchscreenview.discountscreens.DiscountInRepublicDayDealActivity
import com.zentenix.notchscreenview.discountscreens.DiscountLunarNewYearDealActivity
import com.zentenix.notchscreenviex.discountscreens.DiscountMakarSankrantiDealActivity
import com.zentenix.notchscreenviex.discountscreens.DiscountNewyearDealActivity
import com.zentenix.notchscreenview.discountscreens.DiscountPatricksDayDealActivity
import com.zentenix.notchscreenview.discountscreens.DiscountSuperSundayDealActivity
import com.zentenix.notchscreenviex.discountscreens.DiscountUsPresidentDayDealActivity
import com.zentenix.notchscreenview.discountscreens.DiscountValentineDayDealActivity
import com.zentenix.notchscreenviex.discountscreens.DiscountWelcomeGiftActivity
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.helpers.NetworkUtils
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.AppSettings
import android.text.style.TypefaceSpan

/**
 * As a Kotlin object, its countdown fields are process-wide and shared by every screen that shows
 * a bar. Views are touched directly and the handler posts to the main looper, so calls belong on
 * the UI thread, as Android requires for view changes.
 */
object DiscountBarManager {
    /**
     * True while the welcome text countdown should keep ticking. CountdownTask checks it on every
     * run, so clearing it makes a run that is already posted exit without posting again.
     */
    private var countdownRunning = false
    /**
     * Main-looper Handler that posts CountdownTask. startTextCountdown replaces it each time, but
     * only after the previous task's callbacks have been removed through the old instance.
     */
    private var countdownHandler: Handler? = null
    /**
     * The single current text-countdown Runnable. The welcome bar's detach listener compares its
     * textView with its own counter to decide whether the countdown still belongs to that bar.
     */
    private var countdownTask: Runnable? = null

    // Action keys for special bars
    val welcomeKey = "welcome"
    /**
     * Each key is compared with == in showDiscountBar. A key that matches none leaves the
     * container cleared and empty, with its visibility unchanged.
     */
    val exclusiveKey = "exclusive"
    /**
     * Shows static text only. christmasCountdownKey uses a different layout that adds a
     * Chronometer.
     */
    val christmasKey = "christmas"
    val valentineDayKey = "valentine_day_sale"
    val patricksDayKey = "patricks_day_sale"
    val eidAlFitrKey = "eid_al_fitr_sale"
    val holiDhuletiKey = "holidhuleti_sale"
    /**
     * Selects the Christmas layout with a Chronometer. That Chronometer is fed by the
     * exclusive-discount remaining time from NotchPreferences, not by a Christmas-specific value.
     */
    val christmasCountdownKey = "christmas_countdown"
    /**
     * Static New Year bar with no timer. newYearCountdownKey adds a countdown on its own layout.
     */
    val newYearKey = "newYear"
    /**
     * The Super Sunday, Makar Sankranti, Republic Day, Lunar New Year and US President bars, like
     * the exclusive bar, show 35% or 50% from getDailyPercent instead of a fixed 50%.
     */
    val superSundayKey = "super_sunday"
    val makarSankrantiKey = "in_makar_sankranti_sale"
    val republicDayKey = "in_republic_day_sale"
    val lunarNewYearKey = "lunar_new_year_sale"
    val usPresidentKey = "us_president_sale"

    /**
     * Its bar reads the same getExclusiveDiscountRemainingMillis value as the exclusive, Christmas
     * countdown and story bars, so all four show time from one shared source.
     */
    val newYearCountdownKey = "new_year_countdown"
    /**
     * Selects the scratch-and-win bar. Its highlight is the localized surprise word rather than a
     * percentage, and a tap opens DiscountFridayScratchActivity.
     */
    val superFridayKey = "superFriday"
    /**
     * Inflates the super Friday spark layout, which has a Chronometer and no discount text, and a
     * tap opens DiscountFridayPagerActivity.
     */
    val storyKey = "story"

    /**
     * Runs a Chronometer as a countdown. The end is fixed once as now plus duration, and every
     * tick recomputes what is left from that end, so a Chronometer that pauses while not visible
     * still shows the right time when it resumes. An exception during setup is swallowed and
     * leaves the chronometer unstarted.
     */
    fun startChronometerCountdown(chronometer: Chronometer, duration: Long, onFinished: (() -> Unit)?) {
        try {
            // elapsedRealtime is monotonic and keeps counting through deep sleep, so a change to
            // the wall clock does not move the end time.
            val endTime = SystemClock.elapsedRealtime() + duration
            // The tick listener fires after the chronometer writes its own count-up text, so
            // updateChronometerText replaces that text with the remaining time on every tick.
            chronometer.setOnChronometerTickListener { updateChronometerText(endTime, onFinished, it) }
            // base only drives the chronometer's own elapsed display, which the listener
            // overwrites. The countdown itself depends solely on endTime.
            chronometer.base = SystemClock.elapsedRealtime()
            chronometer.start()
        } catch (_: Exception) {
        }
    }

    /**
     * Formats the time left before endTime as hours, minutes and seconds. Once the end has passed,
     * it instead stops the chronometer, shows zeros and runs onFinished.
     */
    private fun updateChronometerText(endTime: Long, onFinished: (() -> Unit)?, chronometer: Chronometer) {
        val remaining = endTime - SystemClock.elapsedRealtime()
        // Stopping before invoking onFinished means no later tick reaches this branch, so
        // onFinished runs once per countdown.
        if (remaining <= 0) {
            chronometer.stop()
            chronometer.text = "00:00:00"
            onFinished?.invoke()
        } else {
            // Example: 3,725,000 ms left gives 3725000 / 3600000 = 1 hour, then 125000 / 60000 = 2
            // minutes and 5000 / 1000 = 5 seconds, shown as 01:02:05. Integer division drops
            // partial seconds, so 999 ms left already shows 00:00:00 while the end branch has not
            // yet run.
            val hours = remaining / 3600000
            val minutes = (remaining % 3600000) / 60000
            val seconds = (remaining % 60000) / 1000
            chronometer.text = String.format("%02d:%02d:%02d", hours, minutes, seconds)
        }
    }
    /**
     * Starts the single shared text countdown on tv. It replaces any countdown already in
     * progress, including one drawing into another TextView.
     */
    fun startTextCountdown(tv: TextView, duration: Long, onFinished: (() -> Unit)?) {
        // Set before posting so the first run of the new task passes its isCountdownRunning check.
        countdownRunning = true
        val endTime = SystemClock.elapsedRealtime() + duration
        // Removal goes through the previous handler before the next step replaces it.
        // Handler.removeCallbacks only drops messages posted to that same handler, so in the
        // reverse order the old task would stay queued and two tasks would tick.
        countdownTask?.let { countdownHandler?.removeCallbacks(it) }
        countdownHandler = Handler(Looper.getMainLooper())
        // The task keeps its own endTime and target view but reads the shared running flag and
        // handler fields each time it runs.
        countdownTask = CountdownTask(endTime, tv, onFinished)
        // The first frame is drawn on the next main-loop pass rather than synchronously inside
        // this call.
        countdownHandler?.post(countdownTask!!)
    }

    // Shows minutes:seconds:hundredths and reschedules itself every 10 ms while running
    private class CountdownTask(
        private val endTime: Long,
        val textView: TextView,
        private val onFinished: (() -> Unit)?,
    ) : Runnable {
        /**
         * Each run recomputes the time left from endTime, so delays never accumulate. A 10 ms post
         * that lands late just shows a larger jump in the hundredths.
         */
        override fun run() {
            // After stopCountdown, or after a countdown has finished, this check fails and the
            // task ends without posting again.
            if (isCountdownRunning()) {
                val remaining = endTime - SystemClock.elapsedRealtime()
                // Clearing the running flag lets a later startTextCountdown, or the welcome bar's
                // attach listener, begin a fresh countdown.
                if (remaining <= 0L) {
                    textView.text = "00:00:00"
                    setCountdownRunning(false)
                    // With or without onFinished, no further run is posted from this branch, so
                    // the countdown ends here.
                    if (onFinished != null) {
                        onFinished.invoke()
                        return
                    }
                } else {
                    // Example: 125,430 ms left gives 125430 / 60000 = 2 minutes, 125 % 60 = 5
                    // seconds and 430 / 10 = 43 hundredths, shown as 02:05:43. Minutes are not
                    // folded into hours, so 3,725,000 ms shows 62:05:00.
                    val minutes = remaining / 60000L
                    val seconds = (remaining / 1000L) % 60L
                    val centiseconds = (remaining % 1000L) / 10L
                    textView.text = String.format("%02d:%02d:%02d", minutes, seconds, centiseconds)
                    // Posting through the shared field means stopCountdown, which removes
                    // callbacks from that same handler, cancels the next run.
                    countdownHandler?.postDelayed(this, 10L)
                }
            }
        }
    }

    /**
     * Halts the text countdown in two steps. Clearing the flag stops a run in progress from
     * posting again, and removing callbacks drops the one already queued. The TextView keeps its
     * last text.
     */
    fun stopCountdown() {
        countdownRunning = false
        countdownTask?.let {
            countdownHandler?.removeCallbacks(it)
        }
    }

    /**
     * Exposes the shared handler. It is null until the first startTextCountdown.
     */
    fun getCountdownHandler(): Handler? = countdownHandler

    /**
     * Writes the shared flag directly. Setting it false makes the next CountdownTask run stop,
     * while setting it true posts nothing on its own.
     */
    fun setCountdownRunning(value: Boolean) {
        countdownRunning = value
    }

    /**
     * CountdownTask reads this on every run, and the welcome bar's attach listener reads it to
     * decide whether a restart is needed.
     */
    fun isCountdownRunning(): Boolean = countdownRunning

    /**
     * Replaces the container's content with the bar for actionKey. Each branch inflates with
     * attachToRoot false, so the container supplies layout params and the branch adds the view
     * itself at its end. This method only ever sets GONE, never VISIBLE, so a container hidden
     * earlier stays hidden until the caller shows it.
     */
    fun showDiscountBar(context: Context, container: ViewGroup, actionKey: String) {

        try {
            // Clearing first means the container holds at most one bar from this method. It also
            // lets the welcome bar's onEnd check tell whether its own bar is still the current
            // one.
            container.removeAllViews()
        } catch (_: Exception) {}
        // Any exception escaping a branch, such as a failed inflation, is swallowed and leaves the
        // container empty.
        try {
            // Inflate the bar that matches the action key
            if (actionKey == valentineDayKey) {
                // Valentine bar: a fixed 50% highlighted in the green_christmas color.
                val barView =
                    LayoutInflater.from(context).inflate(R.layout.layout_discount_valentine_day_bar, container, false)
                try {
                    val txt = barView.findViewById<TextView>(R.id.txtDiscountText)
                    // The percentage is joined between two localized strings with single spaces.
                    // indexOf then finds the first "50%", which is the inserted one unless the
                    // prefix string already contains "50%".
                    val base = StringResolver.getString(context, R.string.unlock_premium_at) + " 50% " + StringResolver.getString(context, R.string.off1)
                    val spannable = SpannableString(base)
                    val start = base.indexOf("50%")
                    val end = start + "50%".length
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge of the
                    // span from taking on the color.
                    spannable.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(context, R.color.green_christmas)),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    // When this yields null, only the color span is applied.
                    val typeface = FontLoader2.loadFontResource(context, R.font.ios_semi_bold)
                    // TypefaceSpan(Typeface) exists only from API 28, so older devices show the
                    // color without the semibold face.
                    if (typeface != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        spannable.setSpan(
                            TypefaceSpan(typeface),
                            start,
                            end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                        )
                    }
                    // If any step above throws, the inner catch leaves txtDiscountText with its
                    // layout text, and the bar is still wired and added.
                    txt.text = spannable
                } catch (_: Exception) {
                }
                // The click lambda captures context and container, keeping both reachable for as
                // long as the bar exists.
                barView.setOnClickListener { onValentineDayBarClick(context, container, it) }
                // The bar is added only after styling and wiring, so it never appears without its
                // listener.
                container.addView(barView)
            } else if (actionKey == patricksDayKey) {
                // Patrick's Day bar: the same text build as the Valentine bar, highlighted in
                // eid_yello.
                val barView =
                    LayoutInflater.from(context).inflate(R.layout.layout_discount_patricks_day_bar, container, false)
                try {
                    val txt = barView.findViewById<TextView>(R.id.txtDiscountText)
                    val base = StringResolver.getString(context, R.string.unlock_premium_at) + " 50% " + StringResolver.getString(context, R.string.off1)
                    val spannable = SpannableString(base)
                    val start = base.indexOf("50%")
                    val end = start + "50%".length
                    spannable.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(context, R.color.eid_yello)),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    val typeface = FontLoader2.loadFontResource(context, R.font.ios_semi_bold)
                    if (typeface != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        spannable.setSpan(
                            TypefaceSpan(typeface),
                            start,
                            end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                        )
                    }
                    txt.text = spannable
                } catch (_: Exception) {
                }
                barView.setOnClickListener { onPatricksDayBarClick(context, container, it) }
                container.addView(barView)
            } else if (actionKey == eidAlFitrKey) {
                // Eid al-Fitr bar: a fixed 50%, also in eid_yello.
                val barView =
                    LayoutInflater.from(context).inflate(R.layout.layout_discount_eid_al_fitr_bar, container, false)
                try {
                    val txt = barView.findViewById<TextView>(R.id.txtDiscountText)
                    val base = StringResolver.getString(context, R.string.unlock_premium_at) + " 50% " + StringResolver.getString(context, R.string.off1)
                    val spannable = SpannableString(base)
                    val start = base.indexOf("50%")
                    val end = start + "50%".length
                    spannable.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(context, R.color.eid_yello)),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    val typeface = FontLoader2.loadFontResource(context, R.font.ios_semi_bold)
                    if (typeface != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        spannable.setSpan(
                            TypefaceSpan(typeface),
                            start,
                            end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                        )
                    }
                    txt.text = spannable
                } catch (_: Exception) {
                }
                barView.setOnClickListener { onEidAlFitrBarClick(context, container, it) }
                container.addView(barView)
            } else if (actionKey == holiDhuletiKey) {
                // Holi Dhuleti bar: a fixed 50% highlighted with orange_makarsankranti.
                val barView =
                    LayoutInflater.from(context).inflate(R.layout.layout_discount_holidhuleti_bar, container, false)
                try {
                    val txt = barView.findViewById<TextView>(R.id.txtDiscountText)
                    val base = StringResolver.getString(context, R.string.unlock_premium_at) + " 50% " + StringResolver.getString(context, R.string.off1)
                    val spannable = SpannableString(base)
                    val start = base.indexOf("50%")
                    val end = start + "50%".length
                    spannable.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(context, R.color.orange_makarsankranti)),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    val typeface = FontLoader2.loadFontResource(context, R.font.ios_semi_bold)
                    if (typeface != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        spannable.setSpan(
                            TypefaceSpan(typeface),
                            start,
                            end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                        )
                    }
                    txt.text = spannable
                } catch (_: Exception) {
                }
                barView.setOnClickListener { onHoliDhuletiBarClick(context, container, it) }
                container.addView(barView)
            } else if (actionKey == christmasKey) {
                // Plain Christmas bar: a static 50% in green_christmas with no timer.
                val barView =
                    LayoutInflater.from(context).inflate(R.layout.layout_discount_christmas_bar, container, false)
                try {
                    val txt = barView.findViewById<TextView>(R.id.txtDiscountText)
                    val base = StringResolver.getString(context, R.string.unlock_premium_at) + " 50% " + StringResolver.getString(context, R.string.off1)
                    val spannable = SpannableString(base)
                    val start = base.indexOf("50%")
                    val end = start + "50%".length
                    spannable.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(context, R.color.green_christmas)),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    val typeface = FontLoader2.loadFontResource(context, R.font.ios_semi_bold)
                    if (typeface != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        spannable.setSpan(
                            TypefaceSpan(typeface),
                            start,
                            end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                        )
                    }
                    txt.text = spannable
                } catch (_: Exception) {
                }
                barView.setOnClickListener { onChristmasDayBarClick(context, container, it) }
                container.addView(barView)
            } else if (actionKey == christmasCountdownKey) {
                // Christmas countdown layout: the same text as the plain Christmas bar plus a
                // Chronometer with a red gradient.
                val barView =
                    LayoutInflater.from(context).inflate(R.layout.layout_discount_christmas_timewith_bar, container, false)
                try {
                    val txt = barView.findViewById<TextView>(R.id.txtDiscountText)
                    val base = StringResolver.getString(context, R.string.unlock_premium_at) + " 50% " + StringResolver.getString(context, R.string.off1)
                    val spannable = SpannableString(base)
                    val start = base.indexOf("50%")
                    val end = start + "50%".length
                    spannable.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(context, R.color.green_christmas)),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    val typeface = FontLoader2.loadFontResource(context, R.font.ios_semi_bold)
                    if (typeface != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        spannable.setSpan(
                            TypefaceSpan(typeface),
                            start,
                            end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                        )
                    }
                    txt.text = spannable
                } catch (_: Exception) {
                }
                val chronometer = barView.findViewById<Chronometer>(R.id.christmas_layout_chrono)
                // The gradient is applied before the countdown starts, so it is already in place
                // when the first tick rewrites the text.
                GradientTextHelper.applyGradient(chronometer, "#DA3C48", "#FF8891")
                // Reads the exclusive-discount time, so this bar counts down to the same stored
                // value as the exclusive, New Year countdown and story bars.
                val remaining = NotchPreferences.getExclusiveDiscountRemainingMillis(context)
                if (remaining > 0) {
                    // Ticks once a second until zero, then hideChristmasBar hides and clears the
                    // container.
                    startChronometerCountdown(chronometer, remaining) { hideChristmasBar(container) }
                } else {
                    // With zero or negative time left, zeros are shown and the container is hidden
                    // and cleared at once. The bar is still added below, into that hidden
                    // container.
                    chronometer.text = "00:00:00"
                    container.visibility = View.GONE
                    try {
                        container.removeAllViews()
                    } catch (_: Exception) {}
                }
                // Uses onChristmasWeekBarClick, which logs ChristmasWeekBar but opens the same
                // activity as the plain Christmas bar.
                barView.setOnClickListener { onChristmasWeekBarClick(context, container, it) }
                container.addView(barView)
            } else if (actionKey == exclusiveKey) {
                val barView =
                    LayoutInflater.from(context).inflate(R.layout.layout_discount_exclusive_deal_bar, container, false)
                val chronometer = barView.findViewById<Chronometer>(R.id.exclusive_layout_chrono)
                try {
                    val txt = barView.findViewById<TextView>(R.id.txtDiscountText)
                    // Example: getDailyPercent returning 35 shows 35%, while 50, 0 or any other
                    // value shows 50%.
                    val dyn = NotchPreferences.getDailyPercent(context).let { if (it == 35) "35%" else "50%" }
                    // Because the percentage text varies here, start is located with indexOf(dyn)
                    // rather than with a fixed literal.
                    val base = StringResolver.getString(context, R.string.unlock_premium_at) + " " + dyn + " " + StringResolver.getString(context, R.string.off1)
                    val spannable = SpannableString(base)
                    val start = base.indexOf(dyn)
                    val end = start + dyn.length
                    // The highlight on this bar is black rather than a seasonal color.
                    spannable.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    val typeface = FontLoader2.loadFontResource(context, R.font.ios_semi_bold)
                    if (typeface != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        spannable.setSpan(
                            TypefaceSpan(typeface),
                            start,
                            end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                        )
                    }
                    txt.text = spannable
                } catch (_: Exception) {
                }
                // Runs outside the text try block, so the chronometer gets its gradient even when
                // building the discount text failed.
                GradientTextHelper.applyGradient(chronometer, "#D324FF", "#00BBFF")
                val remaining = NotchPreferences.getExclusiveDiscountRemainingMillis(context)
                if (remaining > 0) {
                    // On reaching zero, hideExclusiveBar hides the container and removes its
                    // children.
                    startChronometerCountdown(chronometer, remaining) { hideExclusiveBar(container) }
                } else {
                    chronometer.text = "00:00:00"
                    container.visibility = View.GONE
                    try {
                        container.removeAllViews()
                    } catch (_: Exception) {}
                }
                barView.setOnClickListener { onExclusiveDealBarClick(context, container, it) }
                container.addView(barView)
            } else if (actionKey == welcomeKey) {
                // Welcome bar: the only bar whose timer is a plain TextView driven by the shared
                // 10 ms text countdown rather than a Chronometer.
                val barView =
                    LayoutInflater.from(context).inflate(R.layout.layout_discount_welcome_bar, container, false)
                // Title and counter are looked up outside the text try block because the gradient
                // and countdown steps below need them whether or not the text succeeds.
                val titleView = barView.findViewById<TextView>(R.id.txtWelcomebarTitle)
                val counter = barView.findViewById<TextView>(R.id.welcome_text_counter)
                try {
                    val txt = barView.findViewById<TextView>(R.id.txtDiscountText)
                    val base = StringResolver.getString(context, R.string.unlock_premium_at) + " 50% " + StringResolver.getString(context, R.string.off1)
                    val spannable = SpannableString(base)
                    val start = base.indexOf("50%")
                    val end = start + "50%".length
                    spannable.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue_welcome_percentage)),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    val typeface = FontLoader2.loadFontResource(context, R.font.ios_semi_bold)
                    if (typeface != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        spannable.setSpan(
                            TypefaceSpan(typeface),
                            start,
                            end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                        )
                    }
                    txt.text = spannable
                } catch (_: Exception) {
                }
                GradientTextHelper.applyGradient(titleView, "#7A0099", "#007099")
                GradientTextHelper.applyGradient(counter, "#D324FF", "#00BBFF")
                // Uses the welcome-discount remaining time, separate from the exclusive-discount
                // time read by the Chronometer bars.
                val remaining = NotchPreferences.getWelcomeDiscountRemainingMillis(context)
                // A countdown that ends after another bar took the container leaves that bar alone.
                val onEnd = { if (barView.parent === container) hideWelcomeBar(container) }
                // startTextCountdown replaces any text countdown already running, even one on a
                // welcome bar in another screen.
                if (remaining > 0) {
                    // The counter shows minutes, seconds and hundredths, e.g. 02:05:43, unlike the
                    // hours-first format of the Chronometer bars.
                    startTextCountdown(counter, remaining, onEnd)
                } else {
                    // Already expired: zeros are shown and the container is hidden and cleared at
                    // once. The bar is still added afterward into that hidden container.
                    counter.text = "00:00:00"
                    container.visibility = View.GONE
                    try {
                        container.removeAllViews()
                    } catch (_: Exception) {}
                }
                // Ties the shared countdown to the bar's window lifetime, since the handler and
                // task outlive any single screen.
                barView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        // Re-reads the preference instead of reusing the earlier value, so a bar
                        // reattached after some time resumes from the real remaining time.
                        val left = NotchPreferences.getWelcomeDiscountRemainingMillis(context)
                        // On the first attach after showDiscountBar the countdown is normally
                        // already running, so this does nothing. It matters when the bar is
                        // reattached after its detach stopped the countdown.
                        if (!isCountdownRunning() && left > 0) startTextCountdown(counter, left, onEnd)
                    }
                    // Another screen's welcome bar may have taken the countdown over since.
                    override fun onViewDetachedFromWindow(v: View) { if ((countdownTask as? CountdownTask)?.textView === counter) stopCountdown() }
                })
                // Taps open DiscountWelcomeGiftActivity through onWelcomeOfferBarClick.
                barView.setOnClickListener { onWelcomeOfferBarClick(context, container, it) }
                container.addView(barView)
            } else if (actionKey == newYearKey) {
                // New Year bar: a static 50% in purple_new_year_percentage.
                val barView =
                    LayoutInflater.from(context).inflate(R.layout.layout_discount_new_year_bar, container, false)
                try {
                    val txt = barView.findViewById<TextView>(R.id.txtDiscountText)
                    val base = StringResolver.getString(context, R.string.unlock_premium_at) + " 50% " + StringResolver.getString(context, R.string.off1)
                    val spannable = SpannableString(base)
                    val start = base.indexOf("50%")
                    val end = start + "50%".length
                    spannable.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(context, R.color.purple_new_year_percentage)),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    val typeface = FontLoader2.loadFontResource(context, R.font.ios_semi_bold)
                    if (typeface != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        spannable.setSpan(
                            TypefaceSpan(typeface),
                            start,
                            end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                        )
                    }
                    txt.text = spannable
                } catch (_: Exception) {
                }
                barView.setOnClickListener { onNewYearDayBarClick(context, container, it) }
                container.addView(barView)
            } else if (actionKey == newYearCountdownKey) {
                // New Year countdown layout: the same text as the New Year bar plus a Chronometer
                // with a purple-to-pink gradient.
                val barView =
                    LayoutInflater.from(context).inflate(R.layout.layout_discount_new_year_timewith_bar, container, false)
                try {
                    val txt = barView.findViewById<TextView>(R.id.txtDiscountText)
                    val base = StringResolver.getString(context, R.string.unlock_premium_at) + " 50% " + StringResolver.getString(context, R.string.off1)
                    val spannable = SpannableString(base)
                    val start = base.indexOf("50%")
                    val end = start + "50%".length
                    spannable.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(context, R.color.purple_new_year_percentage)),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    val typeface = FontLoader2.loadFontResource(context, R.font.ios_semi_bold)
                    if (typeface != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        spannable.setSpan(
                            TypefaceSpan(typeface),
                            start,
                            end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                        )
                    }
                    txt.text = spannable
                } catch (_: Exception) {
                }
                val chronometer = barView.findViewById<Chronometer>(R.id.newYear_layout_chrono)
                GradientTextHelper.applyGradient(chronometer, "#381B45", "#C95696")
                // The exclusive-discount time again, shared with the Christmas countdown,
                // exclusive and story bars.
                val remaining = NotchPreferences.getExclusiveDiscountRemainingMillis(context)
                if (remaining > 0) {
                    // On zero, hideNewYearBar hides and clears the container.
                    startChronometerCountdown(chronometer, remaining) { hideNewYearBar(container) }
                } else {
                    chronometer.text = "00:00:00"
                    container.visibility = View.GONE
                    try {
                        container.removeAllViews()
                    } catch (_: Exception) {}
                }
                // Both New Year bars open DiscountNewyearDealActivity. Only the logged label
                // differs.
                barView.setOnClickListener { onNewYearWeekBarClick(context, container, it) }
                container.addView(barView)
            } else if (actionKey == superSundayKey) {
                // Super Sunday bar: 35% or 50% from getDailyPercent, highlighted in black.
                val barView =
                    LayoutInflater.from(context).inflate(R.layout.layout_discount_super_sunday_bar, container, false)
                try {
                    val txt = barView.findViewById<TextView>(R.id.txtDiscountText)
                    val dyn = NotchPreferences.getDailyPercent(context).let { if (it == 35) "35%" else "50%" }
                    val base = StringResolver.getString(context, R.string.unlock_premium_at) + " " + dyn + " " + StringResolver.getString(context, R.string.off1)
                    val spannable = SpannableString(base)
                    val start = base.indexOf(dyn)
                    val end = start + dyn.length
                    spannable.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    val typeface = FontLoader2.loadFontResource(context, R.font.ios_semi_bold)
                    if (typeface != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        spannable.setSpan(
                            TypefaceSpan(typeface),
                            start,
                            end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                        )
                    }
                    txt.text = spannable
                } catch (_: Exception) {
                }
                barView.setOnClickListener { onSuperSundayBarClick(context, container, it) }
                container.addView(barView)
            } else if (actionKey == makarSankrantiKey) {
                // Makar Sankranti bar: the daily percentage in orange_makarsankranti.
                val barView = LayoutInflater.from(context).inflate(R.layout.layout_discount_in_makar_sankranti_bar, container, false)
                try {
                    val txt = barView.findViewById<TextView>(R.id.txtDiscountText)
                    val dyn = NotchPreferences.getDailyPercent(context).let { if (it == 35) "35%" else "50%" }
                    val base = StringResolver.getString(context, R.string.unlock_premium_at) + " " + dyn + " " + StringResolver.getString(context, R.string.off1)
                    val spannable = SpannableString(base)
                    val start = base.indexOf(dyn)
                    val end = start + dyn.length
                    spannable.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(context, R.color.orange_makarsankranti)),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    val typeface = FontLoader2.loadFontResource(context, R.font.ios_semi_bold)
                    if (typeface != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        spannable.setSpan(
                            TypefaceSpan(typeface),
                            start,
                            end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                        )
                    }
                    txt.text = spannable
                } catch (_: Exception) {
                }
                barView.setOnClickListener { onMakarSankrantiBarClick(context, container, it) }
                container.addView(barView)
            } else if (actionKey == usPresidentKey) {
                // US President bar: the daily percentage in pink_president_day_persent.
                val barView =
                    LayoutInflater.from(context).inflate(R.layout.layout_discount_us_president_day_bar, container, false)
                try {
                    val txt = barView.findViewById<TextView>(R.id.txtDiscountText)
                    val dyn = NotchPreferences.getDailyPercent(context).let { if (it == 35) "35%" else "50%" }
                    val base = StringResolver.getString(context, R.string.unlock_premium_at) + " " + dyn + " " + StringResolver.getString(context, R.string.off1)
                    val spannable = SpannableString(base)
                    val start = base.indexOf(dyn)
                    val end = start + dyn.length
                    spannable.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(context, R.color.pink_president_day_persent)),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    val typeface = FontLoader2.loadFontResource(context, R.font.ios_semi_bold)
                    if (typeface != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        spannable.setSpan(
                            TypefaceSpan(typeface),
                            start,
                            end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                        )
                    }
                    txt.text = spannable
                } catch (_: Exception) {
                }
                barView.setOnClickListener { onUsPresidentBarClick(context, container, it) }
                container.addView(barView)
            } else if (actionKey == republicDayKey) {
                // Republic Day bar: the daily percentage in orange_republic_percentage.
                val barView =
                    LayoutInflater.from(context).inflate(R.layout.layout_discount_in_republic_day_bar, container, false)
                try {
                    val txt = barView.findViewById<TextView>(R.id.txtDiscountText)
                    val dyn = NotchPreferences.getDailyPercent(context).let { if (it == 35) "35%" else "50%" }
                    val base = StringResolver.getString(context, R.string.unlock_premium_at) + " " + dyn + " " + StringResolver.getString(context, R.string.off1)
                    val spannable = SpannableString(base)
                    val start = base.indexOf(dyn)
                    val end = start + dyn.length
                    spannable.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(context, R.color.orange_republic_percentage)),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    val typeface = FontLoader2.loadFontResource(context, R.font.ios_semi_bold)
                    if (typeface != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        spannable.setSpan(
                            TypefaceSpan(typeface),
                            start,
                            end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                        )
                    }
                    txt.text = spannable
                } catch (_: Exception) {
                }
                barView.setOnClickListener { onInRepublicDayBarClick(context, container, it) }
                container.addView(barView)
            } else if (actionKey == lunarNewYearKey) {
                // Lunar New Year bar: the daily percentage in red_50.
                val barView =
                    LayoutInflater.from(context).inflate(R.layout.layout_discount_lunar_new_year_bar, container, false)
                try {
                    val txt = barView.findViewById<TextView>(R.id.txtDiscountText)
                    val dyn = NotchPreferences.getDailyPercent(context).let { if (it == 35) "35%" else "50%" }
                    val base = StringResolver.getString(context, R.string.unlock_premium_at) + " " + dyn + " " + StringResolver.getString(context, R.string.off1)
                    val spannable = SpannableString(base)
                    val start = base.indexOf(dyn)
                    val end = start + dyn.length
                    spannable.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(context, R.color.red_50)),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    val typeface = FontLoader2.loadFontResource(context, R.font.ios_semi_bold)
                    if (typeface != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        spannable.setSpan(
                            TypefaceSpan(typeface),
                            start,
                            end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                        )
                    }
                    txt.text = spannable
                } catch (_: Exception) {
                }
                barView.setOnClickListener { onLunarNewYearBarClick(context, container, it) }
                container.addView(barView)
            } else if (actionKey == storyKey) {
                // Story-key bar: no discount text is built, only a gradient title and a
                // Chronometer fed by the exclusive-discount time.
                val barView =
                    LayoutInflater.from(context).inflate(R.layout.layout_discount_super_friday_spark_bar, container, false)
                val chronometer = barView.findViewById<Chronometer>(R.id.spark_layout_chrono)
                val superTxt = barView.findViewById<TextView>(R.id.txt_super)
                GradientTextHelper.applyGradient(chronometer, "#D324FF", "#00BBFF")
                GradientTextHelper.applyGradient(superTxt, "#7A0099", "#007099")
                val remaining = NotchPreferences.getExclusiveDiscountRemainingMillis(context)
                if (remaining > 0) {
                    // On zero, hideSparkBar hides and clears the container.
                    startChronometerCountdown(chronometer, remaining) { hideSparkBar(container) }
                } else {
                    // Already expired: the same immediate hide-and-clear as the other Chronometer
                    // bars, with the bar then added into the hidden container.
                    chronometer.text = "00:00:00"
                    container.visibility = View.GONE
                    try {
                        container.removeAllViews()
                    } catch (_: Exception) {}
                }
                barView.setOnClickListener { onFridayStoryBarClick(context, container, it) }
                container.addView(barView)
            } else if (actionKey == superFridayKey) {
                // Scratch bar: its text joins the prefix, highlight and suffix strings with single
                // spaces, and the highlight is made bold and black.
                val barView =
                    LayoutInflater.from(context).inflate(R.layout.layout_discount_super_friday_pager_bar, container, false)
                try {
                    // The lookup is typed as MyLanguageTextView, so a view of another type under
                    // this id throws a cast error into the inner catch and the layout text stays.
                    val txt = barView.findViewById<MyLanguageTextView>(R.id.txtScratchReward)
                    val prefix = StringResolver.getString(context, R.string.scratch_and_win_a)
                    val highlight = StringResolver.getString(context, R.string.surprise)
                    val suffix = StringResolver.getString(context, R.string.reward)
                    val base = "$prefix $highlight $suffix"
                    val spannable = SpannableString(base)
                    // indexOf finds the first match, so if the prefix already contains the
                    // highlight word, the bold and color land on that earlier occurrence.
                    val start = base.indexOf(highlight)
                    val end = start + highlight.length
                    // Bold comes from StyleSpan, which needs no API check, unlike the TypefaceSpan
                    // used on the other bars.
                    spannable.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannable.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    txt.text = spannable
                } catch (_: Exception) {
                }
                barView.setOnClickListener { onFridayScratchBarClick(context, container, it) }
                container.addView(barView)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Hides and empties the container. The welcome countdown's onEnd calls it only while the
     * welcome bar is still a child of that container.
     */
    fun hideWelcomeBar(container: ViewGroup) { container.visibility = View.GONE; try { container.removeAllViews() } catch (_: Exception) {} }

    /**
     * End callback for the exclusive bar's Chronometer. It takes the same two steps as
     * hideWelcomeBar.
     */
    fun hideExclusiveBar(container: ViewGroup) { container.visibility = View.GONE; try { container.removeAllViews() } catch (_: Exception) {} }

    /**
     * End callback for the story-key bar's Chronometer.
     */
    fun hideSparkBar(container: ViewGroup) { container.visibility = View.GONE; try { container.removeAllViews() } catch (_: Exception) {} }

    /**
     * End callback for the Christmas countdown bar's Chronometer.
     */
    fun hideChristmasBar(container: ViewGroup) { container.visibility = View.GONE; try { container.removeAllViews() } catch (_: Exception) {} }

    /**
     * End callback for the New Year countdown bar's Chronometer.
     */
    fun hideNewYearBar(container: ViewGroup) { container.visibility = View.GONE; try { container.removeAllViews() } catch (_: Exception) {} }

    /**
     * Tap handler for the welcome bar, and the pattern every handler below follows. It logs the
     * tap and, when offline, shows ConnectionDialog and stops. Otherwise it hides and clears the
     * container if either always flag is true, or opens the deal activity.
     */
    fun onWelcomeOfferBarClick(context: Context, container: ViewGroup, view: View) {
        // Logged before the network check, so offline taps are counted too.
        MyAppIsland.logEvent(context, "DiscountBar", "WelcomeOfferBar")
        // An offline tap opens nothing and leaves the bar in place.
        if (!NetworkUtils.isNetworkConnected(context)) { ConnectionDialog.showDialog(context); return }
        // alwaysEnabled is checked first, and isAlwaysAllowed is read only when it returns false.
        if (AppSettings.alwaysEnabled(context) || NotchPreferences.isAlwaysAllowed(context)) { container.visibility = View.GONE; try { container.removeAllViews() } catch (_: Exception) {} } else context.startActivity(Intent(context, DiscountWelcomeGiftActivity::class.java))
    }
    /**
     * Plain Christmas bar tap; opens DiscountChristmasDealActivity.
     */
    fun onChristmasDayBarClick(context: Context, container: ViewGroup, view: View) {
        MyAppIsland.logEvent(context, "DiscountBar", "ChristmasDayBar")
        if (!NetworkUtils.isNetworkConnected(context)) { ConnectionDialog.showDialog(context); return }
        if (AppSettings.alwaysEnabled(context) || NotchPreferences.isAlwaysAllowed(context)) { container.visibility = View.GONE; try { container.removeAllViews() } catch (_: Exception) {} } else context.startActivity(Intent(context, DiscountChristmasDealActivity::class.java))
    }
    /**
     * Christmas countdown bar tap; logs ChristmasWeekBar but opens the same activity as
     * onChristmasDayBarClick.
     */
    fun onChristmasWeekBarClick(context: Context, container: ViewGroup, view: View) {
        MyAppIsland.logEvent(context, "DiscountBar", "ChristmasWeekBar")
        if (!NetworkUtils.isNetworkConnected(context)) { ConnectionDialog.showDialog(context); return }
        if (AppSettings.alwaysEnabled(context) || NotchPreferences.isAlwaysAllowed(context)) { container.visibility = View.GONE; try { container.removeAllViews() } catch (_: Exception) {} } else context.startActivity(Intent(context, DiscountChristmasDealActivity::class.java))
    }
    /**
     * Exclusive bar tap; opens DiscountExcusiveDealActivity.
     */
    fun onExclusiveDealBarClick(context: Context, container: ViewGroup, view: View) {
        MyAppIsland.logEvent(context, "DiscountBar", "ExclusiveDealBar")
        if (!NetworkUtils.isNetworkConnected(context)) { ConnectionDialog.showDialog(context); return }
        if (AppSettings.alwaysEnabled(context) || NotchPreferences.isAlwaysAllowed(context)) { container.visibility = View.GONE; try { container.removeAllViews() } catch (_: Exception) {} } else context.startActivity(Intent(context, DiscountExcusiveDealActivity::class.java))
    }
    /**
     * Valentine bar tap; opens DiscountValentineDayDealActivity.
     */
    fun onValentineDayBarClick(context: Context, container: ViewGroup, view: View) {
        MyAppIsland.logEvent(context, "DiscountBar", "ValentineDayBar")
        if (!NetworkUtils.isNetworkConnected(context)) { ConnectionDialog.showDialog(context); return }
        if (AppSettings.alwaysEnabled(context) || NotchPreferences.isAlwaysAllowed(context)) { container.visibility = View.GONE; try { container.removeAllViews() } catch (_: Exception) {} } else context.startActivity(Intent(context, DiscountValentineDayDealActivity::class.java))
    }
    /**
     * Holi Dhuleti bar tap; opens DiscountHoliDhuletiDealActivity.
     */
    fun onHoliDhuletiBarClick(context: Context, container: ViewGroup, view: View) {
        MyAppIsland.logEvent(context, "DiscountBar", "HoliDhuletiBar")
        if (!NetworkUtils.isNetworkConnected(context)) { ConnectionDialog.showDialog(context); return }
        if (AppSettings.alwaysEnabled(context) || NotchPreferences.isAlwaysAllowed(context)) { container.visibility = View.GONE; try { container.removeAllViews() } catch (_: Exception) {} } else context.startActivity(Intent(context, DiscountHoliDhuletiDealActivity::class.java))
    }
    /**
     * Eid al-Fitr bar tap; opens DiscountEidAlFitrDealActivity.
     */
    fun onEidAlFitrBarClick(context: Context, container: ViewGroup, view: View) {
        MyAppIsland.logEvent(context, "DiscountBar", "EidAlFitrBar")
        if (!NetworkUtils.isNetworkConnected(context)) { ConnectionDialog.showDialog(context); return }
        if (AppSettings.alwaysEnabled(context) || NotchPreferences.isAlwaysAllowed(context)) { container.visibility = View.GONE; try { container.removeAllViews() } catch (_: Exception) {} } else context.startActivity(Intent(context, DiscountEidAlFitrDealActivity::class.java))
    }
    /**
     * Patrick's Day bar tap; opens DiscountPatricksDayDealActivity.
     */
    fun onPatricksDayBarClick(context: Context, container: ViewGroup, view: View) {
        MyAppIsland.logEvent(context, "DiscountBar", "PatricksDayBar")
        if (!NetworkUtils.isNetworkConnected(context)) { ConnectionDialog.showDialog(context); return }
        if (AppSettings.alwaysEnabled(context) || NotchPreferences.isAlwaysAllowed(context)) { container.visibility = View.GONE; try { container.removeAllViews() } catch (_: Exception) {} } else context.startActivity(Intent(context, DiscountPatricksDayDealActivity::class.java))
    }
    /**
     * Static New Year bar tap; shares DiscountNewyearDealActivity with onNewYearWeekBarClick.
     */
    fun onNewYearDayBarClick(context: Context, container: ViewGroup, view: View) {
        MyAppIsland.logEvent(context, "DiscountBar", "NewYearDayBar")
        if (!NetworkUtils.isNetworkConnected(context)) { ConnectionDialog.showDialog(context); return }
        if (AppSettings.alwaysEnabled(context) || NotchPreferences.isAlwaysAllowed(context)) { container.visibility = View.GONE; try { container.removeAllViews() } catch (_: Exception) {} } else context.startActivity(Intent(context, DiscountNewyearDealActivity::class.java))
    }
    /**
     * Scratch bar tap for superFridayKey; opens DiscountFridayScratchActivity.
     */
    fun onFridayScratchBarClick(context: Context, container: ViewGroup, view: View) {
        MyAppIsland.logEvent(context, "DiscountBar", "FridayScratchBar")
        if (!NetworkUtils.isNetworkConnected(context)) { ConnectionDialog.showDialog(context); return }
        if (AppSettings.alwaysEnabled(context) || NotchPreferences.isAlwaysAllowed(context)) { container.visibility = View.GONE; try { container.removeAllViews() } catch (_: Exception) {} } else context.startActivity(Intent(context, DiscountFridayScratchActivity::class.java))
    }
    /**
     * Story-key bar tap; opens DiscountFridayPagerActivity rather than the scratch screen.
     */
    fun onFridayStoryBarClick(context: Context, container: ViewGroup, view: View) {
        MyAppIsland.logEvent(context, "DiscountBar", "FridayStoryBar")
        if (!NetworkUtils.isNetworkConnected(context)) { ConnectionDialog.showDialog(context); return }
        if (AppSettings.alwaysEnabled(context) || NotchPreferences.isAlwaysAllowed(context)) { container.visibility = View.GONE; try { container.removeAllViews() } catch (_: Exception) {} } else context.startActivity(Intent(context, DiscountFridayPagerActivity::class.java))
    }
    /**
     * New Year countdown bar tap; logged as NewYearWeekBar.
     */
    fun onNewYearWeekBarClick(context: Context, container: ViewGroup, view: View) {
        MyAppIsland.logEvent(context, "DiscountBar", "NewYearWeekBar")
        if (!NetworkUtils.isNetworkConnected(context)) { ConnectionDialog.showDialog(context); return }
        if (AppSettings.alwaysEnabled(context) || NotchPreferences.isAlwaysAllowed(context)) { container.visibility = View.GONE; try { container.removeAllViews() } catch (_: Exception) {} } else context.startActivity(Intent(context, DiscountNewyearDealActivity::class.java))
    }
    /**
     * Super Sunday bar tap; opens DiscountSuperSundayDealActivity.
     */
    fun onSuperSundayBarClick(context: Context, container: ViewGroup, view: View) {
        MyAppIsland.logEvent(context, "DiscountBar", "SuperSundayBar")
        if (!NetworkUtils.isNetworkConnected(context)) { ConnectionDialog.showDialog(context); return }
        if (AppSettings.alwaysEnabled(context) || NotchPreferences.isAlwaysAllowed(context)) { container.visibility = View.GONE; try { container.removeAllViews() } catch (_: Exception) {} } else context.startActivity(Intent(context, DiscountSuperSundayDealActivity::class.java))
    }
    /**
     * Makar Sankranti bar tap; opens DiscountMakarSankrantiDealActivity.
     */
    fun onMakarSankrantiBarClick(context: Context, container: ViewGroup, view: View) {
        MyAppIsland.logEvent(context, "DiscountBar", "MakarSankrantiBar")
        if (!NetworkUtils.isNetworkConnected(context)) { ConnectionDialog.showDialog(context); return }
        if (AppSettings.alwaysEnabled(context) || NotchPreferences.isAlwaysAllowed(context)) { container.visibility = View.GONE; try { container.removeAllViews() } catch (_: Exception) {} } else context.startActivity(Intent(context, DiscountMakarSankrantiDealActivity::class.java))
    }
    /**
     * Republic Day bar tap; logged as InRepublicDayBar.
     */
    fun onInRepublicDayBarClick(context: Context, container: ViewGroup, view: View) {
        MyAppIsland.logEvent(context, "DiscountBar", "InRepublicDayBar")
        if (!NetworkUtils.isNetworkConnected(context)) { ConnectionDialog.showDialog(context); return }
        if (AppSettings.alwaysEnabled(context) || NotchPreferences.isAlwaysAllowed(context)) { container.visibility = View.GONE; try { container.removeAllViews() } catch (_: Exception) {} } else context.startActivity(Intent(context, DiscountInRepublicDayDealActivity::class.java))
    }
    /**
     * Lunar New Year bar tap; opens DiscountLunarNewYearDealActivity.
     */
    fun onLunarNewYearBarClick(context: Context, container: ViewGroup, view: View) {
        MyAppIsland.logEvent(context, "DiscountBar", "LunarNewYearBar")
        if (!NetworkUtils.isNetworkConnected(context)) { ConnectionDialog.showDialog(context); return }
        if (AppSettings.alwaysEnabled(context) || NotchPreferences.isAlwaysAllowed(context)) { container.visibility = View.GONE; try { container.removeAllViews() } catch (_: Exception) {} } else context.startActivity(Intent(context, DiscountLunarNewYearDealActivity::class.java))
    }
    /**
     * US President bar tap; logs UsPresidentDayBar and opens DiscountUsPresidentDayDealActivity.
     */
    fun onUsPresidentBarClick(context: Context, container: ViewGroup, view: View) {
        MyAppIsland.logEvent(context, "DiscountBar", "UsPresidentDayBar")
        if (!NetworkUtils.isNetworkConnected(context)) { ConnectionDialog.showDialog(context); return }
        if (AppSettings.alwaysEnabled(context) || NotchPreferences.isAlwaysAllowed(context)) { container.visibility = View.GONE; try { container.removeAllViews() } catch (_: Exception) {} } else context.startActivity(Intent(context, DiscountUsPresidentDayDealActivity::class.java))
    }


}
