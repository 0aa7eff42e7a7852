/*
 * Drives the paid-access screens under Robolectric, starting each test from a fresh settings store
 * and closing all trial dialogs after it. A test opens a real activity, or a bare host activity as
 * a window, then clicks views and advances the main looper with idle. It reads results from
 * ShadowDialog's latest dialog, from the activity's next started intent and from the
 * NotchPreferences gates. Purchases exist only through BillingManager.recordProductPurchase. Trial
 * timing is set by launching once and then backdating trial_start_date, so the launch must come
 * before the backdating.
 */
package com.zentenix.notchscreenviex.premium

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.dialogs.FreeTrialDialogs
import app.recorder.StringResolver
import com.anupkumarpanwar.scratchview.ScratchView
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.RemoteConfigFixture
import com.zentenix.notchscreenviex.activity.MainActivity
import com.zentenix.notchscreenviex.activity.PremiumActivity
import com.zentenix.notchscreenviex.activity.assertShowApart
import com.zentenix.notchscreenviex.activity.assertShows
import com.zentenix.notchscreenviex.activity.textOn
import com.zentenix.notchscreenviex.discountscreens.DiscountFridayPagerActivity
import com.zentenix.notchscreenviex.discountscreens.DiscountFridayPlansActivity
import com.zentenix.notchscreenviex.discountscreens.DiscountFridayScratchActivity
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import com.zentenix.notchscreenviex.service.freshSettings
import com.zentenix.notchscreenviex.utils.BillingManager
import com.zentenix.notchscreenviex.utils.NotchPreferences
import discount.DiscountBarManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The premium screens: the extend-trial dialog and its way to the paywall, the trial-extension
 * rule, the Friday scratch card and the promo bar that leads to it.
 */
@RunWith(RobolectricTestRunner::class)
class PremiumScreensTest {
    /**
     * Application context shared by BillingManager and NotchPreferences; both read and write the
     * store that freshSettings replaces.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun freshInstall() {
        // Without this, a plan saved in one test, such as plan 2 in the plan-choice test, or a
        // recorded purchase would still be read by the next test.
        freshSettings()
    }

    /**
     * Closes any dialog FreeTrialDialogs still tracks, so a dialog left open by one test does not
     * stay showing into the next.
     */
    @After
    fun closeDialogs() = FreeTrialDialogs.dismissAllDialogs()

