/*
 * Collects a 0-to-5 star rating and an optional issue note for each of seven app features, plus
 * one free-text suggestion, and hands them to a mail app as a prefilled message. onCreate groups
 * each feature's five star views into a list, clears all state through resetSurvey, then wires the
 * listeners. A star tap sets that feature's rating field and redraws the row through updateStars.
 * An issue row opens showReportDialog, whose Done button runs submitIssueReport to store the text
 * and restyle the row through setIssueState. sendFeedbackEmail reads those same fields to build
 * the body, and one second after launching mail it resets the survey and shows a thanks dialog.
 */
package com.zentenix.notchscreenviex.activity

import app.notch2.QuickToggleHelper

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView

import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.customthemeviews.MyLanguageTextView
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.helpers.NetworkUtils
import com.zentenix.notchscreenview.utils.AppSettings
import com.zentenix.notchscreenview.utils.SharedPrefer

import androidx.core.content.ContextCompat

import androidx.activity.enableEdgeToEdge

import androidx.core.view.WindowInsetsCompat

import androidx.core.view.ViewCompat

import java.util.Locale

/**
 * State is held only in plain fields and nothing is read from savedInstanceState, so each run of
 * onCreate starts an empty survey through resetSurvey.
 */
class SurveyActivity : BaseActivity() {
    /**
     * Issue note per feature: null means no note. submitIssueReport stores only non-empty text and
     * otherwise sets null, resetSurvey sets null, and sendFeedbackEmail adds a section whenever
     * the value is non-null.
     */
    var callIssueText: String? = null
    var notifIssueText: String? = null
    var musicIssueText: String? = null
    var chargingIssueText: String? = null
    var weatherIssueText: String? = null
    var customizationIssueText: String? = null
    var easeIssueText: String? = null

    /**
     * Rating per feature, kept in 0..5 where 0 means unrated; the click handlers set index + 1
     * from a five-item star list, so the value never exceeds 5.
     */
    var callRating = 0
    var notifRating = 0
    var musicRating = 0
    var chargingRating = 0
    var weatherRating = 0
    var customizationRating = 0
    var easeRating = 0
    /**
     * Star views per feature in left-to-right order, null until onCreate builds them; updateStars
     * returns early on null and the reset loops skip a null list.
     */
    var callStars: List<ImageView>? = null
    var notifStars: List<ImageView>? = null
    var musicStars: List<ImageView>? = null
    var chargingStars: List<ImageView>? = null
    var weatherStars: List<ImageView>? = null
    var customizationStars: List<ImageView>? = null
    var easeStars: List<ImageView>? = null

    /**
     * Chooses the dark or light drawable for unselected stars. onCreate sets it before
     * resetSurvey, so the first redraw already uses the right variant.
     */
    var isDarkTheme = false

    /**
     * Lazy lookups run findViewById once and cache the result, so they must first be read after
     * setContentView in onCreate, or the cached lookup would come from an empty window.
     */
    val callIssueLayout by lazy { findViewById<LinearLayout>(R.id.bgCallIssueLayout) }
    val notifIssueLayout by lazy { findViewById<LinearLayout>(R.id.bgNotifIssueLayout) }
    val musicIssueLayout by lazy { findViewById<LinearLayout>(R.id.bgMusicIssueLayout) }
    val chargingIssueLayout by lazy { findViewById<LinearLayout>(R.id.bgChargingIssueLayout) }
    val weatherIssueLayout by lazy { findViewById<LinearLayout>(R.id.bgWeatherIssueLayout) }
    val customizationIssueLayout by lazy { findViewById<LinearLayout>(R.id.bgCustomizationIssueLayout) }
    val easeIssueLayout by lazy { findViewById<LinearLayout>(R.id.bgEaseToUseIssueLayout) }
    val noteLayout by lazy { findViewById<LinearLayout>(R.id.layoutMoreSuggestion) }
    val backButton by lazy { findViewById<LinearLayout>(R.id.backButton) }
    val submitCard by lazy { findViewById<CardView>(R.id.cv_submit) }

    val scrollView by lazy { findViewById<NestedScrollView>(R.id.nestedScrollView) }
    val noteEdit by lazy { findViewById<EditText>(R.id.note_edt) }

    /**
     * Labels on each issue row, whose text and colour setIssueState switches between the report
     * and edit states.
     */
    val callReportIssue by lazy { findViewById<MyLanguageTextView>(R.id.callReportIssue) }
    val notifReportIssue by lazy { findViewById<MyLanguageTextView>(R.id.notifReportIssue) }
    val musicReportIssue by lazy { findViewById<MyLanguageTextView>(R.id.musicReportIssue) }
    val chargingReportIssue by lazy { findViewById<MyLanguageTextView>(R.id.chargingAnimReportIssue) }
    val weatherReportIssue by lazy { findViewById<MyLanguageTextView>(R.id.weatherReportIssue) }
    val customizationReportIssue by lazy { findViewById<MyLanguageTextView>(R.id.customizationReportIssue) }
    val easeReportIssue by lazy { findViewById<MyLanguageTextView>(R.id.easeToUseReportIssue) }


