/*
 * Checks the referral screen with a known saved code and no reachable referral server. Each test
 * starts from a fresh store with the code saved before the activity opens. open() builds the
 * activity and drains the main looper, and tests then click views and wait with until, which gives
 * real time as well as looper time. Network state comes from the shadowed ConnectivityManager:
 * clearing the active network sends Copy code into the connection dialog, and restoring the saved
 * network lets Retry close it.
 */
package com.zentenix.notchscreenviex.premium

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.strings.StringTable
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.activity.ReferToGetPremiumActivity
import com.zentenix.notchscreenviex.activity.assertShowApart
import com.zentenix.notchscreenviex.activity.textOn
import com.zentenix.notchscreenviex.activity.until
import com.zentenix.notchscreenviex.service.freshSettings
import com.zentenix.notchscreenviex.utils.NotchPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The refer-to-get-premium screen, apart from its referral server (RemoteStore, unreachable here,
 * so its calls end in their fallbacks): the user's own code and link, and sharing them.
 */
@RunWith(RobolectricTestRunner::class)
class ReferralScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The code the screen must show, and the code its link must end with.
     */
    private val code = "NX7K2Q"

    @Before
    fun unpaidInstallWithItsCode() {
        freshSettings()
        // Where the screen keeps the code the referral server gave this install.
        NotchPreferences.saveReferralCode(app, code)
    }

    /**
     * setup() takes the activity to resumed; idling then runs its posted start-up work, including
     * the fallbacks of calls to the unreachable server.
     */
    private fun open(): ReferToGetPremiumActivity =
        Robolectric.buildActivity(ReferToGetPremiumActivity::class.java).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun anUnpaidUserSeesTheirCodeAndLinkAndShareSendsThem() {
        // Checks the precondition that a fresh store has no premium access.
        assertFalse(NotchPreferences.hasPremiumAccess(app))
        val screen = open()

        assertEquals(code, screen.findViewById<TextView>(R.id.txtReferralCode).text.toString())
        val link = screen.findViewById<TextView>(R.id.referralLink).text.toString()
        // The link is passed as the message, so a failed suffix check prints it.
        assertTrue(link, link.endsWith(code))
        // The count could not be checked, so the refresh stays offered.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.refreshTheCount).visibility)

        screen.findViewById<View>(R.id.referButton).performClick()
        // Share goes through a chooser, and the intent being shared is in its EXTRA_INTENT.
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // Collects every extra that reads as text, so the check does not depend on which key holds
        // the message.
        val texts = shared.extras!!.keySet().mapNotNull { shared.extras!!.getCharSequence(it)?.toString() }
        assertTrue(texts.toString(), texts.any { code in it })
    }

    @Test
    fun theScreenReadsTopToBottomAndItsCodeDialogIsACard() {
        // The code the screen takes for missing (a hidden string, here its key): Copy code refetches.
        NotchPreferences.saveReferralCode(app, StringTable.lookup(-6776804440400085658L))
        val screen = open()
        assertShowApart(screen.findViewById(R.id.title), screen.findViewById(R.id.mainTitle), screen.findViewById(R.id.referInformation),
            screen.findViewById(R.id.txtReferralCode), screen.findViewById(R.id.referralLink), screen.findViewById(R.id.copyLink),
            screen.findViewById(R.id.referTo), screen.findViewById(R.id.referButton))

        screen.findViewById<View>(R.id.copyCode).performClick()
        // A retry count of 1 shows that the refetch ran; it runs partly off the main thread, hence
        // until.
        until { screen.networkRetryCount == 1 }
        // Once the refetch ends, "Enter now" opens its sheet.
        screen.findViewById<View>(R.id.referTo).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        val title = dialog.findViewById<View>(R.id.referralDialogTitle)
        // A background on the title's parent is what marks the sheet as a card.
        assertNotNull((title.parent as View).background)
        assertShowApart(title, dialog.findViewById(R.id.referralDialogText), dialog.findViewById(R.id.dialogReferralCodeEditable),
            dialog.findViewById(R.id.dialogPositive), dialog.findViewById(R.id.dialogNegative))
    }

    @Test
    fun offlineCopyCodeOpensTheConnectionDialogWhoseRetryAndQuitAct() {
        NotchPreferences.saveReferralCode(app, StringTable.lookup(-6776804440400085658L))
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // The current network info is kept so it can be restored; setting null makes the device
        // offline.
        val online = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val screen = open()
        screen.findViewById<View>(R.id.copyCode).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        // The title is found by its string, not by an id.
        val title = textOn(dialog.window!!.decorView, app.getString(R.string.no_internet_title))
        val hint = dialog.findViewById<View>(R.id.internetExtra)
        assertNotNull((title.parent as View).background)
        assertShowApart(title, dialog.findViewById(R.id.btnClickQuit), dialog.findViewById(R.id.btnClickRetry))
        // The hint stays hidden until a retry fails.
        assertFalse(hint.isShown)

        // Retry while offline adds the hint; back online, it closes the dialog.
        dialog.findViewById<View>(R.id.btnClickRetry).performClick()
        until { hint.isShown }
        // After the failed retry, the hint sits between the title and Retry.
        assertShowApart(title, hint, dialog.findViewById(R.id.btnClickRetry))
        shadowOf(connectivity).setActiveNetworkInfo(online)
        dialog.findViewById<View>(R.id.btnClickRetry).performClick()
        until { !dialog.isShowing }

        // Offline again, Quit closes it.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        screen.findViewById<View>(R.id.copyCode).performClick()
        // Read without idling, so the dialog must open directly from the click.
        val again = ShadowDialog.getLatestDialog()
        assertTrue(again.isShowing)
        again.findViewById<View>(R.id.btnClickQuit).performClick()
        assertFalse(again.isShowing)
    }
}
