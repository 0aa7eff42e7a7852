/*
 * Lets the user pick a 1–5 star rating and write a note, then builds a feedback email from the
 * rating, the note and device details and hands it to a mail app. The star bar's change listener
 * feeds setRating2. That method keeps the rating field, the emoji animation and the label in step,
 * and the submit handler reads the field. When the Gmail app can take the email, the form is reset
 * and a thank-you dialog appears a second later. The chooser path leaves the form as it is.
 */
package com.zentenix.notchscreenviex.activity

import app.notch2.QuickToggleHelper

import app.recorder.AnimationTracker
import app.recorder.StringResolver

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.helpers.NetworkUtils
import com.zentenix.notchscreenview.utils.AppSettings
import com.zentenix.notchscreenview.utils.SharedPrefer
import com.willy.ratingbar.BaseRatingBar

import java.util.Locale

class FeedbackActivity : BaseActivity() {
    val backButton by lazy { findViewById<LinearLayout>(R.id.backButton) }

    /**
     * Star count written into the email body. It starts at 5 to match the form's default and is
     * set by setRating2.
     */
    var rating = 5

    val ratingBar by lazy { findViewById<BaseRatingBar>(R.id.baseRatingBar) }
    /**
     * Truncates the bar's float value, so 3.5 becomes 3 and shows the "okay" label. Any value
     * outside 1..5, such as 0, falls back to the "poor" animation and label, while the field still
     * stores the truncated number. Errors from loading the animation are swallowed.
     */
    fun setRating2(rating: Float) {
        val r = rating.toInt()
        try {
            this.rating = r
            when (r) {
                1 -> {
                    emojiAnimation.setAnimation(R.raw.emoji_1)
                    rateText.text = StringResolver.resolve(this, R.string.poor)
                }
                2 -> {
                    emojiAnimation.setAnimation(R.raw.emoji_2)
                    rateText.text = StringResolver.resolve(this, R.string.bad)
                }
                3 -> {
                    emojiAnimation.setAnimation(R.raw.emoji_3)
                    rateText.text = StringResolver.resolve(this, R.string.okay)
                }
                4 -> {
                    emojiAnimation.setAnimation(R.raw.emoji_4_update)
                    rateText.text = StringResolver.resolve(this, R.string.good)
                }
                5 -> {
                    emojiAnimation.setAnimation(R.raw.emoji_5)
                    rateText.text = StringResolver.resolve(this, R.string.excellent)
                }
                else -> {
                    emojiAnimation.setAnimation(R.raw.emoji_1)
                    rateText.text = StringResolver.resolve(this, R.string.poor)
                }
            }
            emojiAnimation.playAnimation()
        } catch (_: Exception) {
        }
    }
    val emojiAnimation by lazy { findViewById<LottieAnimationView>(R.id.lottie_emoji) }
    val noteEditText by lazy { findViewById<EditText>(R.id.note_edt) }
    val submitButton by lazy { findViewById<TextView>(R.id.submitFeedbackButton)  }
    val rateText by lazy { findViewById<TextView>(R.id.text_rate) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        enableEdgeToEdge()
        QuickToggleHelper.applyStatusBarTheme(this)
        // Pads the root view by the system bar insets, so content drawn edge to edge is not hidden
        // behind the status or navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.main)) { v: View, insets: WindowInsetsCompat ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        backButton.setOnClickListener {
            onBackPressed()
        }
        AnimationTracker.attachPressFeedback(backButton)
        noteEditText.setHint(StringResolver.resolve(this, R.string.feedback_prompt))
        val feedbackemail = getString(R.string.app_name)
        val version = "5.6"