    /**
     * Per-row edit icons: setIssueState makes one VISIBLE only while its feature has stored issue
     * text, and GONE otherwise.
     */
    val callEditIcon by lazy { findViewById<ImageView>(R.id.img_edt_call) }
    val notifEditIcon by lazy { findViewById<ImageView>(R.id.img_edt_notif) }
    val musicEditIcon by lazy { findViewById<ImageView>(R.id.img_edt_music) }
    val chargingEditIcon by lazy { findViewById<ImageView>(R.id.img_edt_charging) }
    val weatherEditIcon by lazy { findViewById<ImageView>(R.id.img_edt_weather) }
    val customizationEditIcon by lazy { findViewById<ImageView>(R.id.img_edt_customization) }
    val easeEditIcon by lazy { findViewById<ImageView>(R.id.img_edt_ease) }

    /**
     * Star views in the order 1 to 5, which becomes index 0 to 4 when onCreate puts them into
     * callStars; the click handler turns that index into the rating.
     */
    val callRate1 by lazy { findViewById<ImageView>(R.id.callRate1) }
    val callRate2 by lazy { findViewById<ImageView>(R.id.callRate2) }
    val callRate3 by lazy { findViewById<ImageView>(R.id.callRate3) }
    val callRate4 by lazy { findViewById<ImageView>(R.id.callRate4) }
    val callRate5 by lazy { findViewById<ImageView>(R.id.callRate5) }

    val notifRate1 by lazy { findViewById<ImageView>(R.id.notifRate1) }
    val notifRate2 by lazy { findViewById<ImageView>(R.id.notifRate2) }
    val notifRate3 by lazy { findViewById<ImageView>(R.id.notifRate3) }
    val notifRate4 by lazy { findViewById<ImageView>(R.id.notifRate4) }
    val notifRate5 by lazy { findViewById<ImageView>(R.id.notifRate5) }

    val musicRate1 by lazy { findViewById<ImageView>(R.id.musicRate1) }
    val musicRate2 by lazy { findViewById<ImageView>(R.id.musicRate2) }
    val musicRate3 by lazy { findViewById<ImageView>(R.id.musicRate3) }
    val musicRate4 by lazy { findViewById<ImageView>(R.id.musicRate4) }
    val musicRate5 by lazy { findViewById<ImageView>(R.id.musicRate5) }

    val chargingNotchRate1 by lazy { findViewById<ImageView>(R.id.chargingNotchRate1) }
    val chargingNotchRate2 by lazy { findViewById<ImageView>(R.id.chargingNotchRate2) }
    val chargingNotchRate3 by lazy { findViewById<ImageView>(R.id.chargingNotchRate3) }
    val chargingNotchRate4 by lazy { findViewById<ImageView>(R.id.chargingNotchRate4) }
    val chargingNotchRate5 by lazy { findViewById<ImageView>(R.id.chargingNotchRate5) }

    val weatherRate1 by lazy { findViewById<ImageView>(R.id.weatherRate1) }
    val weatherRate2 by lazy { findViewById<ImageView>(R.id.weatherRate2) }
    val weatherRate3 by lazy { findViewById<ImageView>(R.id.weatherRate3) }
    val weatherRate4 by lazy { findViewById<ImageView>(R.id.weatherRate4) }
    val weatherRate5 by lazy { findViewById<ImageView>(R.id.weatherRate5) }

    val customizationRate1 by lazy { findViewById<ImageView>(R.id.customizationRate1) }
    val customizationRate2 by lazy { findViewById<ImageView>(R.id.customizationRate2) }
    val customizationRate3 by lazy { findViewById<ImageView>(R.id.customizationRate3) }
    val customizationRate4 by lazy { findViewById<ImageView>(R.id.customizationRate4) }
    val customizationRate5 by lazy { findViewById<ImageView>(R.id.customizationRate5) }

    val easeToUseRate1 by lazy { findViewById<ImageView>(R.id.easeToUseRate1) }
    val easeToUseRate2 by lazy { findViewById<ImageView>(R.id.easeToUseRate2) }
    val easeToUseRate3 by lazy { findViewById<ImageView>(R.id.easeToUseRate3) }
    val easeToUseRate4 by lazy { findViewById<ImageView>(R.id.easeToUseRate4) }
    val easeToUseRate5 by lazy { findViewById<ImageView>(R.id.easeToUseRate5) }

    val mainLayout by lazy { findViewById<LinearLayout>(R.id.main) }
    val cardView by lazy { findViewById<CardView>(R.id.cardView) }

    /**
     * Sets the call rating from the tapped star's position and redraws the row. Tapping index 2
     * gives 3 stars, tapping index 0 at rating 3 gives 1, and tapping index 0 at rating 1 gives 0.
     */
    private fun callRatingClick(index: Int, view: View) {
        MyAppIsland.logAnalyticsEvent(this, "SurveyScreen", "CallRatingClick")
        // tapping the first star again while it is the only one selected clears the rating
        callRating = if (index == 0 && callRating == 1) 0 else index + 1
        updateStars(callStars, callRating)
    }

    /**
     * Uses the same toggle rule as callRatingClick, applied to notifRating and notifStars.
     */
    private fun notifRatingClick(index: Int, view: View) {
        MyAppIsland.logAnalyticsEvent(this, "SurveyScreen", "NotifRatingClick")
        notifRating = if (index == 0 && notifRating == 1) 0 else index + 1
        updateStars(notifStars, notifRating)
    }

    /**
     * Uses the same toggle rule as callRatingClick, applied to musicRating and musicStars.
     */
    private fun musicRatingClick(index: Int, view: View) {
        MyAppIsland.logAnalyticsEvent(this, "SurveyScreen", "MusicRatingClick")
        musicRating = if (index == 0 && musicRating == 1) 0 else index + 1
        updateStars(musicStars, musicRating)
    }

