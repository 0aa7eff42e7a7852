/*
 * Builds the island's user-visible strings in the language chosen in the app settings. Resource
 * lookups go through a per-language Resources cache and fall back to the context's own resources,
 * and texts with numeric placeholders are expanded into strings and plurals. The cricket messages
 * are assembled from localized pieces and, when themed, coloured with AppPreferences' notch text
 * color at full or 70% opacity in regular or bold type. It also computes "time ago" labels and
 * checks two app-ops by reflection, keeping the results in overlayAllowed and popupAllowed. Many
 * public functions only forward to these under other names.
 */
package app.recorder

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.os.Binder
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.core.graphics.ColorUtils
import app.notch2.TypefaceProvider
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.zentenix.notchscreenview.utils.SharedPrefer
import java.lang.ref.WeakReference
import java.util.Locale

object StringResolver {
    /**
     * Group 1 takes the digits of ${n} and group 2 those of {n}; the digits are used directly as a
     * resource id.
     */
    private val placeholderRegex = Regex("""\$\{(\d+)\}|\{(\d+)\}""")
    /**
     * Matches [id,quantity], with spaces allowed after the comma, for plural lookups.
     */
    private val rangeRegex       = Regex("""\[(\d+),\s*(\d+)]""")
    /**
     * Written by checkPermissions, which sets them to true whenever a check cannot be made.
     */
    var overlayAllowed = false
    var popupAllowed = false

    /**
     * Callers that hold the resolver as a value, under any of these names, reach this same object.
     */
    val instance: StringResolver
        get() = this
    val formatter: StringResolver
        get() = this
    val WeatherTextFormatter: StringResolver
        get() = this

    /**
     * Returns overlayAllowed && popupAllowed and leaves both fields set. Each app-op is read
     * through the int-op overload of checkOpNoThrow, fetched by reflection, with
     * Binder.getCallingUid() and the package name. Only MODE_ALLOWED counts as allowed; a failed
     * reflection call also counts as allowed.
     */
    fun checkPermissions(context: Context): Boolean {

        try {
            // First, check if the permanent lock is active
            val isPermanentlyLocked =
                NotchPreferences(context).isPermanentLockNotFound()

            // When the preference reports the permanent lock, the overlay check is skipped and
            // taken as allowed; the pop-up check still runs.
            if (isPermanentlyLocked) {
                overlayAllowed = true
            } else {
                try {
                    val appOpsManager =
                        context.getSystemService(Context.APP_OPS_SERVICE) as android.app.AppOpsManager
                    val method = android.app.AppOpsManager::class.java.getDeclaredMethod(
                        "checkOpNoThrow",
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        String::class.java
                    )
                    val mode = method.invoke(
                        appOpsManager,
                        10020,
                        Binder.getCallingUid(),
                        context.packageName
                    ) as Int
                    overlayAllowed = (mode == android.app.AppOpsManager.MODE_ALLOWED)
                } catch (_: Exception) {
                    // Fallback if reflection fails
                    overlayAllowed = true
                }

            }

            // Check popup permission
            try {
                val appOpsManager =
                    context.getSystemService(Context.APP_OPS_SERVICE) as android.app.AppOpsManager
                try {
                    val method = android.app.AppOpsManager::class.java.getDeclaredMethod(
                        "checkOpNoThrow",
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        String::class.java
                    )
                    val mode = method.invoke(
                        appOpsManager,
                        10021,
                        Binder.getCallingUid(),
                        context.packageName
                    ) as Int
                    popupAllowed = (mode == android.app.AppOpsManager.MODE_ALLOWED)
                } catch (_: Exception) {
                    // Fallback if reflection fails
                    popupAllowed = true
                }
                
            } catch (_: Exception) {
                // Fallback if system APIs are not available
                popupAllowed = true
            }

            // Both must be allowed, so one op that is not allowed makes the whole check false.
            return overlayAllowed && popupAllowed
        } catch (_: Exception) {
            // Fallback if system APIs are not available
            overlayAllowed = true
            // An exception outside the inner handlers returns true without touching popupAllowed,
            // which keeps its earlier value.
            return true
        }
    }

