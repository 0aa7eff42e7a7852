/*
 * Shows the call history for the one phone number passed in the "user_number" intent extra. The
 * screen has a header with the contact's name, number and photo, buttons to call, text or chat,
 * and a list fed by a database flow. loadCallerInfo starts collecting that flow, and each emission
 * replaces the shared calls list and hands it to the adapter. The row-delete and clear-all actions
 * delete on the IO dispatcher, then rebuild or empty that same list on the main thread.
 * AppOpenManager.isShowingAd is set true in onCreate and set back to false on each way out: home,
 * back, destroy and after placing a call.
 */
package com.zentenix.notchscreenviex.service

import android.Manifest
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.SimCardAdapter
import app.notch2.ActionDialog
import app.notch2.QuickToggleHelper
import app.recorder.SystemSettingsHelper
import app.recorder.ContactRepository
import callhistory.UserCallHistoryAdapter
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.db.CallDatabase
import com.zentenix.notchscreenviex.helpers.AppOpenManager
import com.zentenix.notchscreenviex.helpers.BannerAdManager
import com.zentenix.notchscreenviex.modelcall.Call
import com.zentenix.notchscreenviex.utils.NotchPreferences
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.intuit.sdp.R as SdpR
import de.hdodenhof.circleimageview.CircleImageView
import io.supercharge.shimmerlayout.ShimmerLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserCallHistoryActivity : AppCompatActivity() {


    // Views (lazy init)
    val backButton: CardView by lazy { findViewById(R.id.backButton) }
    val clearAllText: TextView by lazy { findViewById(R.id.tvClearAll) }
    val backArrow: ImageView by lazy { findViewById(R.id.ivBackArrow) }
    val clearAllCard: CardView by lazy { findViewById(R.id.clearAll) }
    val profileImage: CircleImageView by lazy { findViewById(R.id.call_user_profile) }
    val callerName: TextView by lazy { findViewById(R.id.tv_caller_name) }
    val callerNumber: TextView by lazy { findViewById(R.id.tv_callerNumber) }
    val whatsAppButton: RelativeLayout by lazy { findViewById(R.id.btn_WPcall) }
    val callButton: RelativeLayout by lazy { findViewById(R.id.btn_call) }
    val messageButton: RelativeLayout by lazy { findViewById(R.id.btn_message) }
    val mainLayout: RelativeLayout by lazy { findViewById(R.id.main) }
    val fullBackView: View by lazy { findViewById(R.id.viewFullBack) }
    val topHeader: RelativeLayout by lazy { findViewById(R.id.lay_topHeader) }
    val bottomBar: LinearLayout by lazy { findViewById(R.id.lay_bottomBar) }
    val messageText: TextView by lazy { findViewById(R.id.txt3Message) }
    val smsText: TextView by lazy { findViewById(R.id.txt3Sms) }
    val shimmerLightLayout: LinearLayout by lazy { findViewById(R.id.linShimmerLight) }
    val shimmerDarkLayout: LinearLayout by lazy { findViewById(R.id.linShimmerDark) }
    val backBanner: RelativeLayout by lazy { findViewById(R.id.relBackBanner) }
    val yandexBackBanner: RelativeLayout by lazy { findViewById(R.id.relYandBackBanner) }
    val fallbackBanner: RelativeLayout by lazy { findViewById(R.id.relFaseBackBanner) }

    /**
     * Read once in onCreate and reused by showSimSelection. The row popup and the chat-app sheet
     * read the preference again on their own.
     */
    private var isDarkMode: Boolean = false
    /**
     * Created on first use and shared by the row-delete and clear-all prompts. Each show call sets
     * the title, subtitle and button texts again, so one prompt's texts never carry over to the
     * other.
     */
    private var confirmDialog: ActionDialog? = null
    internal var callHistoryList: RecyclerView? = null
    internal var callHistoryAdapter: UserCallHistoryAdapter? = null
    internal var shimmerLayout: ShimmerLayout? = null
    /**
     * Replaced by each flow emission in loadCallerInfo and by deleteCallById, and emptied in place
     * by clearHistoryForNumber. Every one of those writes runs inside a main-thread block.
     */
    internal var calls = ArrayList<Call>() // track calls for background delete

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any lazy view or findViewById below is used.
        setContentView(R.layout.activity_user_call_history)

        enableEdgeToEdge()

        isDarkMode = NotchPreferences.isDarkModeEnabled(this)
        QuickToggleHelper.applyStatusBarTheme(this, isDarkMode)

        // Edge-to-edge lets content draw under the system bars, so the root is padded by the bar
        // insets. The insets are returned unconsumed so children still see them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v: View, insets: WindowInsetsCompat ->
            val s = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(s.left, s.top, s.right, s.bottom)
            insets
        }
        // Stays true while this screen is open and is reset to false on every exit path handled
        // below.
        AppOpenManager.isShowingAd = true
        callHistoryList = findViewById(R.id.rec_UserCallHistory)
        shimmerLayout = findViewById(R.id.CallHistory_shimmer)
        // Only the shimmer variant that matches the theme is shown. The shimmer keeps running
        // until the first submitCalls callback in loadCallerInfo hides it and reveals the list.
        shimmerLightLayout.visibility = if (isDarkMode) View.GONE else View.VISIBLE
        shimmerDarkLayout.visibility = if (isDarkMode) View.VISIBLE else View.GONE
        shimmerLayout?.startShimmerAnimation() // start shimmer

        callHistoryList?.layoutManager = LinearLayoutManager(this@UserCallHistoryActivity)
        // Row taps reach showCallOptions with the tapped row's view as the popup anchor.
        callHistoryAdapter = UserCallHistoryAdapter(
            this,
            isDarkMode,
            object : UserCallHistoryAdapter.OnCallClickListener {
                override fun onCallClick(callItem: Call, view: View) {
                    view?.let { showCallOptions(callItem, it) }
                }
            })
        callHistoryList?.adapter = callHistoryAdapter
        // Get number from intent
        val contactNumber = intent.getStringExtra("user_number")

        // With no extra, the header and list are never loaded and the shimmer keeps running. The
        // call, SMS and chat buttons all check for null and do nothing in that case.
        contactNumber?.let { loadCallerInfo(it) }

        backButton.setOnClickListener {
            onBackPressed()
        }

        callButton.setOnClickListener { onCallNumberClick(contactNumber) }

        messageButton.setOnClickListener {
            openSmsApp(contactNumber)
        }
        whatsAppButton.setOnClickListener {
            if (contactNumber != null) {
                openWhatsAppForNumber(this, contactNumber)
            }
        }
        val admobBanner: RelativeLayout = findViewById(R.id.cardBAnner)
        val admobLayout: FrameLayout = findViewById(R.id.admobBanner)
        val facebookBanner: RelativeLayout = findViewById(R.id.cardFbanner)
        val facebookNativeContainer: FrameLayout = findViewById(R.id.bannerAdfbcontainer)
        val yandexBanner: RelativeLayout = findViewById(R.id.parentYandBanner)
        val yandexContainer: FrameLayout = findViewById(R.id.frameYandBanner)

        // Three pairs of banner containers are handed over together, with the adaptive size
        // requested.
        BannerAdManager.showBanner(
            activity = this,
            relativeLarry = admobBanner,
            frameLarry = admobLayout,
            relativeZuck = facebookBanner,
            frameZuck = facebookNativeContainer,
            parentYandBanner = yandexBanner,
            frameYandBanner = yandexContainer,
            isAdaptive = true,
            isOutOfApp = isDarkMode
        )


        // Runs after the content view is set, because it touches the lazy views and
        // callHistoryList.
        applyTheme(isDarkMode)
        clearAllCard.setOnClickListener {
            showClearAllDialog(contactNumber)
        }

    }

    /**
     * Leaving through the home button closes this screen and the CallHistoryScreen instance, if
     * one exists, so coming back does not land on either.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        AppOpenManager.isShowingAd = false
        this@UserCallHistoryActivity.finish()
        CallHistoryScreen.instance?.finish()
    }

    /**
     * Nothing happens unless both phone permissions are granted and the number is non-null. With
     * more than one active subscription and no usable default voice subscription,
     * getActiveSubscriptionInfo returns null and the SIM picker opens. Every other case places the
     * call at once and closes both screens. For example, two SIMs with a default set call straight
     * away, and a single SIM or a null list also calls directly.
     */
    private fun onCallNumberClick(phoneNumber: String?) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED &&
            phoneNumber != null
        ) {
            val sm = getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
            val subs = sm.activeSubscriptionInfoList

            if (subs != null && subs.size > 1) {
                val defaultSubId = SubscriptionManager.getDefaultVoiceSubscriptionId()
                val defaultSubInfo = sm.getActiveSubscriptionInfo(defaultSubId)

                if (defaultSubInfo == null) {
                    showSimSelection(subs, phoneNumber)
                } else {
                    // Here placeCall gets no explicit subscription, unlike selectSimAndCall, which
                    // passes the id of the chosen SIM.
                    ContactRepository.placeCall(this, phoneNumber, subs)
                    AppOpenManager.isShowingAd = false

                    this@UserCallHistoryActivity.finish()
                    CallHistoryScreen.instance?.finish()
                }
            } else {
                ContactRepository.placeCall(this, phoneNumber, subs)
                AppOpenManager.isShowingAd = false
                this@UserCallHistoryActivity.finish()
                CallHistoryScreen.instance?.finish()
            }
        }
    }

    /**
     * Opens the messaging app addressed to the number, with an empty body. If no app can handle
     * the intent, the exception is swallowed and the tap does nothing.
     */
    private fun openSmsApp(number: String?) {
        if (number == null) return
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("smsto:$number")
            putExtra("sms_body", "")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        try {
            startActivity(intent)
        } catch (e: Exception) {
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        AppOpenManager.isShowingAd = false
    }

    override fun onDestroy() {
        super.onDestroy()
        AppOpenManager.isShowingAd = false
    }

    private fun deleteCallInBackground(call: Call) {
        // Runs in a fresh IO scope that is not tied to the activity lifecycle, so the delete
        // continues even if the screen is destroyed first.
        CoroutineScope(Dispatchers.IO).launch {
            deleteCallById(call.c_id)
        }
    }

    private fun clearHistoryForNumberAction(callNumber: String?) {
        // Uses the same lifecycle-free IO scope as the single delete. The number passed is the
        // intent extra, which may be null.
        CoroutineScope(Dispatchers.IO).launch {
            clearHistoryForNumber(callNumber)
        }
    }

    /**
     * The positive button starts the background delete of this one entry, and the negative button
     * only closes the prompt.
     */
    private fun showDeleteConfirm(call: Call) {
        if (confirmDialog == null) {
            confirmDialog = ActionDialog().setActivity(this)
        }
        // The contact name is shown in quotes. A null name prints as the text null.
        confirmDialog?.setTitle("Remove \"${call.c_name}\"?")
            ?.setSubtitle("This will delete this call entry from your Call History.")
            ?.setPositiveText("Remove")
            ?.setNegativeText("Cancel")
            ?.show(onPositiveClick = {
                deleteCallInBackground(call)
            }, onNegativeClick = { })
    }

    /**
     * Confirming deletes every stored call for the number, after which clearHistoryForNumber
     * closes the screen.
     */
    fun showClearAllDialog(callNumber: String?) {
        if (confirmDialog == null) {
            confirmDialog = ActionDialog().setActivity(this)
        }
        confirmDialog?.setTitle("Clear Call History?")
            ?.setSubtitle("This will delete all call history entries from this number.")
            ?.setPositiveText("Clear All")
            ?.setNegativeText("Cancel")
            ?.show(onPositiveClick = {
                clearHistoryForNumberAction(callNumber)
            }, onNegativeClick = { })
    }

    private fun showCallOptions(call: Call, anchorView: View) {
        val layoutInflaterView: LayoutInflater = LayoutInflater.from(this)
        val popupView: View = layoutInflaterView.inflate(R.layout.dialog_contact_options, null)
        // Measuring with UNSPECIFIED gives measuredWidth a value before the popup is shown, which
        // the horizontal offset below depends on.
        popupView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        // The last argument makes the popup focusable, so the back key and outside touches dismiss
        // it along with isOutsideTouchable.
        val popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.elevation = 16f
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        popupWindow.animationStyle = android.R.style.Animation_Dialog


        // Views
        val l1 = popupView.findViewById<LinearLayout>(R.id.linHistoryDeleteDialog)
        val tvTitle: TextView = popupView.findViewById(R.id.tvDialogTitle)
        val tvCopy: TextView = popupView.findViewById(R.id.txtCopyNumberDialog)
        val tvDelete: TextView = popupView.findViewById(R.id.txtDeleteText)
        val ivCopy: ImageView = popupView.findViewById(R.id.ivCopyNumber)
        val ivDelete: ImageView = popupView.findViewById(R.id.imgDeleteDialogHist)
        // Reads the preference again here rather than using the field set in onCreate.
        val isDarkMode = NotchPreferences.isDarkModeEnabled(this)

        ViewCompat.setBackgroundTintList(
            l1,
            ColorStateList.valueOf(ContextCompat.getColor(this, if (!isDarkMode) R.color.light_box else R.color.card_bg_dark3))
        )
        tvTitle.setTextColor(getColor(if (!isDarkMode) R.color.black else R.color.white))
        tvCopy.setTextColor(getColor(if (!isDarkMode) R.color.black_75 else R.color.white_75))
        tvDelete.setTextColor(getColor(if (!isDarkMode) R.color.black_75 else R.color.white_75))

        ivCopy.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this, if (!isDarkMode) R.color.black else R.color.white))
        ivDelete.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this, if (!isDarkMode) R.color.black else R.color.white))

        // Set contact name
        tvTitle.text = call.c_name

        // Copy click
        popupView.findViewById<LinearLayout>(R.id.llCopyNumber).setOnClickListener {
            copyNumber(call, popupWindow)
        }

        // Delete click
        popupView.findViewById<LinearLayout>(R.id.llDeleteContact).setOnClickListener {
            // The popup is dismissed before the confirmation prompt opens, so the two never
            // overlap.
            popupWindow.dismiss()
            showDeleteConfirm(call)
        }

        // Show near the right side of the anchor
        val dialogWidth = popupView.measuredWidth
        // This aligns the popup's right edge inside the row's right edge. For example, a 1000 px
        // row, a 400 px popup and a 60 px margin give 1000 − 400 − 60 = 540. The popup then spans
        // 540 to 940, ending 60 px from the right.
        val offsetX = anchorView.width - dialogWidth - resources.getDimensionPixelSize(SdpR.dimen._30sdp)
        // A negative offset equal to the row's height moves the popup from below the row up to the
        // row's top.
        val offsetY = -anchorView.height // shift up

        popupWindow.showAsDropDown(anchorView, offsetX, offsetY, Gravity.START)
    }

    /**
     * Puts the stored number on the clipboard as plain text with the label "phone", confirms with
     * a toast and closes the popup.
     */
    private fun copyNumber(call: Call, popupWindow: PopupWindow) {
        val clipboard: ClipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("phone", call.c_number)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this, "Number copied!", Toast.LENGTH_SHORT).show()
        popupWindow.dismiss()
    }

    /**
     * Shown only when both chat packages are installed. Each choice dismisses the sheet before
     * launching, and close only dismisses it.
     */
    private fun showWhatsAppChoice(context: Context, phone: String) {
        val dialog = BottomSheetDialog(context, R.style.TransparentBottomSheetDialog)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_whatsapp_choice, null)

        val btnWhatsApp: LinearLayout = view.findViewById(R.id.btnWhatsApp)
        val btnWhatsAppBusiness: LinearLayout = view.findViewById(R.id.btnWhatsAppBusiness)
        val btnClose: RelativeLayout = view.findViewById(R.id.btnClose)
        val cardBack: CardView = view.findViewById(R.id.cardBackDialog)
        val dialogTitleText: TextView = view.findViewById(R.id.dialogTitleText)

        val subText: TextView = view.findViewById(R.id.dialogSubText)
        val cancel: TextView = view.findViewById(R.id.txtCancelDialog)
        val whatsApp4: TextView = view.findViewById(R.id.txt4Wa)
        val whatsApp4B: TextView = view.findViewById(R.id.txt4WaBus)
        val viewSeparatorDialog: View = view.findViewById(R.id.viewSeparatorDialog)
        // Takes the theme from the preference on each call and colors the card, texts and
        // separator to match.
        val isDarkMode = NotchPreferences.isDarkModeEnabled(context)
        cardBack.setCardBackgroundColor(
            ContextCompat.getColor(
                context,
                if (!isDarkMode) R.color.card_bg_light else R.color.card_bg_dark
            )
        )
        dialogTitleText.setTextColor(
            ContextCompat.getColor(
                context,
                if (!isDarkMode) R.color.black else R.color.white
            )
        )
        whatsApp4.setTextColor(
            ContextCompat.getColor(
                context,
                if (!isDarkMode) R.color.black else R.color.white
            )
        )
        whatsApp4B.setTextColor(
            ContextCompat.getColor(
                context,
                if (!isDarkMode) R.color.black else R.color.white
            )
        )
        subText.setTextColor(
            ContextCompat.getColor(
                context,
                if (!isDarkMode) R.color.black_50 else R.color.white_50
            )
        )
        cancel.setTextColor(
            ContextCompat.getColor(
                context,
                if (!isDarkMode) R.color.black_50 else R.color.white_50
            )
        )
        viewSeparatorDialog.setBackgroundColor(
            ContextCompat.getColor(
                context,
                if (!isDarkMode) R.color.black_10 else R.color.white_10
            )
        )

        btnWhatsApp.setOnClickListener {
            dialog.dismiss()
            openWhatsApp(context, phone, "com.whatsapp")
        }

        btnWhatsAppBusiness.setOnClickListener {
            dialog.dismiss()
            openWhatsApp(context, phone, "com.whatsapp.w4b")
        }

        btnClose.setOnClickListener {
            dialog.dismiss()
        }

        dialog.setContentView(view)
        dialog.show()
    }

    /**
     * The wa.me link is limited to the given package. If that package cannot handle it,
     * startActivity throws and a toast names the package instead of crashing.
     */
    private fun openWhatsApp(context: Context, phone: String, packageName: String) {
        try {
            val url = "https://wa.me/$phone"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.setPackage(packageName)
            context.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(context, "Unable to open $packageName", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, and that exception is
     * turned into false.
     */
    private fun isPackageInstalled(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun openWhatsAppForNumber(context: Context, fullPhoneNumber: String?) {
        // The length check counts digits only, so spaces, brackets and other formatting
        // characters do not count toward the 7 to 15 range.
        if (fullPhoneNumber.isNullOrBlank() || fullPhoneNumber.count { it.isDigit() } !in 7..15) {
            Toast.makeText(context, "Enter valid phone number", Toast.LENGTH_SHORT).show()
            return
        }

        // Keep digits only
        val cleanPhone = fullPhoneNumber.filter { it.isDigit() }

        // For example, "(12) 345 678" passes the 8-digit check and is sent on as "12345678". Both
        // packages are checked so the next step can choose between them.
        val isWhatsAppInstalled = isPackageInstalled(context, "com.whatsapp")
        val isWhatsAppBusinessInstalled = isPackageInstalled(context, "com.whatsapp.w4b")

        // Cases are checked in order: both installed shows the picker, otherwise whichever one is
        // present opens directly, and with neither a toast is shown.
        when {
            isWhatsAppInstalled && isWhatsAppBusinessInstalled -> {
                showWhatsAppChoice(context, cleanPhone)
            }

            isWhatsAppInstalled -> {
                openWhatsApp(context, cleanPhone, "com.whatsapp")
            }

            isWhatsAppBusinessInstalled -> {
                openWhatsApp(context, cleanPhone, "com.whatsapp.w4b")
            }

            else -> {
                Toast.makeText(context, "WhatsApp not installed", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Colors the backgrounds, header, bottom bar, texts and buttons from the flag. It is called
     * once from onCreate, so a theme change takes effect only when the screen is created again.
     */
    private fun applyTheme(isDarkTheme: Boolean) {
        // Background colors
        mainLayout.setBackgroundColor(
            ContextCompat.getColor(
                this,
                if (isDarkTheme) R.color.card_bg_dark2 else R.color.card_bg_light
            )
        )
        fullBackView.setBackgroundColor(
            ContextCompat.getColor(
                this,
                if (isDarkTheme) R.color.bg_backside_dark else R.color.bg_backside_light
            )
        )
        topHeader.setBackgroundResource(if (isDarkTheme) R.drawable.bg_back_topbar_dark else R.drawable.bg_back_topbar_light)
        bottomBar.setBackgroundResource(if (isDarkTheme) R.drawable.bg_back_bottombar_dark else R.drawable.bg_back_bottombar_light)
        callerName.setTextColor(ContextCompat.getColor(this, if (isDarkTheme) R.color.white else R.color.black))
        callerNumber.setTextColor(ContextCompat.getColor(this, if (isDarkTheme) R.color.white_50 else R.color.black_50))
        whatsAppButton.setBackgroundResource(if (!isDarkTheme) R.drawable.bg_btn_historyoption_dark else R.drawable.bg_btn_historyoption_light)
        messageButton.setBackgroundResource(if (!isDarkTheme) R.drawable.bg_btn_historyoption_dark else R.drawable.bg_btn_historyoption_light)
        messageText.setTextColor(ContextCompat.getColor(this, if (isDarkTheme) R.color.white_50 else R.color.black_50))
        smsText.setTextColor(ContextCompat.getColor(this, if (isDarkTheme) R.color.white_50 else R.color.black_50))

        // Matches the list background to mainLayout so the rows blend with the page.
        callHistoryList?.setBackgroundColor(
            ContextCompat.getColor(
                this,
                if (isDarkTheme) R.color.card_bg_dark2 else R.color.card_bg_light
            )
        )
        // The three banner backgrounds get the same card color, tinted rather than replaced so
        // their drawable shapes are kept.
        ViewCompat.setBackgroundTintList(
            backBanner,
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    if (isDarkTheme) R.color.card_bg_dark else R.color.card_bg_light
                )
            )
        )
        ViewCompat.setBackgroundTintList(
            yandexBackBanner,
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    if (isDarkTheme) R.color.card_bg_dark else R.color.card_bg_light
                )
            )
        )
        ViewCompat.setBackgroundTintList(
            fallbackBanner,
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    if (isDarkTheme) R.color.card_bg_dark else R.color.card_bg_light
                )
            )
        )
        backButton.setCardBackgroundColor(ContextCompat.getColor(this, if (isDarkTheme) R.color.dark_box else R.color.white))
        clearAllCard.setCardBackgroundColor(ContextCompat.getColor(this, if (isDarkTheme) R.color.dark_box else R.color.white))
        clearAllText.setTextColor(ContextCompat.getColor(this, if (isDarkTheme) R.color.white else R.color.black))
        backArrow.setColorFilter(ContextCompat.getColor(this, if (isDarkTheme) R.color.white else R.color.black))


    }



    /**
     * Deletes by id only when the id is non-null, then rebuilds the list on the main thread. Any
     * exception skips the rebuild, so a failed delete leaves the list as it was. If the observed
     * flow emits later, that emission replaces this rebuilt list.
     */
    suspend fun deleteCallById(callId: Int?) {
        withContext(Dispatchers.IO) {
            try {

                if (callId != null) {
                    CallDatabase.getDatabase(this@UserCallHistoryActivity)
                        .callDao.deleteById(callId)
                }
                // Remove from tracked list and notify adapter on main
                // Adapter updates must happen on the main thread.
                withContext(Dispatchers.Main) {
                    // Builds a new list instead of changing the old one, so the adapter receives a
                    // new instance. For example, ids [3, 5, 7] with callId 5 become [3, 7]. With a
                    // null callId, only entries whose c_id is null are dropped.
                    calls = ArrayList(calls.filter { it.c_id != callId })
                    callHistoryAdapter?.submitCalls(calls)
                }
            } catch (_: Exception) {
                // no crash
            }
        }
    }

    /**
     * With a null number the database is left alone, but the list is still emptied and the screen
     * still finishes.
     */
    suspend fun clearHistoryForNumber(callNumber: String?) {
        withContext(Dispatchers.IO) {
            try {

                if (callNumber != null) {
                    CallDatabase.getDatabase(this@UserCallHistoryActivity)
                        .callDao.deleteByNumber(callNumber)
                }
                // Clear local list and update UI on main
                withContext(Dispatchers.Main) {
                    calls.clear()
                    callHistoryAdapter?.submitCalls(calls)
                }
                // The screen that started this activity gets result code 11111 when it closes. An
                // exception in the delete or the UI block skips both the result and finish.
                setResult(11111)
                finish()
            } catch (_: Exception) {
                // no crash
            }
        }
    }

    /**
     * The receiver is this activity, so this inside refers to it, while isDarkMode comes from the
     * enclosing class. Both permissions are checked again before anything is built.
     */
    fun AppCompatActivity.showSimSelection(
        subscriptions: List<SubscriptionInfo>,
        phoneNumber: String
    ) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED
        ) {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.dialog_sim_selection)

            // Set transparent background for rounded corners
            dialog.window?.apply {
                // A transparent window background lets the layout's rounded shape show, and the
                // width fills the screen.
                setBackgroundDrawableResource(android.R.color.transparent)
                setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            val lay = dialog.findViewById<ConstraintLayout>(R.id.lSimDialogBg)
            val title = dialog.findViewById<TextView>(R.id.dialog_title)
            val recycler = dialog.findViewById<RecyclerView>(R.id.sim_list)
            title.setTextColor(getColor(if (isDarkMode) R.color.white else R.color.black))
            ViewCompat.setBackgroundTintList(
                lay,
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        this,
                        if (isDarkMode) R.color.card_bg_dark else R.color.light_box
                    )
                )
            )
            recycler.layoutManager = LinearLayoutManager(this)

            // Tapping a SIM places the call through that subscription and closes the screens. The
            // dialog itself is not dismissed here.
            recycler.adapter = SimCardAdapter(
                this,
                subscriptions, isDarkMode
            ) { selectedSim: SubscriptionInfo ->
                selectSimAndCall(phoneNumber, subscriptions, this, selectedSim)
            }

            // Showing a dialog on a finishing activity is skipped.
            if (!isFinishing) dialog.show()
        }
    }

    /**
     * Unlike the direct paths in onCallNumberClick, this passes the chosen subscriptionId to
     * placeCall, then finishes the given activity and CallHistoryScreen.
     */
    private fun selectSimAndCall(
        phoneNumber: String,
        subscriptions: List<SubscriptionInfo>,
        context: AppCompatActivity,
        selectedSubInfo: SubscriptionInfo
    ) {
        ContactRepository.placeCall(
            this@UserCallHistoryActivity,
            phoneNumber,
            subscriptions,
            selectedSubInfo.subscriptionId
        )
        AppOpenManager.isShowingAd = false
        context.finish()
        CallHistoryScreen.instance?.finish()

    }

    /* Load caller info */
    fun loadCallerInfo(contactNumber: String) {
        // The name view is marked selected, and the raw number is shown at once, before any lookup
        // finishes.
        callerName.isSelected = true
        callerNumber.text = contactNumber

        // The name lookup runs in a Main-dispatcher scope that is not tied to the lifecycle. A
        // null or blank result shows "Unknown Number".
        CoroutineScope(Dispatchers.Main).launch {
            val name = SystemSettingsHelper.getContactNameByPhone(this@UserCallHistoryActivity, contactNumber)
            callerName.text = if (!name.isNullOrBlank()) name else "Unknown Number"
        }

        // Runs right away on this thread. When no contact or photo is found, it returns null and
        // the layout's default image stays.
        loadContactPhoto(this, contactNumber)?.let { profileImage.setImageBitmap(it) }

        val dao = CallDatabase.getDatabase(this).callDao
        // Collection stops when the lifecycle ends. Each emission copies the list into calls and
        // submits it, and the callback hides the shimmer and shows the list. An exception ends the
        // collection silently, so later database changes are no longer shown.
        lifecycleScope.launch {
            try {
                dao.observeCalls(contactNumber).collect { list ->
                    calls = ArrayList(list) // keep a copy for background deletion
                    callHistoryAdapter?.submitCalls(calls) {
                        shimmerLayout?.stopShimmerAnimation()
                        shimmerLayout?.visibility = View.GONE
                        callHistoryList?.visibility = View.VISIBLE
                    }
                }
            } catch (_: Exception) {
            }
        }
    }

    /* Load contact photo */
    fun loadContactPhoto(context: Context, phoneNumber: String?): Bitmap? {
        // A null or empty number returns null without a query.
        if (phoneNumber.isNullOrEmpty()) return null
        val resolver: ContentResolver = context.contentResolver
        // The number is URL-encoded into the phone-lookup filter URI, so the contacts provider
        // matches it against stored numbers.
        val lookupUri = Uri.withAppendedPath(
            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
            Uri.encode(phoneNumber)
        )
        resolver.query(lookupUri, arrayOf(ContactsContract.Contacts._ID), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                // Only the first matching contact is used, even when several share the number.
                val contactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID))
                val photoUri: Uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)
                // Asks for the high-resolution photo when one exists. The stream is closed by use,
                // and decodeStream may itself return null for data it cannot decode.
                ContactsContract.Contacts.openContactPhotoInputStream(resolver, photoUri, true)?.use { input ->
                    return BitmapFactory.decodeStream(input)
                }
            }
        }
        // Reached when the query returns no cursor or no rows, or the contact has no photo stream.
        return null
    }


}