    /**
     * Uses the same toggle rule as callRatingClick, applied to chargingRating and chargingStars.
     */
    private fun chargingRatingClick(index: Int, view: View) {
        MyAppIsland.logAnalyticsEvent(this, "SurveyScreen", "ChargingNotchRatingClick")
        chargingRating = if (index == 0 && chargingRating == 1) 0 else index + 1
        updateStars(chargingStars, chargingRating)
    }

    /**
     * Uses the same toggle rule as callRatingClick, applied to weatherRating and weatherStars.
     */
    private fun weatherRatingClick(index: Int, view: View) {
        MyAppIsland.logAnalyticsEvent(this, "SurveyScreen", "WeatherRatingClick")
        weatherRating = if (index == 0 && weatherRating == 1) 0 else index + 1
        updateStars(weatherStars, weatherRating)
    }

    /**
     * Uses the same toggle rule as callRatingClick, applied to customizationRating and
     * customizationStars.
     */
    private fun customizationRatingClick(index: Int, view: View) {
        MyAppIsland.logAnalyticsEvent(this, "SurveyScreen", "CustomizationRatingClick")
        customizationRating = if (index == 0 && customizationRating == 1) 0 else index + 1
        updateStars(customizationStars, customizationRating)
    }

    /**
     * Uses the same toggle rule as callRatingClick, applied to easeRating and easeStars.
     */
    private fun easeRatingClick(index: Int, view: View) {
        MyAppIsland.logAnalyticsEvent(this, "SurveyScreen", "EaseToUseRatingClick")
        easeRating = if (index == 0 && easeRating == 1) 0 else index + 1
        updateStars(easeStars, easeRating)
    }

    /**
     * The string resource serves both as the dialog title and as the key that submitIssueReport
     * compares to pick which feature's fields to update, so it must match the id tested there. The
     * stored text prefills the dialog.
     */
    private fun openCallSurveyDialog(view: View) {
        MyAppIsland.logAnalyticsEvent(this, "SurveyScreen", "OpenCallSurveyDialog")
        showReportDialog(R.string.calls_survey, callIssueText)
    }

    /**
     * Opens the report dialog keyed by R.string.notification_survey, prefilled with
     * notifIssueText.
     */
    private fun openNotifSurveyDialog(view: View) {
        MyAppIsland.logAnalyticsEvent(this, "SurveyScreen", "OpenNotifSurveyDialog")
        showReportDialog(R.string.notification_survey, notifIssueText)
    }

    /**
     * Opens the report dialog keyed by R.string.music_player_survey, prefilled with
     * musicIssueText.
     */
    private fun openMusicSurveyDialog(view: View) {
        MyAppIsland.logAnalyticsEvent(this, "SurveyScreen", "OpenMusicSurveyDialog")
        showReportDialog(R.string.music_player_survey, musicIssueText)
    }

    /**
     * Opens the report dialog keyed by R.string.charging_notch_survey, prefilled with
     * chargingIssueText.
     */
    private fun openChargingSurveyDialog(view: View) {
        MyAppIsland.logAnalyticsEvent(this, "SurveyScreen", "OpenChargingSurveyDialog")
        showReportDialog(R.string.charging_notch_survey, chargingIssueText)
    }

    /**
     * This row is keyed by R.string.weather_info rather than a survey-named string;
     * submitIssueReport tests the same id, so the two must change together.
     */
    private fun openWeatherSurveyDialog(view: View) {
        MyAppIsland.logAnalyticsEvent(this, "SurveyScreen", "OpenWeatherSurveyDialog")
        showReportDialog(R.string.weather_info, weatherIssueText)
    }

    /**
     * Opens the report dialog keyed by R.string.customization_survey, prefilled with
     * customizationIssueText.
     */
    private fun openCustomizationSurveyDialog(view: View) {
        MyAppIsland.logAnalyticsEvent(this, "SurveyScreen", "OpenCustomizationSurveyDialog")
        showReportDialog(R.string.customization_survey, customizationIssueText)
    }

    /**
     * Opens the report dialog keyed by R.string.ease_of_use_survey, prefilled with easeIssueText.
     */
    private fun openEaseToUseSurveyDialog(view: View) {
        MyAppIsland.logAnalyticsEvent(this, "SurveyScreen", "OpenEaseToUseSurveyDialog")
        showReportDialog(R.string.ease_of_use_survey, easeIssueText)
    }

    /**
     * Leaves the screen through the normal back handling, after logging the tap.
     */
    private fun closeButtonClick(view: View) {
        MyAppIsland.logAnalyticsEvent(this, "SurveyScreen", "Close")
        onBackPressed()
    }

    /**
     * The submit card's click handler; all of the body building happens in sendFeedbackEmail.
     */
    private fun sendMailClick(view: View) {
        MyAppIsland.logAnalyticsEvent(this, "SurveyScreen", "SendMail")
        sendFeedbackEmail()
    }