    /**
     * Runs main-looper tasks due within the given time; the default of zero runs only what is
     * already posted, such as layout and dialog showing.
     */
    private fun idle(duration: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    /**
     * setup() takes the activity through create, start and resume, so dialogs have a live window
     * and its started intents can be read from its shadow.
     */
    private fun host(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Uses the current time as the purchase time, so the record counts from now.
     */
    private fun buyLifetime() = BillingManager.recordProductPurchase(app, "lifetime_premium", System.currentTimeMillis())

    /**
     * No remote config is delivered here, unlike the failed-ad test, so the Watch Ad button is
     * gone and the text sends the user to buy.
     */
    @Test
    fun withNoAdToWatchTheExtendDialogPointsAnUnpaidUserToThePaywall() {
        MyAppIsland.onAppLaunched(app)
        val screen = host()
        FreeTrialDialogs.showExtendTrialDialog(screen, false) {}
        val dialog = ShadowDialog.getLatestDialog()

        assertEquals(View.GONE, dialog.findViewById<View>(R.id.btnDialogWatchAd).visibility)
        assertEquals(
            StringResolver.getString(screen, R.string.buy_premium_to_unlock_dynamic_island),
            dialog.findViewById<TextView>(R.id.txt2AdsTo1DayUnlock).text.toString(),
        )
        // Positions are only measured after the looper idles, and the spacing check needs them.
        idle()
        assertShowApart(dialog.findViewById(R.id.txtDialogTitle), dialog.findViewById(R.id.txt2AdsTo1DayUnlock),
            dialog.findViewById(R.id.btnUpgradeToPremium))
        dialog.findViewById<View>(R.id.btnUpgradeToPremium).performClick()
        // nextStartedActivity removes the intent from the shadow's queue, so each started activity
        // is read once.
        assertEquals(PremiumActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun theMainScreensTrialRowOffersTrialOrPremiumAndTheTrialLeadsToTheExtendDialog() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.layoutExtendFreeTrial).performClick()
        val choose = ShadowDialog.getLatestDialog()
        assertTrue(choose.isShowing)
        assertTrue(choose.findViewById<View>(R.id.btnUpgradeToPremium).isShown)
        idle()
        // textOn finds the view showing each string in the dialog's window: the question, then the
        // two plan titles.
        val words = listOf(R.string.want_to_extend_free_trial, R.string.collect_7_day_free_trial, R.string.collect_7_day_full_premium)
            .map { textOn(choose.window!!.decorView, main.getString(it)) }
        val continueButton = choose.findViewById<View>(R.id.btnContinueToPlan)
        assertShowApart(choose.findViewById(R.id.dismissChoosePlanPopup), choose.findViewById(R.id.ivGift), *words.toTypedArray(),
            continueButton, choose.findViewById(R.id.btnUpgradeToPremium))
        // getLocationOnScreen fills the array as x then y, so index 1 is the view's top.
        fun top(v: View) = IntArray(2).also { v.getLocationOnScreen(it) }[1]
        // This checks order as well as separation: the last plan title must sit above Continue.
        assertTrue("the plans come before Continue", top(words.last()) < top(continueButton))

        // Plan 1 shows as chosen, and Continue without a tap follows it.
        idle()
        // On a fresh store, plan 1's Active label is the one shown.
        assertShows(choose.findViewById(R.id.txtPlanActive1))
        choose.findViewById<View>(R.id.btnContinueToPlan).performClick()
        assertFalse(choose.isShowing)
        // The newest dialog is now the extend-trial dialog, recognised by its unlock text.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.txt2AdsTo1DayUnlock).isShown)
        // Choosing the trial plan only opens that dialog and grants no access by itself.
        assertFalse(NotchPreferences.hasPremiumAccess(main))
    }

    @Test
    fun theChosenPlanShowsActiveAndTickedAndContinueFollowsIt() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Clicks the trial row, idles so the chooser is laid out, then returns the newest dialog.
        fun choose() = main.findViewById<View>(R.id.layoutExtendFreeTrial).performClick().let { idle(); ShadowDialog.getLatestDialog() }
        // Plan 1's Active and tick, then plan 2's: which show.
        fun shown(d: android.app.Dialog) = listOf(R.id.txtPlanActive1, R.id.viewSelected1, R.id.txtPlanActive2, R.id.viewSelected2)
            .map { d.findViewById<View>(it).isShown }
        // Expected isShown values for plan 1's Active, plan 1's tick, plan 2's Active and plan 2's
        // tick, in that order; plan2 is the mirror image.
        val plan1 = listOf(true, true, false, false)
        val plan2 = listOf(false, false, true, true)
        var dialog = choose()
        // A tap on plan 2's row must move both its Active label and its tick.
        dialog.findViewById<View>(R.id.parentPlan2).performClick()
        assertEquals(plan2, shown(dialog))
        dialog.findViewById<View>(R.id.btnContinueToPlan).performClick()
        // Dismissing the extend dialog leaves nothing open, so the next choose() opens a new
        // chooser.
        ShadowDialog.getLatestDialog().dismiss()

        // Reopened with plan 2 saved, plan 2 shows chosen; a tap on plan 1 moves both, and Continue follows it.
        dialog = choose()
        assertEquals(plan2, shown(dialog))
        dialog.findViewById<View>(R.id.parentPlan1).performClick()
        assertEquals(plan1, shown(dialog))
        dialog.findViewById<View>(R.id.btnContinueToPlan).performClick()
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.txt2AdsTo1DayUnlock).isShown)
    }

    @Test
    fun anAdThatDoesNotFillGrantsNoExtraDay() {
        // The appdetail value is itself a JSON string, hence the double escaping; it names a
        // reward ad unit, so Watch Ad is offered.
        RemoteConfigFixture.deliver(app, "{\"appdetail\":\"{\\\"admobreward\\\":\\\"reward-unit\\\"}\"}")
        MyAppIsland.onAppLaunched(app)
        val screen = host()
        // A second of looper time before the dialog opens lets the work posted by the config
        // delivery and the launch run.
        idle(Duration.ofSeconds(1))
        FreeTrialDialogs.showExtendTrialDialog(screen, false) {}
        val watchAd = ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDialogWatchAd)
        assertTrue(watchAd.isEnabled)

        watchAd.performClick()
        // No ad loads under Robolectric; eleven seconds of looper time let the dialog's wait for
        // it run out.
        idle(Duration.ofSeconds(11))

        // The ad never fills: the retry dialog replaces the extend dialog and no day is added.
        assertShows(ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogRetry))
        // The second value of getTrialDaysInfo counts the extension days, so zero means no reward
        // was recorded.
        assertEquals(0, NotchPreferences.getTrialDaysInfo(screen).second)
    }

    private fun trialStartedDaysAgo(days: Long) {
        // Launching first creates the trial record, which the next line backdates by whole days.
        MyAppIsland.onAppLaunched(app)
        NotchPreferences.getPrefs()!!.edit()
            .putLong("trial_start_date", System.currentTimeMillis() - Duration.ofDays(days).toMillis()).commit()
    }

    @Test
    fun eachGrantedExtensionAddsOneDayAfterTheTrialEnds() {
        // One day of the trial left; two rewards (what a watched reward ad records) stack after it.
        trialStartedDaysAgo(6)
        NotchPreferences.extendExtensionEndTime(app)
        NotchPreferences.extendExtensionEndTime(app)
        // Worked example: 7 trial days minus 6 used leaves 1 day, and two extensions add 2 more,
        // so the pair is 3 days left, of which 2 are extension days.
        assertEquals(3 to 2, NotchPreferences.getTrialDaysInfo(app))
    }

    @Test
    fun anExtensionAfterTheTrialEndedCountsOneDayFromNow() {
        // Day 8 is past the seven-day trial, so access is already off.
        trialStartedDaysAgo(8)
        assertFalse(NotchPreferences.hasPremiumAccess(app))

        NotchPreferences.extendExtensionEndTime(app)
        assertTrue(NotchPreferences.hasPremiumAccess(app))
        // The trial end is already past, so the extension counts from now: 1 day left, all of it
        // extension.
        assertEquals(1 to 1, NotchPreferences.getTrialDaysInfo(app))
    }

    /**
     * Sweeps the whole card in a zigzag. Each row drags right at y and then back left 10 px lower,
     * and y steps by 20 px. For a card 100 px high that is rows at y = 0, 20, 40, 60, 80 and 100.
     */
    private fun scratchAll(card: ScratchView) {
        val t = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float, y: Float) =
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        send(MotionEvent.ACTION_DOWN, 0f, 0f)
        var y = 0f
        // The loop includes y equal to the height, so the bottom edge is also swept.
        while (y <= card.height) {
            send(MotionEvent.ACTION_MOVE, card.width.toFloat(), y)
            send(MotionEvent.ACTION_MOVE, 0f, y + 10f)
            y += 20f
        }
        send(MotionEvent.ACTION_UP, 0f, card.height.toFloat())
    }

    @Test
    fun scratchingTheFridayCardRevealsTheOffer() {
        val card = Robolectric.buildActivity(DiscountFridayScratchActivity::class.java).setup().get()
        idle()
        scratchAll(card.scratchView)

        // Scratching starts the plans screen with confetti_show set, marks the Friday scratch as
        // used and finishes the card.
        val next = shadowOf(card).nextStartedActivity
        assertEquals(DiscountFridayPlansActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("confetti_show", false))
        assertTrue(NotchPreferences.isFridayScratchUsed(card))
        assertTrue(card.isFinishing)

        // The offer names its two plans and its claim button.
        val plans = Robolectric.buildActivity(DiscountFridayPlansActivity::class.java, next).setup().get()
        idle()
        assertShowApart(plans.findViewById(R.id.btn_close), plans.findViewById(R.id.txt_percentage_discount),
            textOn(plans.window.decorView, "Yearly"), textOn(plans.window.decorView, "Lifetime"), plans.findViewById(R.id.txtClaimNow))

        // The story bar, Friday's way to the story pager, shows for the offer's three hours.
        val screen = host()
        // The bar is given a container set as the host's content view, so it is laid out in a
        // window.
        val container = FrameLayout(screen).also { screen.setContentView(it) }
        // storyKey selects the Friday story bar; the promo-bar test uses superFridayKey for the
        // bar that opens the scratch card.
        DiscountBarManager.showDiscountBar(screen, container, DiscountBarManager.storyKey)
        idle()
        assertShowApart(container.findViewById(R.id.txt_super), container.findViewById(R.id.spark_layout_chrono))
    }

    @Test
    fun closingTheFridayOfferAsksOnASheetWhoseContinueStaysAndExitLeaves() {
        // Opens a plans screen without extras, taps close, idles so the exit sheet shows, and
        // returns both the screen and the sheet.
        fun closeOffer(): Pair<Activity, android.app.Dialog> {
            val plans = Robolectric.buildActivity(DiscountFridayPlansActivity::class.java).setup().get()
            idle()
            plans.findViewById<View>(R.id.btn_close).performClick()
            idle()
            return plans to ShadowDialog.getLatestDialog()
        }
        val (plans, sheet) = closeOffer()
        val header = sheet.findViewById<View>(R.id.headerTextExitDialog)
        // A background on the header's parent is what marks the sheet as drawn on a card.
        assertNotNull((header.parent as View).background)
        assertShowApart(sheet.findViewById(R.id.topImgExitOffer), header, sheet.findViewById(R.id.subTextExitDialog),
            sheet.findViewById(R.id.btnContinueDialog), sheet.findViewById(R.id.btnExitDialog))
        sheet.findViewById<View>(R.id.btnContinueDialog).performClick()
        assertFalse(sheet.isShowing)
        // Continue closes the sheet but keeps the offer screen open.
        assertFalse(plans.isFinishing)

        val (other, otherSheet) = closeOffer()
        otherSheet.findViewById<View>(R.id.btnExitDialog).performClick()
        assertFalse(otherSheet.isShowing)
        // Exit closes the sheet and finishes the offer screen.
        assertTrue(other.isFinishing)
    }

    @Test
    fun aPremiumUserRevealingTheCardKeepsTheOfferUnused() {
        buyLifetime()
        val card = Robolectric.buildActivity(DiscountFridayScratchActivity::class.java).setup().get()
        idle()
        scratchAll(card.scratchView)

        // For a premium user, scratching starts no screen and leaves the Friday flag unset.
        assertNull(shadowOf(card).nextStartedActivity)
        assertFalse(NotchPreferences.isFridayScratchUsed(card))
    }

    @Test
    fun thePromoBarOpensItsScreenUntilAPurchaseIsRecorded() {
        val screen = host()
        val container = FrameLayout(screen)
        DiscountBarManager.showDiscountBar(screen, container, DiscountBarManager.superFridayKey)
        // The bar is the container's first child, the view that showDiscountBar adds.
        container.getChildAt(0).performClick()
        assertEquals(DiscountFridayScratchActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        buyLifetime()
        container.getChildAt(0).performClick()
        // Once a purchase is recorded, the same click starts nothing and the bar hides its
        // container.
        assertNull(shadowOf(screen).nextStartedActivity)
        assertEquals(View.GONE, container.visibility)
    }

    @Test
    fun thePaywallNamesItsFourPlansAndRestoreAndItsNoPlansDialogReadsInOrder() {
        val paywall = Robolectric.buildActivity(PremiumActivity::class.java).setup().get()
        idle()
        assertShowApart(*listOf("Weekly", "Monthly", "Yearly", "Lifetime").map { textOn(paywall.window.decorView, it) }
            .toTypedArray(), paywall.findViewById(R.id.getPremButton), paywall.findViewById(R.id.restoreBtn))

        // Billing gives no plans here, so buying opens the no-plans dialog.
        paywall.findViewById<View>(R.id.getPremButton).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        // Title, description and contact button must show in that order, from top to bottom.
        assertShowApart(dialog.findViewById(R.id.txtDialogTitle), dialog.findViewById(R.id.txtDialogNoPurchaseDesc),
            dialog.findViewById(R.id.btnDialogContactButton))
    }

    @Test
    fun aFridayStoryPageReadsTopToBottom() {
        val stories = Robolectric.buildActivity(DiscountFridayPagerActivity::class.java).setup().get()
        // Half a second of looper time lets ViewPager2 attach and bind its first page.
        idle(Duration.ofMillis(500))
        // ViewPager2's first child is its internal RecyclerView, and that view's first child is
        // the page on screen.
        val page = (stories.findViewById<ViewPager2>(R.id.fridayStoryPager).getChildAt(0) as RecyclerView).getChildAt(0)
        assertShowApart(page.findViewById(R.id.story_title), page.findViewById(R.id.story_subtitle),
            page.findViewById(R.id.story_text1), page.findViewById(R.id.story_title2), page.findViewById(R.id.story_subtitle2),
            stories.findViewById(R.id.btn_open_premium))
    }
}