    /**
     * Joins team, needs, the runs plural, from, the balls plural and to-win with no separators
     * added, so any spacing must come from the resources. For example, runs "12" and balls "8"
     * select the plurals for 12 and 8, while non-numeric counts select the plural for 0. Unthemed
     * callers get a plain String.
     */
    fun buildTargetMessage(context: Context, team:String, runs:String,balls:String, applyTheme: Boolean = true): CharSequence {
        val runsCount = runs.toIntOrNull() ?: 0
        val ballsCount = balls.toIntOrNull() ?: 0
        
        val needsString = getLocalizedString(context, R.string.needs_)
        val runsString = getLocalizedPlural(context, R.plurals.runs, runsCount)
        val fromString = getLocalizedString(context, R.string.from_)
        val ballsString = getLocalizedPlural(context, R.plurals.balls, ballsCount)
        val toWinString = getLocalizedString(context, R.string.to_win_)
        
        val text = "$team$needsString$runsString$fromString$ballsString$toWinString"
        if (!applyTheme) return text
        return try {
            // Parsing the cached notch color can throw on a malformed value; the catch then
            // returns the plain text.
            val primary = Color.parseColor(AppPreferences.getNotchTextColor())
            val imp = withAlpha(primary, 1f)
            val sec = withAlpha(primary, 0.7f)
            val rgFont = TypefaceProvider.getRegularTypeface(context)
            val bdFont = TypefaceProvider.getBoldTypeface(context)
            
            val builder = SpannableStringBuilder(text)
            
            // The team and the two counts are bold at full opacity; the connecting words are
            // regular at 70%.
            applyHighlight(builder, team, imp, bdFont)
            applyHighlight(builder, needsString, sec, rgFont)
            applyHighlight(builder, runsString, imp, bdFont)
            applyHighlight(builder, fromString, sec, rgFont)
            applyHighlight(builder, ballsString, imp,  bdFont)
            applyHighlight(builder, toWinString, sec, rgFont)
            builder
        } catch (e: Exception) {
            text // Fallback to plain text if theme/colors fail
        }
    }