    /**
     * Routes the dialog's text to one feature by comparing issueType with the string ids used by
     * the open handlers. Non-empty text is stored and shows the edit state with a green tint and a
     * visible icon. Empty text clears the field to null and restores the blue report state. Text
     * made only of spaces counts as non-empty. An id that matches no branch changes nothing, but
     * the dialog is still dismissed.
     */
    private fun submitIssueReport(edtIssue: EditText, issueType: Int, surveyDialog: Dialog) {
        // Focus is cleared before the dialog closes, so the field no longer holds focus when the
        // keyboard is hidden.
        edtIssue.clearFocus()
        if (issueType == R.string.calls_survey) { // call type
            MyAppIsland.logAnalyticsEvent(this, "SurveyScreen", "EditCallSurvey")
            if (edtIssue.text.toString().isNotEmpty()) {
                callIssueText = edtIssue.text.toString()
                setIssueState(this@SurveyActivity, R.string.edit_issue, R.color.greenlight, R.color.green03, View.VISIBLE, callReportIssue, callEditIcon, callIssueLayout)
            } else {
                callIssueText = null
                setIssueState(this@SurveyActivity, R.string.report_issue, R.color.blue, R.color.blue03, View.GONE, callReportIssue, callEditIcon, callIssueLayout)
            }
        } else if (issueType == R.string.notification_survey) { // notifications type
            MyAppIsland.logAnalyticsEvent(this, "SurveyScreen", "EditNotifSurvey")
            if (edtIssue.text.toString().isNotEmpty()) {
                notifIssueText = edtIssue.text.toString()
                setIssueState(this@SurveyActivity, R.string.edit_issue, R.color.greenlight, R.color.green03, View.VISIBLE, notifReportIssue, notifEditIcon, notifIssueLayout)
            } else {
                notifIssueText = null
                setIssueState(this@SurveyActivity, R.string.report_issue, R.color.blue, R.color.blue03, View.GONE, notifReportIssue, notifEditIcon, notifIssueLayout)
            }
        } else if (issueType == R.string.music_player_survey) { // music issue
            MyAppIsland.logAnalyticsEvent(this, "SurveyScreen", "EditMusicSurvey")
            if (edtIssue.text.toString().isNotEmpty()) {
                musicIssueText = edtIssue.text.toString()
                setIssueState(this@SurveyActivity, R.string.edit_issue, R.color.greenlight, R.color.green03, View.VISIBLE, musicReportIssue, musicEditIcon, musicIssueLayout)
            } else {
                musicIssueText = null
                setIssueState(this@SurveyActivity, R.string.report_issue, R.color.blue, R.color.blue03, View.GONE, musicReportIssue, musicEditIcon, musicIssueLayout)
            }
        } else if (issueType == R.string.charging_notch_survey) { // charging type
            MyAppIsland.logAnalyticsEvent(this, "SurveyScreen", "EditChargingSurvey")
            if (edtIssue.text.toString().isNotEmpty()) {
                chargingIssueText = edtIssue.text.toString()
                setIssueState(this@SurveyActivity, R.string.edit_issue, R.color.greenlight, R.color.green03, View.VISIBLE, chargingReportIssue, chargingEditIcon, chargingIssueLayout)
            } else {
                chargingIssueText = null
                setIssueState(this@SurveyActivity, R.string.report_issue, R.color.blue, R.color.blue03, View.GONE, chargingReportIssue, chargingEditIcon, chargingIssueLayout)
            }
        } else if (issueType == R.string.weather_info) { // weather type
            MyAppIsland.logAnalyticsEvent(this, "SurveyScreen", "EditWeatherSurvey")
            if (edtIssue.text.toString().isNotEmpty()) {
                weatherIssueText = edtIssue.text.toString()
                setIssueState(this@SurveyActivity, R.string.edit_issue, R.color.greenlight, R.color.green03, View.VISIBLE, weatherReportIssue, weatherEditIcon, weatherIssueLayout)
            } else {
                weatherIssueText = null
                setIssueState(this@SurveyActivity, R.string.report_issue, R.color.blue, R.color.blue03, View.GONE, weatherReportIssue, weatherEditIcon, weatherIssueLayout)
            }
        } else if (issueType == R.string.customization_survey) { // customization type
            MyAppIsland.logAnalyticsEvent(this, "SurveyScreen", "EditCustomizationSurvey")
            if (edtIssue.text.toString().isNotEmpty()) {
                customizationIssueText = edtIssue.text.toString()
                setIssueState(this@SurveyActivity, R.string.edit_issue, R.color.greenlight, R.color.green03, View.VISIBLE, customizationReportIssue, customizationEditIcon, customizationIssueLayout)
            } else {
                customizationIssueText = null
                setIssueState(this@SurveyActivity, R.string.report_issue, R.color.blue, R.color.blue03, View.GONE, customizationReportIssue, customizationEditIcon, customizationIssueLayout)
            }
        } else if (issueType == R.string.ease_of_use_survey) { // ease of use type
            MyAppIsland.logAnalyticsEvent(this, "SurveyScreen", "EditEaseToUseSurvey")
            if (edtIssue.text.toString().isNotEmpty()) {
                easeIssueText = edtIssue.text.toString()
                setIssueState(
                    this@SurveyActivity,
                    R.string.edit_issue,
                    R.color.greenlight,
                    R.color.green03,
                    View.VISIBLE,
                    easeReportIssue,
                    easeEditIcon,
                    easeIssueLayout
                )
            } else {
                easeIssueText = null
                setIssueState(this@SurveyActivity, R.string.report_issue, R.color.blue, R.color.blue03, View.GONE, easeReportIssue, easeEditIcon, easeIssueLayout)
            }
        }
        // This runs after whichever branch matched, or none, so the Done button always closes the
        // dialog and hides its keyboard.
        dismissDialog(this@SurveyActivity, surveyDialog)
    }