        submitButton.setOnClickListener {
            // Elvis binds tighter than <=, so this reads as (length or 0) <= 4. A 4-character note
            // such as "good" is rejected, and 5 characters is the minimum.
            if (noteEditText.text?.length ?: 0 <= 4) {
                MyAppIsland.logEvent(this, "FeedbackScreen", "SubmitButtonClick_WithoutWrite")
                noteEditText.error = "Write at-least 5 characters"
                noteEditText.requestFocus()
            } else {
                MyAppIsland.logEvent(this, "FeedbackScreen", "SubmitButtonClick")
                try {
                    val subjectText = "Feedback for $feedbackemail ($version)"
                    // With a rating of 4 this gives four star emoji.
                    val ratingText = "⭐".repeat(rating)
                    val bodyText = StringBuilder()

                    // A premium header is added when any paid feature is enabled.
                    if (AppSettings.isAnyFeatureEnabled(this)) {
                        bodyText.append("👑 Premium User 👑\n\n")
                    }
                    bodyText.append("Satisfaction: $ratingText \n\n\n")
                    if (noteEditText.text?.isNotEmpty() == true) bodyText.append("${noteEditText.text} \n\n\n")

                    val manufacturer = Build.MANUFACTURER
                    val model = Build.MODEL
                    val osVersion = Build.VERSION.RELEASE

                    bodyText.append("Phone Model: $manufacturer $model \n")
                    bodyText.append("OS Version: $osVersion \n")

                    try {
                        // The country line is best effort: a code such as "de" becomes its display
                        // name in the device language, and any failure just leaves the line out.
                        val countryCode = NetworkUtils.detectCountryCode(this).lowercase(Locale.ROOT)
                        val country = Locale("", countryCode).displayCountry
                        bodyText.append("Country: $country\n")
                    } catch (_: Exception) {
                    }

                    val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
                        data = Uri.parse("mailto:")
                        putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
                        putExtra(Intent.EXTRA_SUBJECT, subjectText)
                        putExtra(Intent.EXTRA_TEXT, bodyText.toString())
                    }

                    // A copy of the same email limited to the Gmail package, used to test whether
                    // that app is installed and to open it directly.
                    val gmailIntent = Intent(emailIntent).apply {
                        setPackage("com.google.android.gm")
                    }

                    // Prefer Gmail when available, otherwise let the user pick a mail app
                    try {
                        if (gmailIntent.resolveActivity(packageManager) != null) {
                            startActivity(gmailIntent)
                            // Resets the form and shows the thanks dialog one second after handing
                            // off to the mail app. The chooser branch does neither.
                            Handler(Looper.getMainLooper()).postDelayed({
                                resetAndShowThanks()
                            }, 1000)
                        } else {
                            startActivity(Intent.createChooser(emailIntent, "Send feedback via"))
                        }
                    } catch (_: Exception) {
                        Toast.makeText(this, "No default email app found!", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show()
                }
            }
        }
        // A non-null override from MyAppIsland wins over the saved theme and picks the dark or
        // light star drawables below.
        val isDarkTheme = MyAppIsland.getDarkModeOverride() ?: SharedPrefer.isCurrentThemeDark(this)

        ContextCompat.getDrawable(this, if (!isDarkTheme) R.drawable.unselected_star else R.drawable.unselected_star_dark)?.let {
            ratingBar.setEmptyDrawable(it)
        }
        ContextCompat.getDrawable(this, if (!isDarkTheme) R.drawable.selected_star else R.drawable.selected_star_dark)?.let {
            ratingBar.setFilledDrawable(it)
        }

        // Every rating change reported by the bar goes through setRating2, so the field and the
        // visuals stay in sync.
        ratingBar.setOnRatingChangeListener { b, rating, fromUser ->
            setRating2(rating)
        }
    }

    private fun resetAndShowThanks() {
        resetForm()
        showThanksDialog(this)
    }

    /**
     * Puts the rating field, animation and label back to 5 via setRating2, also sets the bar's own
     * value to 5, and clears the note.
     */
    fun resetForm() {
        try {
            setRating2(5.0f)
            ratingBar.rating = 5f
            noteEditText.setText("")
        } catch (_: Exception) {
        }
    }

    /**
     * Shows a centred, full-width dialog over a heavily dimmed background. Because it is not
     * cancelable, back presses and outside taps do nothing, and only its two buttons close it.
     */
    fun showThanksDialog(context: Activity) {
        try {
            val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_thanks_feedback)
            dialog.setCancelable(false)
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            val window = dialog.window
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val layoutParams = window?.attributes
            layoutParams?.gravity = Gravity.CENTER

            window?.apply {
                addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                setDimAmount(0.82f)
            }
            window?.attributes = layoutParams

            val dismissPop = dialog.findViewById<ImageView>(R.id.dismissPop)
            val buttonContinuePop = dialog.findViewById<TextView>(R.id.buttonContinuePop)

            dismissPop.setOnClickListener { dialog.dismiss() }
            buttonContinuePop.setOnClickListener {
                dialog.dismiss()
                // Continue also leaves this screen after dismissing the dialog.
                onBackPressed()
            }

            // Skipped when the activity is finishing, so the dialog is not attached to a closing
            // window.
            if (!context.isFinishing) dialog.show()
        } catch (_: Exception) {
        }
    }
}