    /**
     * Styles only the first occurrence of target in the whole text. A piece that also appears
     * earlier, for example inside the team name, is styled at that earlier position, and a piece
     * that is absent stays unstyled. With a null typeface only the color is set.
     */
    private fun applyHighlight(builder: SpannableStringBuilder, target: String, color: Int, typeface: Typeface?) {
        val index = builder.indexOf(target)
        if (index != -1) {
            val end = index + target.length
            builder.setSpan(ForegroundColorSpan(color), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (typeface != null) {
                builder.setSpan(TypefaceSpanCompat(typeface), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }
    /**
     * The alpha is truncated into 0..255: 1f gives 255 and 0.7f gives 178.
     */
    private fun withAlpha(color: Int, alpha: Float): Int {
        return ColorUtils.setAlphaComponent(color, (alpha * 255).toInt())
    }

    // Whole text in the regular font and the full-opacity notch text color
    fun applyPrimaryStyle(text: String, context: Context): CharSequence {
        val imp = withAlpha(Color.parseColor(AppPreferences.getNotchTextColor()), 1f)
        val spannable = SpannableString(text)
        val rgFont = TypefaceProvider.getRegularTypeface(context)
        if (rgFont != null) {
            spannable.setSpan(TypefaceSpanCompat(rgFont), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        spannable.setSpan(ForegroundColorSpan(imp), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    /**
     * The prefix is in_spuperover formatted with count, followed by the target message built with
     * the same applyTheme flag.
     */
    fun buildSuperOverMessage(
        context: Context,
        team: String,
        runs: String,
        balls: String,
        count: String,
        applyTheme: Boolean = true
    ): CharSequence {
        val target = buildTargetMessage(context, team, runs, balls, applyTheme)
        val prefixText = context.getString(R.string.in_spuperover, count)

        val prefix = SpannableString(prefixText)


        val full = SpannableStringBuilder()

        if (!applyTheme) {
            full.append(prefixText)
            full.append(target)
            return full
        }

        try {
            val primary = Color.parseColor(AppPreferences.getNotchTextColor())
            val imp = withAlpha(primary, 1f)
            val sec = withAlpha(primary, 0.7f)

            // The whole prefix first gets 70% opacity and bold type, and the part after the first
            // space then gets full opacity layered over it. Example: a prefix "ab cd" has its
            // first space at 2, so "cd" (3 to 5) is drawn at full strength while "ab " stays at
            // 70%.
            prefix.setSpan(
                ForegroundColorSpan(sec),
                0,
                prefixText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val bdFont = TypefaceProvider.getBoldTypeface(context)
            if (bdFont != null) {
                prefix.setSpan(
                    TypefaceSpanCompat(bdFont),
                    0,
                    prefixText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            // Highlight the part after the first space
            val spaceIdx = prefixText.indexOf(" ")
            if (spaceIdx >= 0) {
                val start = spaceIdx + 1
                // Skips a prefix whose first space is its last character, which would leave an
                // empty range.
                if (start < prefixText.length) {
                    val end = prefixText.length
                    prefix.setSpan(
                        ForegroundColorSpan(imp),
                        start,
                        end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    val valueFont = TypefaceProvider.getBoldTypeface(context)
                    if (valueFont != null) {
                        prefix.setSpan(
                            TypefaceSpanCompat(valueFont),
                            start,
                            end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            }

            full.append(prefix)
            full.append(target)
            return full
        } catch (_: Exception) {
            // Fall back to plain text without theme styling
            full.append(prefixText)
            // full is still empty here because appending happens only after all styling. The
            // fallback therefore holds the plain prefix followed by the target as already built,
            // which may be themed.
            full.append(target)
            return full
        }
    }

    /**
     * Formats toss_status_normal with team and choice. When themed, the whole text is set regular
     * at 70%, then the first occurrence of team and the last occurrence of choice are set bold at
     * full opacity.
     */
    fun buildTossMessage(context: Context, team: String, choice:String, applyTheme: Boolean = true): CharSequence {
        val text = getLocalizedString(context, R.string.toss_status_normal, team, choice)
        
        if (!applyTheme) return text

        val spannable = SpannableString(text)

        // Try to find segments to highlight
        try {
            val primary = Color.parseColor(AppPreferences.getNotchTextColor())
            val imp = withAlpha(primary, 1f)
            val sec = withAlpha(primary, 0.7f)

            val teamIdx = text.indexOf(team)
            val choiceIdx = text.lastIndexOf(choice)

            spannable.setSpan(ForegroundColorSpan(sec), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            TypefaceProvider.getRegularTypeface(context)?.let { spannable.setSpan(TypefaceSpanCompat(it), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }

            if (teamIdx >= 0) {
                spannable.setSpan(ForegroundColorSpan(imp), teamIdx, teamIdx + team.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                TypefaceProvider.getBoldTypeface(context)?.let { spannable.setSpan(TypefaceSpanCompat(it), teamIdx, teamIdx + team.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }
            }
            if (choiceIdx >= 0) {
                spannable.setSpan(ForegroundColorSpan(imp), choiceIdx, choiceIdx + choice.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                TypefaceProvider.getBoldTypeface(context)?.let { spannable.setSpan(TypefaceSpanCompat(it), choiceIdx, choiceIdx + choice.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }
            }
        } catch (e: Exception) {
            // On any error, return whatever spans were applied so far
        }

        return spannable
    }

    // Timestamps older than 20 days are treated as the current time
    fun clampTimestamp(timestamp: Long): Long {
        val now = System.currentTimeMillis()
        val minPast = now - 1728000000L

        // Example: a timestamp 19 days old passes through unchanged, and one 21 days old becomes
        // now. Future timestamps are also returned unchanged.
        return when {
            timestamp < minPast -> now
            else -> timestamp
        }
    }

    /**
     * Converts a timestamp into a "time ago" format with localized strings.
     *
     * @param context The Context to access localized resources
     * @param timestamp The timestamp in milliseconds to convert
     */
    fun getTimeAgo(context: Context?, timestamp: Long?): String {
        // Without a context, an English literal is returned because no resources can be read.
        if (context == null) return "Just now"

        if (timestamp == null) {
            return getLocalizedString(context, R.string.just_now)
        }

        val timestampValue = clampTimestamp(timestamp)
        val diffMs = System.currentTimeMillis() - timestampValue
        val diffSecs = diffMs / 1000
        val diffMins = diffSecs / 60
        val diffHours = diffMins / 60
        val diffDays = diffHours / 24

        // The integer divisions truncate: 90 minutes ago gives diffMins 90 and diffHours 1, so the
        // hours text with 1, and 25 hours ago gives 1 day. A future timestamp makes diffSecs
        // negative, which falls into just now.
        return when {
            diffSecs < 60 -> getLocalizedString(context, R.string.just_now)
            diffMins < 60 -> getLocalizedStringLong(context, R.string.minutes_ago, diffMins)
            diffHours < 24 -> getLocalizedStringLong(context, R.string.hours_ago, diffHours)
            else -> getLocalizedStringLong(context, R.string.days_ago, diffDays)
        }
    }

    /**
     * Keyed by language code. The weak references let a Resources object be collected, after which
     * it is rebuilt on the next lookup; entries are never removed.
     */
    private val localizedResourcesCache = LinkedHashMap<String, WeakReference<Resources>>()

    /**
     * A null or blank language means English. On a cache miss it builds Resources from a copy of
     * the context's configuration and also sets the process default Locale, which the
     * String.format call in getLocalizedString then uses; a cache hit leaves the default
     * unchanged. Returns null if creation throws.
     */
    fun localizedResources(context: Context, lang: String?): Resources? {
        val key = if (lang.isNullOrBlank()) "en" else lang
        localizedResourcesCache[key]?.get()?.let { return it }
        return try {
            val config = Configuration(context.resources.configuration)
            val locale = Locale(key)
            Locale.setDefault(locale)
            config.setLocale(locale)
            val resources = context.createConfigurationContext(config).resources
            localizedResourcesCache[key] = WeakReference(resources)
            resources
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * quantity both selects the plural form and fills its format argument. Any failure retries
     * with the context's own resources.
     */
    fun getLocalizedPlural(context: Context, resId: Int, quantity: Int): String {
        return try {
            val currentLang = SharedPrefer.getCurrentSelectedLang(context).takeUnless { it.isNullOrBlank() } ?: "en"
            val localizedResources = localizedResources(context, currentLang)
            localizedResources?.getQuantityString(resId, quantity, quantity)
                ?: context.resources.getQuantityString(resId, quantity, quantity)
        } catch (_: Exception) {
            context.resources.getQuantityString(resId, quantity, quantity)
        }
    }

    /**
     * Formatting happens after the lookup with String.format on the raw pattern. If the localized
     * path throws, it retries through the context, and returns an empty string if that also fails.
     */
    fun getLocalizedString(context: Context, resId: Int, vararg formatArgs: Any?): String {
        return try {
            val currentLang = SharedPrefer.getCurrentSelectedLang(context).takeUnless { it.isNullOrBlank() } ?: "en"
            val localizedResources = localizedResources(context, currentLang)
            val raw = localizedResources?.getString(resId) ?: context.getString(resId)
            if (formatArgs.isNotEmpty()) {
                String.format(raw, *formatArgs)
            } else {
                raw
            }
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                if (formatArgs.isNotEmpty()) context.getString(resId, *formatArgs) else context.getString(resId)
            } catch (_: Exception) { "" }
        }
    }

    /**
     * Same lookup with one Long argument; the last fallback is the number itself, for example "5"
     * when minutes_ago cannot be read.
     */
    fun getLocalizedStringLong(context: Context, resId: Int, arg: Long): String {
        return try {
            val currentLang = SharedPrefer.getCurrentSelectedLang(context).takeUnless { it.isNullOrBlank() } ?: "en"
            val localizedResources = localizedResources(context, currentLang)
            localizedResources?.getString(resId, arg) ?: context.getString(resId, arg)
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                context.getString(resId, arg)
            } catch (_: Exception) { arg.toString() }
        }
    }

    // Other names callers use for the lookups above.
    fun getString(context: Context, resId: Int, vararg formatArgs: Any?): String =
        getLocalizedString(context, resId, *formatArgs)

    fun resolve(context: Context, resId: Int, vararg formatArgs: Any?): String =
        getLocalizedString(context, resId, *formatArgs)

    fun resolveString(context: Context, resId: Int, vararg formatArgs: Any?): String =
        getLocalizedString(context, resId, *formatArgs)

    fun format(context: Context, resId: Int, vararg formatArgs: Any?): String =
        getLocalizedString(context, resId, *formatArgs)

    fun getFormattedString(context: Context, resId: Int, vararg formatArgs: Any?): String =
        getLocalizedString(context, resId, *formatArgs)

    /**
     * Takes an array instead of varargs and spreads it, so both forms reach the same lookup.
     */
    fun formatString(context: Context, resId: Int, formatArgs: Array<out Any?>): String =
        getLocalizedString(context, resId, *formatArgs)

    fun formatString(context: Context, resId: Int, arg: Long): String =
        getLocalizedStringLong(context, resId, arg)

    fun localizeValue(context: Context, input: String): String = resolvePlaceholders(context, input)

    /**
     * Both names style the given text as it is; no resource lookup or placeholder expansion
     * happens.
     */
    fun localizeText(text: String, context: Context): CharSequence = applyPrimaryStyle(text, context)

    fun resolveLiteral(text: String, context: Context): CharSequence = applyPrimaryStyle(text, context)

    fun normalizeTime(timestamp: Long): Long = clampTimestamp(timestamp)

    // Cricket texts, under the names the score models and the score card binder use.
    fun resolveTarget(context: Context, team: String, runs: String, balls: String, applyTheme: Boolean = true): CharSequence =
        buildTargetMessage(context, team, runs, balls, applyTheme)

    fun formatInningsStatus(context: Context, team: String, runs: String, balls: String, applyTheme: Boolean = true): CharSequence =
        buildTargetMessage(context, team, runs, balls, applyTheme)

    fun resolveSuperOverTarget(context: Context, team: String, runs: String, balls: String, count: String, applyTheme: Boolean = true): CharSequence =
        buildSuperOverMessage(context, team, runs, balls, count, applyTheme)

    fun formatLiveStatus(context: Context, team: String, runs: String, balls: String, count: String, applyTheme: Boolean = true): CharSequence =
        buildSuperOverMessage(context, team, runs, balls, count, applyTheme)

    fun resolveTossInfo(context: Context, team: String, choice: String, applyTheme: Boolean = true): CharSequence =
        buildTossMessage(context, team, choice, applyTheme)

    fun formatResult(context: Context, team: String, choice: String, applyTheme: Boolean = true): CharSequence =
        buildTossMessage(context, team, choice, applyTheme)

    // The Xiaomi lock-screen and pop-up permission check, under the names the screens use.
    fun hasLockScreenPermission(context: Context): Boolean = checkPermissions(context)

    fun isLockScreenPermitted(context: Context): Boolean = checkPermissions(context)

    fun isNotchAccessibilityEnabled(context: Context): Boolean = checkPermissions(context)

    fun isOverlayReady(context: Context): Boolean = checkPermissions(context)

    /**
     * Converts input like "{2}" or "${2}" or "[2,2]" into a localized string.
     * Falls back to the original text on failure.
     */
    fun resolvePlaceholders(context: Context, input: String): String {
        // Text with neither a brace nor a bracket skips both regex passes and is returned
        // unchanged.
        if (!input.contains("{") && !input.contains("[")) return input

        var result = input

        try {
            // 1️⃣ Replace ${id} or {id} with getString(id)
            result = placeholderRegex.replace(result) { match ->
                val id = match.groups[1]?.value ?: match.groups[2]?.value ?: return@replace match.value
                try {
                    // An id that is not a resource becomes an empty string, because
                    // getLocalizedString catches its own errors. Only digits too long for an Int
                    // keep the original placeholder.
                    getLocalizedString(context, id.toInt())
                } catch (_: Exception) {
                    match.value
                }
            }

            // 2️⃣ Replace [n,n] with getQuantityString(id, n)
            result = rangeRegex.replace(result) { match ->
                val id = match.groupValues[1]
                // Runs on the output of the first pass, so a looked-up string that itself contains
                // [a,b] is expanded too. Example: "[5,3]" becomes plural resource 5 for quantity
                // 3; if that lookup throws, the bracket text stays.
                val quantity = match.groupValues[2]
                try {
                    getLocalizedPlural(context, id.toInt(), quantity.toInt())
                } catch (_: Exception) {
                    match.value
                }
            }

        } catch (e: Exception) {
            // fallback safe
        }

        return result
    }
}