    /**
     * Returns "0" for 0, and otherwise a symbol repeated rating times, so 3 gives three copies.
     * sendFeedbackEmail calls it only when the rating is above 0.
     */
    fun formatRating(rating: Int): String {
        return if (rating == 0) "0" else "\u2b50".repeat(rating)
    }

    /**
     * Posting waits until the queued layout work has run, so the card's position already includes
     * the bottom margin just set in applyWindowInsets.
     */
    private fun scrollToIssueLater() {
        scrollView.post { scrollToIssue() }
    }

    /**
     * Maps the submit card's drawing rect into scrollView coordinates and animates the scroll from
     * the current scrollY to the card's bottom edge over 700 ms. For example, with scrollY 200 and
     * a bottom of 1500, the values run from 200 to 1500. When the two values are equal, nothing is
     * started.
     */
    private fun scrollToIssue() {
        val rect = Rect()
        submitCard.getDrawingRect(rect)
        scrollView.offsetDescendantRectToMyCoords(submitCard, rect)
        val currentY: Int = scrollView.scrollY
        val targetY = rect.bottom
        if (targetY != currentY) {
            val animator = ValueAnimator.ofInt(currentY, targetY)
            animator.setDuration(700)
            animator.addUpdateListener { animation: ValueAnimator ->
                scrollAnimate(
                    animation
                )
            }
            animator.start()
        }
    }

    /**
     * Each animation frame posts a smoothScrollTo to that frame's value; a failure in one frame is
     * swallowed and later frames still run.
     */
    private fun scrollAnimate(animation: ValueAnimator) {
        scrollView.post {
            try {
                scrollView.smoothScrollTo(0, animation.animatedValue as Int)
            } catch (ignore: Exception) {
            }
        }
    }


    /**
     * Pads the root view by the bar insets held in systemBarInsets, and sets the submit card's
     * bottom margin. When isImeVisible holds, the margin is imeInsets.bottom minus systemBarInsets.bottom,
     * because the root padding already covers the bar part. For example, 900 and 48 give a margin
     * of 852. Otherwise the margin is systemBarInsets.bottom. The insets are returned unchanged, so
     * other listeners still see them.
     */
    private fun applyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val isImeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
        val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
        val systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

        // The root is padded for the system bars on all four sides, because enableEdgeToEdge lets
        // content draw under them.
        v.setPadding(
            systemBarInsets.left,
            systemBarInsets.top,
            systemBarInsets.right,
            systemBarInsets.bottom
        )

        try {
            // The cast requires submitCard's parent to hand out LinearLayout.LayoutParams; if it
            // does not, the catch below leaves the margin and scroll untouched.
            val layoutParams = submitCard.layoutParams as LinearLayout.LayoutParams
            layoutParams.bottomMargin = if (isImeVisible)  imeInsets.bottom - systemBarInsets.bottom else systemBarInsets.bottom

            submitCard.layoutParams = layoutParams

            // Scrolling happens only while the keyboard is up for the note field. showReportDialog
            // clears the note field's focus, so a keyboard opened for a report dialog does not
            // move the page.
            if (isImeVisible && noteEdit.isFocused) {
                // Two posts in a row, one here and one inside scrollToIssueLater, let the new
                // margin apply before the card's position is measured.
                submitCard.post {
                    scrollToIssueLater()
                }
            }
        } catch (ignore: Exception) {
        }

        return insets
    }

    /**
     * Hides the keyboard by the dialog's window token, then dismisses the dialog. A missing window
     * gives a null token. Any exception is swallowed, which can leave the dialog open.
     */
    fun dismissDialog(context: Context, dialog: Dialog) {
        try {
            val imm = ContextCompat.getSystemService(context, InputMethodManager::class.java)
            imm?.hideSoftInputFromWindow(dialog.window?.decorView?.windowToken, 0)
            dialog.dismiss()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Draws the selected drawable for every star whose index is below rating, and the theme's
     * unselected drawable for the rest. With rating 3, indexes 0 to 2 are selected and 3 to 4 are
     * not. Rating 0 clears the row. The selected drawable is the light one in both themes.
     */
    fun updateStars(ratingBarArr: List<ImageView>?, rating: Int) {
        if (ratingBarArr == null) return
        try {
            ratingBarArr.forEachIndexed { index, imageView ->
                val starDrawable =
                    when {
                        index < rating -> R.drawable.ic_selected_survey_star_light
                        !isDarkTheme -> R.drawable.ic_unselected_survey_star_light
                        else -> R.drawable.ic_unselected_survey_star_dark
                    }
                imageView.setImageResource(starDrawable)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Order matters here: the layout is set before any lazy view is read, the star lists are built
     * before resetSurvey redraws them, and the listeners are attached last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_survey)

        // Edge-to-edge drawing moves system bar spacing onto the insets listener registered below.
        enableEdgeToEdge()
        QuickToggleHelper.applyStatusBarTheme(this)

        // The listener is placed on R.id.main, which is the same view as mainLayout;
        // applyWindowInsets pads it and moves the submit card.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.main)) { v: View, insets ->
            applyWindowInsets(
                v,
                insets
            )
        }

        // A non-null MyAppIsland.darkThemeFlag wins; otherwise the stored theme preference
        // decides.
        isDarkTheme = MyAppIsland.darkThemeFlag ?: SharedPrefer.isCurrentThemeDark(this)

        // Each list holds the five views in star order, so a list index plus one is the rating
        // that star sets.
        callStars = listOf(callRate1, callRate2, callRate3, callRate4, callRate5)
        notifStars = listOf(notifRate1, notifRate2, notifRate3, notifRate4, notifRate5)
        musicStars = listOf(musicRate1, musicRate2, musicRate3, musicRate4, musicRate5)
        chargingStars = listOf(
            chargingNotchRate1,
            chargingNotchRate2,
            chargingNotchRate3,
            chargingNotchRate4,
            chargingNotchRate5
        )
        weatherStars = listOf(
            weatherRate1,
            weatherRate2,
            weatherRate3,
            weatherRate4,
            weatherRate5
        )
        customizationStars = listOf(
            customizationRate1,
            customizationRate2,
            customizationRate3,
            customizationRate4,
            customizationRate5
        )
        easeStars = listOf(
            easeToUseRate1,
            easeToUseRate2,
            easeToUseRate3,
            easeToUseRate4,
            easeToUseRate5
        )

        MyAppIsland.logAnalyticsEvent(this, "SurveyScreen", "Opened")

        // Runs after the lists exist; with null lists the star loops inside resetSurvey would skip
        // the redraw.
        resetSurvey()

        // Each listener captures its own index, which the rating handler turns into the new
        // rating.
        callStars?.forEachIndexed { index, imageView ->
            imageView.setOnClickListener { view: View -> callRatingClick(index, view) }
        }
        notifStars?.forEachIndexed { index, imageView ->
            imageView.setOnClickListener { view: View -> notifRatingClick(index, view) }
        }
        musicStars?.forEachIndexed { index, imageView ->
            imageView.setOnClickListener { view: View -> musicRatingClick(index, view) }
        }
        chargingStars?.forEachIndexed { index, imageView ->
            imageView.setOnClickListener { view: View -> chargingRatingClick(index, view) }
        }
        weatherStars?.forEachIndexed { index, imageView ->
            imageView.setOnClickListener { view: View -> weatherRatingClick(index, view) }
        }
        customizationStars?.forEachIndexed { index, imageView ->
            imageView.setOnClickListener { view: View -> customizationRatingClick(index, view) }
        }
        easeStars?.forEachIndexed { index, imageView ->
            imageView.setOnClickListener { view: View -> easeRatingClick(index, view) }
        }

        callIssueLayout.setOnClickListener { view: View -> openCallSurveyDialog(view) }
        notifIssueLayout.setOnClickListener { view: View -> openNotifSurveyDialog(view) }
        musicIssueLayout.setOnClickListener { view: View -> openMusicSurveyDialog(view) }
        chargingIssueLayout.setOnClickListener { view: View -> openChargingSurveyDialog(view) }
        weatherIssueLayout.setOnClickListener { view: View -> openWeatherSurveyDialog(view) }
        customizationIssueLayout.setOnClickListener { view: View -> openCustomizationSurveyDialog(view) }
        easeIssueLayout.setOnClickListener { view: View -> openEaseToUseSurveyDialog(view) }


        backButton.setOnClickListener { view: View -> closeButtonClick(view) }
        submitCard.setOnClickListener { view: View -> sendMailClick(view) }

        // A touch on the scroll view lets ancestors intercept again, which undoes a block set by
        // the note field. Returning false keeps normal touch handling.
        scrollView.setOnTouchListener { v: View, _: MotionEvent? ->
            v.parent.requestDisallowInterceptTouchEvent(false)
            false
        }
        // A touch on the note field stops ancestors from taking the gesture, so the field itself
        // can scroll its text. Returning false lets the EditText still handle the touch.
        noteEdit.setOnTouchListener { v: View, _: MotionEvent? ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            false
        }
    }

    /**
     * Returns every row to its starting state: issue texts null with the blue report look, ratings
     * 0 with stars unselected, and the suggestion field empty. All of it sits in one try, so an
     * exception skips the steps after it.
     */
    private fun resetSurvey() {
        try {

            callIssueText = null
            setIssueState(
                this@SurveyActivity,
                R.string.report_issue,
                R.color.blue,
                R.color.blue03,
                View.GONE,
                callReportIssue,
                callEditIcon,
                callIssueLayout
            )
            notifIssueText = null
            setIssueState(
                this@SurveyActivity,
                R.string.report_issue,
                R.color.blue,
                R.color.blue03,
                View.GONE,
                notifReportIssue,
                notifEditIcon,
                notifIssueLayout
            )
            musicIssueText = null
            setIssueState(
                this@SurveyActivity,
                R.string.report_issue,
                R.color.blue,
                R.color.blue03,
                View.GONE,
                musicReportIssue,
                musicEditIcon,
                musicIssueLayout,
            )
            chargingIssueText = null
            setIssueState(
                this@SurveyActivity,
                R.string.report_issue,
                R.color.blue,
                R.color.blue03,
                View.GONE,
                chargingReportIssue,
                chargingEditIcon,
                chargingIssueLayout
            )
            weatherIssueText = null
            setIssueState(
                this@SurveyActivity,
                R.string.report_issue,
                R.color.blue,
                R.color.blue03,
                View.GONE,
                weatherReportIssue,
                weatherEditIcon,
                weatherIssueLayout
            )
            customizationIssueText = null
            setIssueState(
                this@SurveyActivity,
                R.string.report_issue,
                R.color.blue,
                R.color.blue03,
                View.GONE,
                customizationReportIssue,
                customizationEditIcon,
                customizationIssueLayout
            )
            easeIssueText = null
            setIssueState(
                this@SurveyActivity,
                R.string.report_issue,
                R.color.blue,
                R.color.blue03,
                View.GONE,
                easeReportIssue,
                easeEditIcon,
                easeIssueLayout
            )

            // Each rating is zeroed and its row redrawn; nothing happens while the list is null,
            // and the rating field then stays as it was.
            callStars?.forEachIndexed { index, _ -> callRating = 0; updateStars(callStars, callRating) }
            notifStars?.forEachIndexed { index, _ -> notifRating = 0; updateStars(notifStars, notifRating) }
            musicStars?.forEachIndexed { index, _ -> musicRating = 0; updateStars(musicStars, musicRating) }
            chargingStars?.forEachIndexed { index, _ -> chargingRating = 0; updateStars(chargingStars, chargingRating) }
            weatherStars?.forEachIndexed { index, _ -> weatherRating = 0; updateStars(weatherStars, weatherRating) }
            customizationStars?.forEachIndexed { index, _ -> customizationRating = 0; updateStars(customizationStars, customizationRating) }
            easeStars?.forEachIndexed { index, _ -> easeRating = 0; updateStars(easeStars, easeRating) }
            noteEdit.setText("")
        } catch (ignored: Exception) {
        }
    }

    /**
     * Builds a plain-text body with one section per feature that has a note or a rating, then the
     * suggestion, device and country lines, and launches a mail compose intent. Any failure before
     * the launch is swallowed silently.
     */
    fun sendFeedbackEmail() {
        try {
            val supportEmail = "feedback@mail.example"
            val appName = getString(R.string.app_name)
            val subject = "Survey for $appName (5.6)"
            val body = StringBuilder()
            // The premium header is added only when AppSettings.isAnyFeatureEnabled returns true
            // for this context.
            if (AppSettings.isAnyFeatureEnabled(this@SurveyActivity)) {
                body.append("\uD83D\uDC51 Premium User \uD83D\uDC51" + "\n\n")
            }
            // A section appears when the note is non-null or the rating is positive. Rating 4 with
            // no note gives the label and four symbols; rating 0 with note "x" gives the label
            // with "x" on the next line. Each section ends with a blank line.
            if (callIssueText != null || callRating > 0) {
                body.append("\n\u25C6 Call : ")
                if (callRating > 0) {
                    body.append(formatRating(callRating))
                }
                if (callIssueText?.isNotEmpty() == true) {
                    body.append("\n" + callIssueText)
                }
                body.append("\n\n")
            }
            if (notifIssueText != null || notifRating > 0) {
                body.append("\n\u25C6 Notification : ")
                if (notifRating > 0) {
                    body.append(formatRating(notifRating))
                }
                if (notifIssueText?.isNotEmpty() == true) {
                    body.append("\n" + notifIssueText)
                }
                body.append("\n\n")
            }
            if (musicIssueText != null || musicRating > 0) {
                body.append("\n\u25C6 Music Player : ")
                if (musicRating > 0) {
                    body.append(formatRating(musicRating))
                }
                if (musicIssueText?.isNotEmpty() == true) {
                    body.append("\n" + musicIssueText)
                }
                body.append("\n\n")
            }
            if (chargingIssueText != null || chargingRating > 0) {
                body.append("\n\u25C6 Charging Notch : ")
                if (chargingRating > 0) {
                    body.append(formatRating(chargingRating))
                }
                if (chargingIssueText?.isNotEmpty() == true) {
                    body.append("\n" + chargingIssueText)
                }
                body.append("\n\n")
            }
            if (weatherIssueText != null || weatherRating > 0) {
                body.append("\n\u25C6 Weather Info : ")
                if (weatherRating > 0) {
                    body.append(formatRating(weatherRating))
                }
                if (weatherIssueText?.isNotEmpty() == true) {
                    body.append("\n" + weatherIssueText)
                }
                body.append("\n\n")
            }
            if (customizationIssueText != null || customizationRating > 0) {
                body.append("\n\u25C6 Customization : ")
                if (customizationRating > 0) {
                    body.append(formatRating(customizationRating))
                }
                if (customizationIssueText?.isNotEmpty() == true) {
                    body.append("\n" + customizationIssueText)
                }
                body.append("\n\n")
            }
            if (easeIssueText != null || easeRating > 0) {
                body.append("\n\u25C6 Ease of Use : ")
                if (easeRating > 0) {
                    body.append(formatRating(easeRating))
                }
                if (easeIssueText?.isNotEmpty() == true) {
                    body.append("\n" + easeIssueText)
                }
                body.append("\n\n")
            }
            // The suggestion is read straight from the field, not from a stored value, and is
            // added only when it is non-empty.
            if (noteEdit.text?.isNotEmpty() == true) {
                body.append("\n\u25C6 More Suggestion : ")
                body.append("\n" + noteEdit.text)
                body.append("\n\n")
            }

            // Manufacturer, model and OS release come from android.os.Build and are always
            // appended.
            val deviceManufacturer = Build.MANUFACTURER
            val deviceModel = Build.MODEL
            val androidVersion = Build.VERSION.RELEASE

            body.append("\n\nPhone Model: $deviceManufacturer $deviceModel \n")
            body.append("OS Version: $androidVersion \n")

            // A separate try means a failure in country detection or lookup drops only the country
            // line, and the email is still sent.
            try {
                val countryCode = NetworkUtils.detectCountryCode(this@SurveyActivity)
                // A Locale built with an empty language and only a region code; displayCountry
                // gives that region's name in the default locale.
                val countryName = Locale("", countryCode.lowercase(Locale.ROOT)).displayCountry

                body.append("Country: $countryName\n")
            } catch (ignored: Exception) {
            }

            // ACTION_SENDTO with a mailto: URI limits the handlers to mail apps, and the address,
            // subject and body travel as extras.
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto:")
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(supportEmail))
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            intent.putExtra(Intent.EXTRA_TEXT, body.toString())

            // A copy pinned to one mail app's package is used when that package can handle it;
            // otherwise a chooser is shown for the generic intent.
            val gmailIntent = Intent(intent)
            gmailIntent.setPackage("com.google.android.gm")

            try {
                if (gmailIntent.resolveActivity(packageManager) != null) {
                    startActivity(gmailIntent)
                } else {
                    startActivity(Intent.createChooser(intent, "Send feedback via"))
                }

                // Runs one second after launch whether or not mail was actually sent. It is
                // reached only if startActivity did not throw, and it clears the survey before the
                // thanks dialog appears.
                Handler(Looper.getMainLooper()).postDelayed({
                    resetSurvey()
                    showThanksDialog(this@SurveyActivity)
                }, 1000)

            } catch (e: Exception) {
                Toast.makeText(
                    this@SurveyActivity,
                    "No default email app found!",
                    Toast.LENGTH_SHORT
                ).show()
            }

        } catch (ignored: Exception) {
        }
    }

    /**
     * text, txtColor and bgColor are resource ids, not values. A null view is simply skipped, and
     * any failure leaves the row partly updated.
     */
    fun setIssueState(
        context: Context, text: Int, txtColor: Int, bgColor: Int, visibility: Int,
        textView: MyLanguageTextView?, imageView: ImageView?,
        layout: LinearLayout?
    ) {
        try {
            textView?.text = ContextCompat.getString(context, text)
            textView?.setTextColor(context.resources.getColor(txtColor))
            // The row keeps its background drawable and only its tint changes, which gives the
            // blue or green state.
            layout?.backgroundTintList = context.resources.getColorStateList(bgColor)
            imageView?.visibility = visibility
        } catch (ignored: Exception) {
        }
    }

    /**
     * Shows a dimmed, centred thank-you dialog that cannot be cancelled. The close icon only
     * dismisses it, while the continue button dismisses it and then runs this activity's back
     * handling. It is shown only while the passed activity is not finishing, since it may be
     * posted late by sendFeedbackEmail.
     */
    fun showThanksDialog(context: Activity) {
        try {
            val dialog = Dialog(context)
            dialog.requestWindowFeature(1)
            dialog.setContentView(R.layout.dialog_thanks_feedback)
            dialog.setCancelable(false)

            val window = dialog.window
            window?.setLayout(-1, -2)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val layoutParams: WindowManager.LayoutParams? = window?.attributes
            layoutParams?.gravity = Gravity.CENTER
            window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window?.setDimAmount(0.82f)
            window?.setAttributes(layoutParams)

            val dismiss = dialog.findViewById<ImageView>(R.id.dismissPop)
            val buttonContinue = dialog.findViewById<TextView>(R.id.buttonContinuePop)

            dismiss.setOnClickListener { dialog.dismiss() }
            buttonContinue.setOnClickListener { dialog.dismiss(); onBackPressed() }
            // The delayed call can arrive after the activity has started finishing, and this check
            // keeps the dialog from showing in that case.
            if (!context.isFinishing) {
                dialog.show()
            }

        } catch (e: Exception) {
        }
    }

    /**
     * Builds a new dialog on every call, titled by issueType and prefilled with the feature's
     * stored note. Cancel closes it without changing any field, and Done hands the text to
     * submitIssueReport.
     */
    fun showReportDialog(issueType: Int, reportIssue: String?) {
        try {
            val surveyDialog = Dialog(this@SurveyActivity)
            surveyDialog.setContentView(R.layout.dialog_survey_report)
            surveyDialog.window?.setLayout(-1, -2)
            surveyDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            surveyDialog.setCancelable(false)
            // Clearing the note field's focus keeps applyWindowInsets from scrolling when the
            // keyboard opens for this dialog.
            noteEdit.clearFocus()

            val txtTitle = surveyDialog.findViewById<MyLanguageTextView>(R.id.txtReportIssue)
            val txtCancel = surveyDialog.findViewById<MyLanguageTextView>(R.id.txtCancel)
            val txtDone = surveyDialog.findViewById<MyLanguageTextView>(R.id.txtDone)
            val edtIssue = surveyDialog.findViewById<EditText>(R.id.edtIssue)

            txtTitle.text = getString(issueType)

            txtCancel.setOnClickListener {
                MyAppIsland.logAnalyticsEvent(this@SurveyActivity, "SurveyScreen", "CancelButtonClick")
                dismissDialog(this@SurveyActivity, surveyDialog)
            }

            // A null note leaves the field at the layout's default, and a stored note is restored
            // so it can be edited.
            if (reportIssue != null) {
                edtIssue.setText(reportIssue)
            }

            // The listener captures this dialog and field, so Done always updates the feature this
            // dialog was opened for.
            txtDone.setOnClickListener {
                submitIssueReport(
                    edtIssue, issueType, surveyDialog
                )
            }
            surveyDialog.show()

        } catch (ignored: Exception) {
        }
    }
}
