/*
 * Keeps the island overlay's view references and panel states in one process-wide object, and
 * builds the views by inflating 27 big layouts into the big view's container. bindBigViews must
 * run first: it stores the root, adds one panel per layout and assigns the view fields. Each
 * feature hook then calls ensureBigViews, which repeats the whole inflation when its key panel is
 * unbound or detached. Panel states are Int fields that several names share: an alias property, an
 * explicit setter and sometimes a Java-renamed function all write one backing field, so writer and
 * reader agree. Click listeners wired during binding reach the music session, notification
 * actions, call tasks and CallSessionManager on the main thread.
 */
package app.notch2

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenview.customviews.CircularProgressView
import com.zentenix.notchscreenviex.askAI.SelectionEditText
import com.zentenix.notchscreenviex.customviews.VoiceWaveformView
import com.zentenix.notchscreenviex.weatherpkgs.customView.FullMargeView
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds the views of the island overlay and the visibility state of each of its panels.
 *
 * Callers reach it as NotchLayoutHolder.x, through NotchLayoutHolder.instance or getInstance(),
 * and a few through Java-style getX()/setX() calls.
 * View fields stay null until the layout that holds them has been bound, so callers go through ?.
 *
 * A panel state is an Int holding View.VISIBLE or View.GONE, kept next to the panel's own
 * visibility. PanelVisibilityController writes several states under a second name; those names
 * are kept here as accessors of the same state, so the guard that reads a panel's state sees what
 * its show and hide functions wrote.
 */
object NotchLayoutHolder {

    /**
     * A static field for Java callers that holds the object itself, so Java code can write
     * NotchLayoutHolder.instance.x and reach the same fields Kotlin reaches by name.
     */
    @JvmField
    val instance: NotchLayoutHolder = this

    /**
     * Returns the object itself; getInstance().x, instance.x and NotchLayoutHolder.x all read and
     * write one shared field.
     */
    fun getInstance(): NotchLayoutHolder = this

    // ── Panel states read by the guards, IslandMonitor and NotchManager ────────────────────
    // Every panel starts hidden.

    /** homeLayout (written as notchVisibility). */
    @JvmField var leftVisibility: Int = View.GONE
    /** notch_rl_call (written as recordingVisibility). */
    @JvmField var featureMotionVisibility: Int = View.GONE
    /** notch_small_call_secondScreen (written as alarmState). */
    @JvmField var mapVisibility: Int = View.GONE
    /** view_main_content (written as stopVisibility). */
    @JvmField var notifOpenState: Int = View.GONE
    /** StandByLayout (written as visibilityC). */
    @JvmField var analogBackgroundVisibility: Int = View.GONE
    /** notch_rl_boddy (written as bigvisibility). */
    @JvmField var shortcutVisibility: Int = View.GONE
    /** rl_h (written as rotationCtl). */
    @JvmField var featureHighlightsVisibility: Int = View.GONE
    /** team_2_name (written as team2ScoreVisibility). */
    @JvmField var team1ScoreStatus: Int = View.GONE
    /** notch_l (written as notchLVisibility). */
    @JvmField var weatherVisibility: Int = View.GONE
    /** ongoing_l (written as visibility3). */
    @JvmField var weatherVisibility2: Int = View.GONE
    /** notchscorehelper (written as titleVisibility). */
    @JvmField var callVisibility: Int = View.GONE
    /** quickResponseLayout (written as quickResponseVisibility). */
    @JvmField var quickVisibility: Int = View.GONE
    /** notch_rl (written as extraVisibility). */
    @JvmField var closeVisibility: Int = View.GONE
    /** notch_call (written as visibilityT9). */
    @JvmField var digitalStandByVisibility: Int = View.GONE
    /** smallCall_rl (written as notifVisibility). */
    @JvmField var smallCallVisibility: Int = View.GONE
    /** flex_wrapper (written as otherCallVisibility). */
    @JvmField var notifStateCode: Int = View.GONE
    /** weatherLayout (written as extraVisibility2). */
    @JvmField var watchAdVisibility: Int = View.GONE
    /** rl_wal (written as rlWalVisibility). */
    @JvmField var walPanelVisibility: Int = View.GONE
    /** notification_content_layout (written as ongoingVisibility). */
    @JvmField var topVisibility: Int = View.GONE
    /** small_call (written as analogVisibility). */
    @JvmField var standByOverlayFlag: Int = View.GONE
    /** music_wal_rl (written as topVisibility2). */
    @JvmField var cardVisibility: Int = View.GONE
    /** ll (written as notchBottomVisibility). */
    @JvmField var notchStateFlag: Int = View.GONE
    /** o_time_layout (written as expiryVisibility). */
    @JvmField var trialVisibility: Int = View.GONE
    /** notch_left (written as centerVisibility). */
    @JvmField var notifAnimState: Int = View.GONE
    /** rl_notch_notification_first (written as displayMode). */
    @JvmField var stopWatchVisibility: Int = View.GONE
    /** notch_body_layout (written as notchBodyVisibility). */
    @JvmField var timerVisibility: Int = View.GONE
    /** notch_bottom_layout (written as notchBottomVisibility2). */
    @JvmField var alarmVisibility: Int = View.GONE
    /** small_wave_wal. */
    @JvmField var visibility2: Int = View.GONE
    /** closeRelativeLayout (written through setMainVisibility). */
    @JvmField var silentVisibility: Int = View.GONE
    /** analogStandByLayout (written through setVisibilityZ0). */
    @JvmField var notchHeightSpec: Int = View.GONE

    @JvmField var digitalVisibility: Int = View.GONE
    @JvmField var bannerVisibility: Int = View.GONE
    @JvmField var contactVisibility: Int = View.GONE
    @JvmField var miniVisibility: Int = View.GONE
    @JvmField var progressVisibility: Int = View.GONE
    @JvmField var timeVisibility: Int = View.GONE
    /**
     * No getter, alias or setter here; it is read and written only as a plain field.
     */
    @JvmField var overlayPanelVisibility: Int = View.GONE
    /** Feature highlights layout, handed over to by the stand-by animation. */
    @JvmField var featureHighlightsVisible: Int = View.GONE
    /** Screen recording layout, checked together with bottomRelativeLayout. */
    @JvmField var analogStandByBackground: Int = View.GONE
    /**
     * getNotchWidth reads notchWidth as stored; notchState and viewType have no accessor in this
     * object and also start at View.GONE (8).
     */
    @JvmField var notchWidth: Int = View.GONE
    @JvmField var notchState: Int = View.GONE
    @JvmField var viewType: Int = View.GONE

    // The same states under the names their writers use.
    var notchVisibility: Int
        get() = leftVisibility
        set(value) { leftVisibility = value }
    var recordingVisibility: Int
        get() = featureMotionVisibility
        set(value) { featureMotionVisibility = value }
    /**
     * Forwards to mapVisibility, the state of notch_small_call_secondScreen; getMapVisibility,
     * setAlarmState and applyAlarmState all reach this field too.
     */
    var alarmState: Int
        get() = mapVisibility
        set(value) { mapVisibility = value }
    /**
     * Forwards to notifOpenState (view_main_content); setStopVisibility, exposed to Java as
     * applyStopVisibility, writes the same field.
     */
    var stopVisibility: Int
        get() = notifOpenState
        set(value) { notifOpenState = value }
    var visibilityC: Int
        get() = analogBackgroundVisibility
        set(value) { analogBackgroundVisibility = value }
    /**
     * setBigVisibility below also writes shortcutVisibility. Because this property ends in a
     * lowercase v, its generated setter is setBigvisibility, so the explicit function needs no
     * rename.
     */
    var bigvisibility: Int
        get() = shortcutVisibility
        set(value) { shortcutVisibility = value }
    /**
     * Forwards to featureHighlightsVisibility, the rl_h state; setNotchTopMargin below writes the
     * same field through this alias.
     */
    var rotationCtl: Int
        get() = featureHighlightsVisibility
        set(value) { featureHighlightsVisibility = value }
    /**
     * Forwards to team1ScoreStatus, the state of the music panel team_2_name; setTeam2Visibility
     * writes it through this alias.
     */
    var team2ScoreVisibility: Int
        get() = team1ScoreStatus
        set(value) { team1ScoreStatus = value }
    /**
     * Forwards to weatherVisibility, the notch_l state; setNotchLayoutVisibility writes it through
     * this alias and getWeatherVisibility reads it.
     */
    var notchLVisibility: Int
        get() = weatherVisibility
        set(value) { weatherVisibility = value }
    var visibility3: Int
        get() = weatherVisibility2
        set(value) { weatherVisibility2 = value }
    var titleVisibility: Int
        get() = callVisibility
        set(value) { callVisibility = value }
    /**
     * The alias and the explicit setQuickVisibility both end in quickVisibility, so either call
     * leaves getQuickVisibility returning the last value written.
     */
    var quickResponseVisibility: Int
        get() = quickVisibility
        set(value) { quickVisibility = value }
    /**
     * Forwards to closeVisibility, the state of notch_rl from the stopwatch panel;
     * setExtraVisibility (applyExtraVisibility for Java) writes it too.
     */
    var extraVisibility: Int
        get() = closeVisibility
        set(value) { closeVisibility = value }
    var visibilityT9: Int
        get() = digitalStandByVisibility
        set(value) { digitalStandByVisibility = value }
    var notifVisibility: Int
        get() = smallCallVisibility
        set(value) { smallCallVisibility = value }
    /**
     * Forwards to notifStateCode. NotchFlags.hideNotificationView writes View.GONE straight into
     * notifStateCode, so after that call otherCallVisibility and getNotifStateCode both read 8.
     */
    var otherCallVisibility: Int
        get() = notifStateCode
        set(value) { notifStateCode = value }
    var extraVisibility2: Int
        get() = watchAdVisibility
        set(value) { watchAdVisibility = value }
    /**
     * Forwards to walPanelVisibility, the rl_wal state; setNotchVisibility3 writes it through this
     * alias.
     */
    var rlWalVisibility: Int
        get() = walPanelVisibility
        set(value) { walPanelVisibility = value }
    var ongoingVisibility: Int
        get() = topVisibility
        set(value) { topVisibility = value }
    var analogVisibility: Int
        get() = standByOverlayFlag
        set(value) { standByOverlayFlag = value }
    /**
     * Forwards to cardVisibility, the music_wal_rl state; setContainerVisibility writes it, and
     * getContainerLayout returns music_wal_rl itself.
     */
    var topVisibility2: Int
        get() = cardVisibility
        set(value) { cardVisibility = value }
    /**
     * Writes notchStateFlag, the state of ll from the download panel; notchBottomVisibility2 below
     * writes a different field, alarmVisibility.
     */
    var notchBottomVisibility: Int
        get() = notchStateFlag
        set(value) { notchStateFlag = value }
    /**
     * Forwards to trialVisibility, the o_time_layout state; setNotchHeight2 writes it through this
     * alias.
     */
    var expiryVisibility: Int
        get() = trialVisibility
        set(value) { trialVisibility = value }
    /**
     * Forwards to notifAnimState, the notch_left state; setPanelMode writes it through this alias.
     */
    var centerVisibility: Int
        get() = notifAnimState
        set(value) { notifAnimState = value }
    /**
     * Forwards to stopWatchVisibility, the rl_notch_notification_first state; setDisplayMode
     * (applyDisplayMode for Java) writes the same field.
     */
    var displayMode: Int
        get() = stopWatchVisibility
        set(value) { stopWatchVisibility = value }
    var notchBodyVisibility: Int
        get() = timerVisibility
        set(value) { timerVisibility = value }
    /**
     * Forwards to alarmVisibility, the notch_bottom_layout state of the alarm panel;
     * setNotchBottomMargin writes it through this alias.
     */
    var notchBottomVisibility2: Int
        get() = alarmVisibility
        set(value) { alarmVisibility = value }

    fun getLeftVisibility(): Int = leftVisibility
    fun getMapVisibility(): Int = mapVisibility
    fun getNotifOpenState(): Int = notifOpenState
    fun getShortcutVisibility(): Int = shortcutVisibility
    fun getTeam1ScoreStatus(): Int = team1ScoreStatus
    fun getWeatherVisibility(): Int = weatherVisibility
    fun getWeatherVisibility2(): Int = weatherVisibility2
    fun getCallVisibility(): Int = callVisibility
    fun getQuickVisibility(): Int = quickVisibility
    fun getCloseVisibility(): Int = closeVisibility
    fun getSmallCallVisibility(): Int = smallCallVisibility
    /**
     * Reads the state that otherCallVisibility writes and that NotchFlags.hideNotificationView
     * resets to View.GONE.
     */
    fun getNotifStateCode(): Int = notifStateCode
    fun getWatchAdVisibility(): Int = watchAdVisibility
    fun getTopVisibility(): Int = topVisibility
    fun getStandByOverlayFlag(): Int = standByOverlayFlag
    fun getCardVisibility(): Int = cardVisibility
    fun getNotchStateFlag(): Int = notchStateFlag
    fun getTrialVisibility(): Int = trialVisibility
    fun getNotifAnimState(): Int = notifAnimState
    fun getStopWatchVisibility(): Int = stopWatchVisibility
    fun getTimerVisibility(): Int = timerVisibility
    fun getAlarmVisibility(): Int = alarmVisibility
    /**
     * From here to getTimeVisibility the fields read have no setter or alias in this object.
     */
    fun getDigitalVisibility(): Int = digitalVisibility
    fun getBannerVisibility(): Int = bannerVisibility
    fun getContactVisibility(): Int = contactVisibility
    fun getMiniVisibility(): Int = miniVisibility
    fun getProgressVisibility(): Int = progressVisibility
    fun getTimeVisibility(): Int = timeVisibility
    fun getNotchWidth(): Int = notchWidth
    /**
     * The notchVisibility property already compiles to a getNotchVisibility() method, so Kotlin
     * would reject a second one with the same signature; the Java name readNotchVisibility avoids
     * that. Both return leftVisibility.
     */
    @JvmName("readNotchVisibility")
    fun getNotchVisibility(): Int = leftVisibility
    /**
     * Returns whichever of setNotchHeightSpec or setVisibilityZ0 ran last.
     */
    fun getNotchHeightSpec(): Int = notchHeightSpec

    /**
     * Renamed for the same reason: the notchVisibility property setter already compiles to
     * setNotchVisibility(int). Kotlin callers may use either form; both write leftVisibility.
     */
    @JvmName("applyNotchVisibility")
    fun setNotchVisibility(value: Int) { leftVisibility = value }
    /**
     * The stopVisibility property setter takes the JVM name setStopVisibility, hence
     * applyStopVisibility here; both write notifOpenState.
     */
    @JvmName("applyStopVisibility")
    fun setStopVisibility(value: Int) { notifOpenState = value }
    /**
     * Renamed because of the displayMode property setter; it writes stopWatchVisibility, the same
     * field as displayMode = value.
     */
    @JvmName("applyDisplayMode")
    fun setDisplayMode(value: Int) { stopWatchVisibility = value }
    /**
     * Needs no rename: the bigvisibility property's setter is setBigvisibility, with a lowercase
     * v, so the two JVM names differ.
     */
    fun setBigVisibility(value: Int) { shortcutVisibility = value }
    /**
     * The only function here that writes silentVisibility, the state of closeRelativeLayout.
     */
    fun setMainVisibility(value: Int) { silentVisibility = value }
    /**
     * setNotchHeightSpec and setVisibilityZ0 write the same field, so the later call wins:
     * setNotchHeightSpec(0) followed by setVisibilityZ0(8) leaves getNotchHeightSpec returning 8.
     */
    fun setNotchHeightSpec(value: Int) { notchHeightSpec = value }
    fun setVisibilityZ0(value: Int) { notchHeightSpec = value }

    /**
     * Kotlin lets a function share a name with a property; Java sees a field and a method.
     * showFeatureHighlights writes featureHighlightsVisible, and this returns it.
     */
    fun featureHighlightsMotion(): Int = featureHighlightsVisible
    /**
     * Returns the field of the same name; nothing in this object writes it, so it reads View.GONE
     * unless another class assigns it.
     */
    fun analogStandByBackground(): Int = analogStandByBackground

    // ── Other island state ─────────────────────────────────────────────────────────────────

    /** callIcon's state (written as callState). */
    @JvmField var callIconVisibility: Int = View.GONE
    /**
     * Forwards to callIconVisibility, so callState = x and getCallState() agree.
     */
    var callState: Int
        get() = callIconVisibility
        set(value) { callIconVisibility = value }
    /**
     * The callState property getter is already getCallState() on the JVM, so this function is
     * exposed to Java as readCallState; both read callIconVisibility.
     */
    @JvmName("readCallState")
    fun getCallState(): Int = callIconVisibility

    /** contentRow's state (written as notchWidthSpec). */
    @JvmField var layoutMode: Int = View.GONE
    /**
     * Forwards to layoutMode, the state kept for contentRow from the weather panel.
     */
    var notchWidthSpec: Int
        get() = layoutMode
        set(value) { layoutMode = value }

    /** mapContainer's state (written as notchHeight). */
    @JvmField var widthValue: Int = View.GONE
    /**
     * Forwards to widthValue, the state kept for mapContainer from the weather panel.
     */
    var notchHeight: Int
        get() = widthValue
        set(value) { widthValue = value }

    /** The analog stand-by weather views were switched on (written as notchExpanded). */
    @JvmField var isActive: Boolean = false
    /**
     * A Boolean alias: notchExpanded = true sets isActive, which marks the analog stand-by weather
     * views as switched on.
     */
    var notchExpanded: Boolean
        get() = isActive
        set(value) { isActive = value }

    /** The digital stand-by weather views were switched on (written through setOngoingFlag). */
    @JvmField var isVisible: Boolean = false
    fun setOngoingFlag(value: Boolean) { isVisible = value }

    /** A call took over the music side icon. */
    @JvmField var callActive: Boolean = false
    fun getCallActive(): Boolean = callActive
    fun setCallActive(value: Boolean) { callActive = value }

    /** Whether the notch is expanded; an overlay reset clears it. */
    @JvmField var isExpanded: Boolean = false

    /** Measured island size; 0 until measured. */
    @JvmField var islandWidth: Int = 0
    /**
     * NotchFlags.applyLayout copies islandWidth and islandHeight into notificationView's layout
     * params; before measurement both are 0, so applying then gives the view a 0 by 0 size.
     */
    @JvmField var islandHeight: Int = 0

    // ── Panels that PanelVisibilityController shows and hides ──────────────────────────────

    @JvmField var homeLayout: RelativeLayout? = null
    /**
     * Filled by bindBigExpanded, together with homeLayout and closeRelativeLayout.
     */
    @JvmField var notch_radius: View? = null
    /**
     * Filled by bindBigSystemCall; showSystemCall checks this panel, and getDisplayMode
     * (displayModeLayout for Java) returns it.
     */
    @JvmField var notch_rl_call: RelativeLayout? = null
    @JvmField var notch_hide_layout: View? = null
    /**
     * bindBigMap fills this panel together with rl_alarm, alarm_wal_rl and mainContentLayout; its
     * state is mapVisibility.
     */
    @JvmField var notch_small_call_secondScreen: RelativeLayout? = null
    @JvmField var rl_alarm: RelativeLayout? = null
    @JvmField var alarm_wal_rl: RelativeLayout? = null
    @JvmField var mainContentLayout: View? = null
    /**
     * view_main_content and mainContentOverlay come from bindBigWeather; the panel's state is
     * notifOpenState.
     */
    @JvmField var view_main_content: View? = null
    @JvmField var mainContentOverlay: View? = null
    /**
     * StandByLayout and rl are filled by bindBigCricScore, not by the stand-by clock binders;
     * getAnalogStandByVisibleLayout returns StandByLayout.
     */
    @JvmField var StandByLayout: RelativeLayout? = null
    @JvmField var rl: RelativeLayout? = null
    /**
     * notch_rl_boddy, rlBodyWaveLayout, wave_wal_rl and rlBodyOverlay all come from
     * bindBigSilentalert.
     */
    @JvmField var notch_rl_boddy: RelativeLayout? = null
    @JvmField var rlBodyWaveLayout: View? = null
    @JvmField var wave_wal_rl: RelativeLayout? = null
    @JvmField var rlBodyOverlay: View? = null
    /**
     * rl_h and wmQuickResponse come from bindBigStandByDigitalClock.
     */
    @JvmField var rl_h: RelativeLayout? = null
    @JvmField var wmQuickResponse: View? = null
    /**
     * The music panel: bindMusicLayout checks it before music updates, and getTeam2Name returns
     * it.
     */
    @JvmField var team_2_name: View? = null
    @JvmField var recordingLayout: View? = null
    /**
     * notch_l and bottomLayout come from bindBigWelcome; getNotchLayout returns notch_l.
     */
    @JvmField var notch_l: View? = null
    @JvmField var bottomLayout: View? = null
    /**
     * small_wave_wal and smallWaveOverlay come from bindBigSingleNotification; the panel's state
     * is visibility2, set through setNotchVisibility2.
     */
    @JvmField var small_wave_wal: RelativeLayout? = null
    @JvmField var smallWaveOverlay: View? = null
    /**
     * ongoing_l and rl_alert come from bindBigOngoingCall.
     */
    @JvmField var ongoing_l: View? = null
    @JvmField var rl_alert: RelativeLayout? = null
    /**
     * notchscorehelper and ongoing_firstRl come from bindBigAskAi; notchscorehelper's state is
     * callVisibility.
     */
    @JvmField var notchscorehelper: View? = null
    @JvmField var ongoing_firstRl: RelativeLayout? = null
    /**
     * quickResponseLayout and firstRl_wal come from bindBigMultiNotification.
     */
    @JvmField var quickResponseLayout: RelativeLayout? = null
    @JvmField var firstRl_wal: RelativeLayout? = null
    /**
     * notch_rl and notch_container_layout come from bindBigStopwatch; getSideRelativeLayout
     * returns notch_rl.
     */
    @JvmField var notch_rl: RelativeLayout? = null
    @JvmField var notch_container_layout: View? = null
    /**
     * The answered VoIP call panel; loadOngoingOtherCall checks it and getVoiceLayout returns it.
     */
    @JvmField var notch_call: View? = null
    @JvmField var notchCallOverlay: View? = null
    /**
     * smallCall_rl and secondRl come from bindBigBluetooth; showBluetoothNotch checks
     * smallCall_rl.
     */
    @JvmField var smallCall_rl: RelativeLayout? = null
    @JvmField var secondRl: RelativeLayout? = null
    /**
     * flex_wrapper and its views come from bindBigOtherCall; loadOtherCallNotch checks
     * flex_wrapper.
     */
    @JvmField var flex_wrapper: View? = null
    @JvmField var newTextView22: TextView? = null
    @JvmField var flexWrapperOverlay: View? = null
    /**
     * Filled by bindBigVoiceRecording; getMainRelativeLayout returns it, and its state is
     * watchAdVisibility.
     */
    @JvmField var weatherLayout: RelativeLayout? = null
    @JvmField var view_main2: View? = null
    /**
     * rl_wal and notiband_wal_rl come from bindBigSingleNotification; getNotchBackgroundLayout
     * returns rl_wal.
     */
    @JvmField var rl_wal: RelativeLayout? = null
    @JvmField var notiband_wal_rl: RelativeLayout? = null
    /**
     * bindOngoingCall checks this panel before switching the phone-call island to the ongoing
     * call.
     */
    @JvmField var notification_content_layout: RelativeLayout? = null
    @JvmField var notificationContentOverlay: View? = null
    /**
     * Filled by bindBigTimer.
     */
    @JvmField var timerLayout: View? = null
    /**
     * small_call and wave_wal come from bindBigSystemCall; getSmallCallLayout returns small_call.
     */
    @JvmField var small_call: RelativeLayout? = null
    @JvmField var wave_wal: View? = null
    /**
     * music_wal_rl and musicWalOverlay come from bindBigMusic.
     */
    @JvmField var music_wal_rl: RelativeLayout? = null
    @JvmField var musicWalOverlay: View? = null
    /**
     * ll and bodyFrame come from bindBigDownload; showDownloadNotch checks ll and getNotchBottom
     * returns it.
     */
    @JvmField var ll: LinearLayout? = null
    @JvmField var bodyFrame: FrameLayout? = null
    /**
     * o_time_layout and motion_l come from bindBigExpiry; getExpiryLayout returns o_time_layout.
     */
    @JvmField var o_time_layout: RelativeLayout? = null
    @JvmField var motion_l: View? = null
    /**
     * notch_left and ring_l come from bindBigFacelock; getCenterRelativeLayout returns notch_left.
     */
    @JvmField var notch_left: View? = null
    @JvmField var ring_l: View? = null
    /**
     * rl_notch_notification_first and second_call_rlLayout come from bindBigFeatureHighlight.
     */
    @JvmField var rl_notch_notification_first: RelativeLayout? = null
    @JvmField var second_call_rlLayout: RelativeLayout? = null
    /**
     * notch_body_layout and notchBodyOverlay come from bindBigTimer; getNotchBody returns
     * notch_body_layout.
     */
    @JvmField var notch_body_layout: View? = null
    @JvmField var notchBodyOverlay: View? = null
    /**
     * notch_bottom_layout and motion_wal_rl come from bindBigAlarm.
     */
    @JvmField var notch_bottom_layout: View? = null
    @JvmField var motion_wal_rl: View? = null
    /**
     * Filled by bindBigMusic.
     */
    @JvmField var musicAnim: LottieAnimationView? = null

    /**
     * The Java-style getter for homeLayout, the panel bindExpandedNotch checks.
     */
    fun getHomeLayout(): RelativeLayout? = homeLayout

    // ── Island motion layouts and their content ────────────────────────────────────────────

    @JvmField var notchMotionLayout: MotionLayout? = null
    /**
     * None of these MotionLayout fields is assigned by a binder in this object, so each stays null
     * unless another class sets it, and calls through ?. on it do nothing.
     */
    @JvmField var mainMotionLayout: MotionLayout? = null
    @JvmField var mainMotionLayout3: MotionLayout? = null
    @JvmField var secondaryMotion: MotionLayout? = null
    @JvmField var toggleMotionLayout: MotionLayout? = null
    @JvmField var dockMotion: MotionLayout? = null
    @JvmField var settingsMotion: MotionLayout? = null
    /**
     * Filled by bindBigMap, like settingsMotion; NotchFlags.hideRateView sets it to View.GONE.
     */
    @JvmField var notchRateMotion: MotionLayout? = null
    /**
     * Typed as a plain View and filled by bindBigAskAi.
     */
    @JvmField var motionLayout: View? = null
    /**
     * Filled by bindBigSilentalert; setNotchRelativeLayout writes the same field, and
     * inflateSilentAlert checks it.
     */
    @JvmField var notchRelativeLayout: RelativeLayout? = null
    @JvmField var secondaryRelativeLayout: RelativeLayout? = null
    /**
     * notifTopLayout comes from bindBigFeatureHighlight, notifCardLayout from bindBigWeather,
     * notchTopLayout from bindBigAlarm and notchFullLayout from bindBigSilentalert.
     */
    @JvmField var notifTopLayout: RelativeLayout? = null
    @JvmField var notifCardLayout: RelativeLayout? = null
    @JvmField var notchTopLayout: RelativeLayout? = null
    @JvmField var notchFullLayout: RelativeLayout? = null
    @JvmField var waveCallLayout: RelativeLayout? = null
    @JvmField var ongoingWaveLayout: RelativeLayout? = null
    /**
     * featureHighlightsBg and analogStandByLayout come from bindBigStandByAnalogClock;
     * setupAnalogStandBy checks featureHighlightsBg.
     */
    @JvmField var featureHighlightsBg: RelativeLayout? = null
    @JvmField var featureHighlightsLayout: RelativeLayout? = null
    /**
     * digitalBottomContainer and digitalStandByLayout come from bindBigStandByDigitalClock;
     * setupDigitalStandBy checks digitalStandByLayout.
     */
    @JvmField var digitalBottomContainer: RelativeLayout? = null
    @JvmField var digitalStandByLayout: RelativeLayout? = null
    @JvmField var analogStandByLayout: RelativeLayout? = null
    /**
     * Filled by bindBigFlash, the only view that binder sets.
     */
    @JvmField var flashLayout: RelativeLayout? = null
    /**
     * Filled by bindBigExpanded.
     */
    @JvmField var constraintLayout: ConstraintLayout? = null
    @JvmField var scoreHelper: View? = null
    @JvmField var flexWrapper: View? = null
    @JvmField var notifContentLayout: View? = null
    /**
     * Filled by bindBigOtherCall. NotchFlags hides, re-lays-out and resizes this view, and each of
     * those calls does nothing while it is null.
     */
    @JvmField var notificationView: View? = null
    /**
     * Filled by bindBigStopwatch.
     */
    @JvmField var bigNotchLayout: View? = null
    /**
     * frameContainer, bigScreenRecordingLayout and bottomRelativeLayout come from
     * bindBigScreenRecording.
     */
    @JvmField var frameContainer: FrameLayout? = null
    @JvmField var bigScreenRecordingLayout: RelativeLayout? = null
    @JvmField var bottomRelativeLayout: RelativeLayout? = null
    /**
     * contentRelativeLayout comes from bindBigVoiceRecording; closeRelativeLayout comes from
     * bindBigExpanded, and its state is written through setMainVisibility.
     */
    @JvmField var contentRelativeLayout: RelativeLayout? = null
    @JvmField var closeRelativeLayout: RelativeLayout? = null
    /**
     * callNotchBackground and smallCallWaveLayout come from bindBigSingleNotification, and
     * smallCallRootLayout comes from bindBigBluetooth.
     */
    @JvmField var callNotchBackground: View? = null
    @JvmField var smallCallRootLayout: View? = null
    /**
     * notchFooter2 and notchSide come from bindBigOngoingCall; promptLayout comes from
     * bindBigOtherCall and quickLayout from bindBigMultiNotification.
     */
    @JvmField var notchFooter2: View? = null
    @JvmField var notchSide: View? = null
    @JvmField var promptLayout: View? = null
    @JvmField var quickLayout: View? = null
    @JvmField var smallCallWaveLayout: View? = null
    /**
     * Two Int states that only their setters below write; no getter here reads them.
     */
    @JvmField var panelVisibility: Int = View.GONE
    @JvmField var notchVisibility4: Int = View.GONE

    /**
     * Java-style getters. dockMotion is not bound here; settingsMotion comes from bindBigMap and
     * analogStandByLayout from bindBigStandByAnalogClock.
     */
    fun getDockMotion(): MotionLayout? = dockMotion
    fun getSettingsMotion(): MotionLayout? = settingsMotion
    fun getAnalogStandByLayout(): RelativeLayout? = analogStandByLayout
    fun getNotchFooter2(): View? = notchFooter2
    fun getPromptLayout(): View? = promptLayout
    fun getQuickLayout(): View? = quickLayout
    fun getSmallCallWaveLayout(): View? = smallCallWaveLayout
    fun setPanelVisibility(value: Int) { panelVisibility = value }
    fun setNotchVisibility4(value: Int) { notchVisibility4 = value }
    /**
     * bigNotchLayout comes from bindBigStopwatch.
     */
    fun getBigNotchLayout(): View? = bigNotchLayout

    /** The small layout the tely (phone) call notch collapses to. */
    @JvmField var notchMainLayout: View? = null

    /** The layout shown in place of the prompt after a long press on the call notch. */
    @JvmField var trailingLayout: View? = null
    /**
     * trailingLayout comes from bindBigOtherCall, in the same panel as promptLayout.
     */
    fun getTrailingLayout(): View? = trailingLayout

    /** The call island's middle view, shown for a moment while the overlay is restored. */
    @JvmField var callMiddleView: View? = null
    /**
     * No binder in this object assigns callMiddleView.
     */
    fun getCallMiddleView(): View? = callMiddleView

    /** Background of the call wave panel; while it shows, the stopwatch is restored. */
    @JvmField var callWaveBackground: View? = null
    /**
     * Filled by bindBigStopwatch, not by a call binder.
     */
    fun getCallWaveBackground(): View? = callWaveBackground

    /** The speaker button icon of the call island. */
    @JvmField var musicIcon: ImageView? = null
    /**
     * Filled by bindBigSystemCall, where a click on it presses the dialer's speaker control.
     */
    fun getMusicIcon(): ImageView? = musicIcon

    /** Elapsed-time labels of the download / upload extra view and of the big call layout. */
    @JvmField var downloadUploadExtraView: TextView? = null
    /**
     * downloadUploadExtraView and bigAppIcon both come from bindBigOngoingOtherCall; bigAppIcon is
     * a TextView.
     */
    fun getDownloadUploadExtraView(): TextView? = downloadUploadExtraView
    @JvmField var bigAppIcon: TextView? = null
    fun getBigAppIcon(): TextView? = bigAppIcon

    /** Turns touch on the notch window on or off through FLAG_NOT_TOUCHABLE. */
    fun setNotchTouchEnabled(enabled: Boolean) {
        // Every step runs inside this try, and any exception raised here ends the call without
        // being passed on.
        try {
            // Reads the overlay window's view and params from the service; if either is null there
            // is nothing to update and the call returns.
            val view = com.zentenix.notchscreenviex.service.MyAccesibilityService.overlayView ?: return
            val params = com.zentenix.notchscreenviex.service.MyAccesibilityService.overlayParams ?: return
            val flag = android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            // enabled clears the FLAG_NOT_TOUCHABLE bit with and-inv; disabled sets it with or. A
            // flags value that holds only that bit becomes 0 when enabled, and the bit added to 0
            // gives the flag value back when disabled.
            params.flags = if (enabled) params.flags and flag.inv() else params.flags or flag
            // Changing params.flags alone has no effect on a shown window; updateViewLayout hands
            // the changed params to the window manager.
            com.zentenix.notchscreenviex.service.MyAccesibilityService.windowManager?.updateViewLayout(view, params)
        } catch (e: Exception) {}
    }

    // Motion layouts whose completed transitions CardTransitionListener compares against.
    @JvmField var team1Name: View? = null
    /**
     * No binder here assigns these motion layouts, team1Name or txtCricBigLive, so each is null
     * unless another class sets it.
     */
    @JvmField var notifMotion: MotionLayout? = null
    @JvmField var weatherMotion: MotionLayout? = null
    @JvmField var secondaryNotchMotion: MotionLayout? = null
    @JvmField var analogStandByMotion: MotionLayout? = null
    @JvmField var smallCallMotionLayout: MotionLayout? = null
    @JvmField var mainMotion: MotionLayout? = null
    @JvmField var nowPlayingMotion: MotionLayout? = null
    @JvmField var callMotionLayout2: MotionLayout? = null
    @JvmField var otherCallMotionLayout: MotionLayout? = null
    @JvmField var centerMotionLayout: MotionLayout? = null
    @JvmField var bottomMotionLayout: MotionLayout? = null
    @JvmField var otherCallWaveMotionLayout: MotionLayout? = null
    @JvmField var otherCallEndMotionLayout: MotionLayout? = null
    @JvmField var notchMotion: MotionLayout? = null
    @JvmField var callMotionLayout: MotionLayout? = null
    @JvmField var secondaryMotionLayout: MotionLayout? = null
    @JvmField var txtCricBigLive: View? = null
    @JvmField var notifMotionLayout: MotionLayout? = null
    @JvmField var expandMotionLayout: MotionLayout? = null
    @JvmField var mainMotionLayout2: MotionLayout? = null
    @JvmField var notchMotionLayout2: MotionLayout? = null
    @JvmField var mainMotionLayout4: MotionLayout? = null

    /**
     * Java-style getters for the motion layouts above; each returns its field as stored, null
     * included.
     */
    fun getTeam1Name(): View? = team1Name
    fun getNotifMotion(): MotionLayout? = notifMotion
    fun getWeatherMotion(): MotionLayout? = weatherMotion
    fun getSecondaryNotchMotion(): MotionLayout? = secondaryNotchMotion
    fun getAnalogStandByMotion(): MotionLayout? = analogStandByMotion
    fun getSmallCallMotionLayout(): MotionLayout? = smallCallMotionLayout
    fun getMainMotion(): MotionLayout? = mainMotion
    fun getNowPlayingMotion(): MotionLayout? = nowPlayingMotion
    fun getCallMotionLayout2(): MotionLayout? = callMotionLayout2
    fun getOtherCallMotionLayout(): MotionLayout? = otherCallMotionLayout
    fun getCenterMotionLayout(): MotionLayout? = centerMotionLayout
    fun getBottomMotionLayout(): MotionLayout? = bottomMotionLayout
    fun getOtherCallWaveMotionLayout(): MotionLayout? = otherCallWaveMotionLayout
    fun getOtherCallEndMotionLayout(): MotionLayout? = otherCallEndMotionLayout
    fun getNotchMotion(): MotionLayout? = notchMotion
    fun getCallMotionLayout(): MotionLayout? = callMotionLayout
    fun getSecondaryMotionLayout(): MotionLayout? = secondaryMotionLayout
    fun getTxtCricBigLive(): View? = txtCricBigLive
    fun getNotifMotionLayout(): MotionLayout? = notifMotionLayout
    fun getExpandMotionLayout(): MotionLayout? = expandMotionLayout
    fun getMainMotionLayout2(): MotionLayout? = mainMotionLayout2
    fun getNotchMotionLayout2(): MotionLayout? = notchMotionLayout2
    fun getMainMotionLayout4(): MotionLayout? = mainMotionLayout4
    fun getNotchMotionLayout(): MotionLayout? = notchMotionLayout
    fun getMainMotionLayout(): MotionLayout? = mainMotionLayout
    fun getMainMotionLayout3(): MotionLayout? = mainMotionLayout3
    fun getSecondaryMotion(): MotionLayout? = secondaryMotion
    fun getToggleMotionLayout(): MotionLayout? = toggleMotionLayout
    fun getNotchRateMotion(): MotionLayout? = notchRateMotion

    // The panel layouts under the names CardTransitionListener uses; each setter writes the state
    // of the same panel that PanelVisibilityController hides.
    fun getTeam2Name(): View? = team_2_name
    /**
     * The panel getters below return the layout whose state the matching setter writes:
     * getContainerLayout returns music_wal_rl, and setContainerVisibility writes cardVisibility
     * through topVisibility2.
     */
    fun getContainerLayout(): RelativeLayout? = music_wal_rl
    fun getExpiryLayout(): RelativeLayout? = o_time_layout
    fun getNotchLayout(): View? = notch_l
    /**
     * Returns the map panel notch_small_call_secondScreen; its state is mapVisibility, written as
     * alarmState.
     */
    fun getLeftLayout(): RelativeLayout? = notch_small_call_secondScreen
    fun getVoiceLayout(): View? = notch_call
    /**
     * Returns ll, the download panel whose state notchBottomVisibility writes.
     */
    fun getNotchBottom(): LinearLayout? = ll
    fun getNotchBody(): View? = notch_body_layout
    /**
     * The displayMode Int property already owns getDisplayMode() on the JVM, so this getter is
     * named displayModeLayout for Java. It returns notch_rl_call, whose state is
     * featureMotionVisibility; the displayMode Int holds rl_notch_notification_first's state.
     */
    @JvmName("displayModeLayout")
    fun getDisplayMode(): RelativeLayout? = notch_rl_call
    fun getNotchBackgroundLayout(): RelativeLayout? = rl_wal
    fun getSideRelativeLayout(): RelativeLayout? = notch_rl
    /**
     * Returns StandByLayout from the live score panel; its state is analogBackgroundVisibility,
     * written as visibilityC.
     */
    fun getAnalogStandByVisibleLayout(): RelativeLayout? = StandByLayout
    fun getMainRelativeLayout(): RelativeLayout? = weatherLayout
    fun getCenterRelativeLayout(): View? = notch_left
    /**
     * small_call's state is standByOverlayFlag, written as analogVisibility.
     */
    fun getSmallCallLayout(): RelativeLayout? = small_call
    fun getDigitalStandByLayout(): RelativeLayout? = digitalStandByLayout
    fun getFeatureHighlightsBg(): RelativeLayout? = featureHighlightsBg
    /**
     * flexWrapper is a separate field from flex_wrapper; both are filled by bindBigOtherCall from
     * different ids.
     */
    fun getFlexWrapper(): View? = flexWrapper
    fun getNotifContentLayout(): View? = notifContentLayout
    fun getNotchRelativeLayout(): RelativeLayout? = notchRelativeLayout
    fun getNotchTopLayout(): RelativeLayout? = notchTopLayout
    fun getNotifCardLayout(): RelativeLayout? = notifCardLayout
    fun getNotifTopLayout(): RelativeLayout? = notifTopLayout
    fun getScoreHelper(): View? = scoreHelper
    fun getSmallCallRootLayout(): View? = smallCallRootLayout

    /**
     * Writes team1ScoreStatus through the team2ScoreVisibility alias.
     */
    fun setTeam2Visibility(value: Int) { team2ScoreVisibility = value }
    fun setContainerVisibility(value: Int) { topVisibility2 = value }
    /**
     * Writes trialVisibility, the o_time_layout state, through expiryVisibility.
     */
    fun setNotchHeight2(value: Int) { expiryVisibility = value }
    fun setNotchLayoutVisibility(value: Int) { notchLVisibility = value }
    /**
     * Writes the quickVisibility field directly, the same field the quickResponseVisibility alias
     * forwards to.
     */
    fun setQuickVisibility(value: Int) { quickVisibility = value }
    /**
     * Writes visibility2, the small_wave_wal state, which has no alias.
     */
    fun setNotchVisibility2(value: Int) { visibility2 = value }
    /**
     * Writes walPanelVisibility through rlWalVisibility.
     */
    fun setNotchVisibility3(value: Int) { rlWalVisibility = value }
    /**
     * Writes notifAnimState, the notch_left state, through centerVisibility.
     */
    fun setPanelMode(value: Int) { centerVisibility = value }
    /**
     * Writes the rl_h state featureHighlightsVisibility through rotationCtl; it stores an Int
     * state and changes no margin.
     */
    fun setNotchTopMargin(value: Int) { rotationCtl = value }
    /**
     * Writes alarmVisibility, the notch_bottom_layout state, through notchBottomVisibility2.
     */
    fun setNotchBottomMargin(value: Int) { notchBottomVisibility2 = value }
    /**
     * From here on each setter has the same name as the setter its alias property generates, so it
     * gets an apply… Java name; a Kotlin call to either writes the same backing field.
     */
    @JvmName("applyAlarmState")
    fun setAlarmState(value: Int) { alarmState = value }
    @JvmName("applyNotifVisibility")
    fun setNotifVisibility(value: Int) { notifVisibility = value }
    @JvmName("applyVisibilityT9")
    fun setVisibilityT9(value: Int) { visibilityT9 = value }
    /**
     * Writes notchStateFlag (ll), not alarmVisibility; compare setNotchBottomMargin.
     */
    @JvmName("applyNotchBottomVisibility")
    fun setNotchBottomVisibility(value: Int) { notchBottomVisibility = value }
    @JvmName("applyNotchBodyVisibility")
    fun setNotchBodyVisibility(value: Int) { notchBodyVisibility = value }
    @JvmName("applyOngoingVisibility")
    fun setOngoingVisibility(value: Int) { ongoingVisibility = value }
    /**
     * Writes notifStateCode, the state NotchFlags.hideNotificationView also resets.
     */
    @JvmName("applyOtherCallVisibility")
    fun setOtherCallVisibility(value: Int) { otherCallVisibility = value }
    @JvmName("applyRecordingVisibility")
    fun setRecordingVisibility(value: Int) { recordingVisibility = value }
    @JvmName("applyExtraVisibility")
    fun setExtraVisibility(value: Int) { extraVisibility = value }
    @JvmName("applyVisibilityC")
    fun setVisibilityC(value: Int) { visibilityC = value }
    @JvmName("applyExtraVisibility2")
    fun setExtraVisibility2(value: Int) { extraVisibility2 = value }
    @JvmName("applyAnalogVisibility")
    fun setAnalogVisibility(value: Int) { analogVisibility = value }
    @JvmName("applyTitleVisibility")
    fun setTitleVisibility(value: Int) { titleVisibility = value }

    // ── Feature-highlight card (ConfigStore.showFeature / hideFeature) ─────────────────────

    @JvmField var contentLayout: View? = null
    /**
     * The views below come from bindBigFeatureHighlight, together with contentLayout above.
     */
    @JvmField var rootConstraintLayout: View? = null
    @JvmField var leftCard: View? = null
    @JvmField var rootLayout: View? = null
    @JvmField var digitalWeatherLabel: View? = null
    @JvmField var addressText: TextView? = null
    @JvmField var recordingLottie: LottieAnimationView? = null
    /** The trial-expiry animation LottieController resets and replays. */
    var trialExpireLottie: LottieAnimationView? = null

    /**
     * Java-style getters; each returns null until bindBigFeatureHighlight has run.
     */
    fun getContentLayout(): View? = contentLayout
    fun getRootConstraintLayout(): View? = rootConstraintLayout
    fun getLeftCard(): View? = leftCard
    fun getRootLayout(): View? = rootLayout
    fun getDigitalWeatherLabel(): View? = digitalWeatherLabel
    fun getAddressText(): TextView? = addressText
    fun getRecordingLottie(): LottieAnimationView? = recordingLottie

    /** Shows the feature-highlight container before its content is filled in. */
    fun showFeatureHighlights(context: Context) {
        // Calls no binding hook, so when featureHighlightsLayout is null only the state below
        // becomes VISIBLE. The context parameter is not used.
        featureHighlightsLayout?.visibility = View.VISIBLE
        featureHighlightsVisible = View.VISIBLE
    }

    // ── Music ──────────────────────────────────────────────────────────────────────────────

    @JvmField var counterTextView: TextView? = null
    /**
     * notchStartText, notchEndText and artistText come from bindBigMusic.
     */
    @JvmField var notchStartText: TextView? = null
    @JvmField var notchEndText: TextView? = null
    @JvmField var artistText: TextView? = null
    @JvmField var notifHintText: TextView? = null
    /**
     * A ProgressBar filled by bindBigMusic from the music layout.
     */
    @JvmField var btnCricAllMatches: ProgressBar? = null
    /**
     * closeButtonIcon, smallCallIcon and volumeIcon2 are bound from the play, back-10s and
     * forward-10s ids in bindBigMusic, which also attaches their click handlers.
     */
    @JvmField var closeButtonIcon: ImageView? = null
    @JvmField var smallCallIcon: ImageView? = null
    @JvmField var volumeIcon2: ImageView? = null
    @JvmField var notchSideIcon: ImageView? = null
    @JvmField var notifLeftIcon: ImageView? = null
    /**
     * Filled by bindBigMusic.
     */
    @JvmField var callRunAnimation: LottieAnimationView? = null

    fun getCounterTextView(): TextView? = counterTextView
    fun getNotchEndText(): TextView? = notchEndText
    fun getArtistText(): TextView? = artistText
    fun getNotifHintText(): TextView? = notifHintText
    fun getBtnCricAllMatches(): ProgressBar? = btnCricAllMatches
    fun getCloseButtonIcon(): ImageView? = closeButtonIcon
    fun getSmallCallIcon(): ImageView? = smallCallIcon
    fun getVolumeIcon2(): ImageView? = volumeIcon2
    fun getNotchSideIcon(): ImageView? = notchSideIcon
    fun getNotifLeftIcon(): ImageView? = notifLeftIcon
    fun getCallRunAnimation(): LottieAnimationView? = callRunAnimation

    /** The call island's actions view (speaker control); SpeakerNotifier toggles it. */
    @JvmField var notchActions: View? = null
    /**
     * Filled by bindBigSystemCall.
     */
    fun getNotchActions(): View? = notchActions

    /** Album art is being applied to the music views. */
    @JvmField var animating: Boolean = false
    /**
     * Only stores the flag; nothing in this object reads animating.
     */
    fun setAnimating(value: Boolean) { animating = value }

    /** The music side icon is flashing. */
    @JvmField var flashing: Boolean = false
    /**
     * Nothing in this object writes flashing, so isFlashing returns false unless another class
     * sets the field.
     */
    fun isFlashing(): Boolean = flashing

    // ── Notifications, pager and quick settings ────────────────────────────────────────────

    @JvmField var pagerView: ViewPager2? = null
    /**
     * pagerView, pagerIndicator and notchView come from bindBigMultiNotification; the pager gets
     * its adapter and page callback there.
     */
    @JvmField var pagerIndicator: com.tbuonomo.viewpagerdotsindicator.DotsIndicator? = null
    @JvmField var notchView: View? = null
    @JvmField var notifTagText: TextView? = null
    /**
     * Filled by bindBigStopwatch.
     */
    @JvmField var stopWatchText: TextView? = null
    /**
     * notifText comes from bindBigMap; notifCount, callAppLogo and notchImage come from
     * bindBigExpanded.
     */
    @JvmField var notifText: TextView? = null
    @JvmField var notifCount: TextView? = null
    @JvmField var callAppLogo: ImageView? = null
    @JvmField var notchImage: ImageView? = null
    /**
     * notchRecycler, the two progress bars and txtCricDismissScoreboard come from bindBigExpanded.
     */
    @JvmField var notchRecycler: RecyclerView? = null
    @JvmField var notifLoadingBar: ProgressBar? = null
    @JvmField var loadingProgress: ProgressBar? = null
    @JvmField var txtCricDismissScoreboard: RecyclerView? = null
    @JvmField var txtFinalMatchOutput: View? = null
    /**
     * Filled by bindBigTimer.
     */
    @JvmField var ivAiMicrophoneQuery: ImageView? = null
    /**
     * alarmCard and alarmTitle come from bindBigAlarm; alarmTitle is bound from the alarm_title
     * id.
     */
    @JvmField var alarmCard: CardView? = null
    @JvmField var alarmTitle: TextView? = null
    /**
     * Both come from bindBigSingleNotification.
     */
    @JvmField var firstExtraImage: ImageView? = null
    @JvmField var secondExtraImage: ImageView? = null

    fun getAlarmCard(): CardView? = alarmCard
    /**
     * Functions with the same names as the fields they return, for Java-style calls.
     */
    fun firstExtraImage(): ImageView? = firstExtraImage
    fun secondExtraImage(): ImageView? = secondExtraImage

    // ── Download / upload, app install and screen recording ────────────────────────────────

    @JvmField var callProgressView: CircularProgressView? = null
    @JvmField var flashIcon2: ImageView? = null
    @JvmField var notchIconView: ImageView? = null
    @JvmField var closeIcon: TextView? = null
    @JvmField var notchTrail: View? = null
    @JvmField var infoIcon: ImageView? = null
    @JvmField var cricTitle: TextView? = null
    /**
     * Despite its type this is a TextView, bound from the scrollView id in bindBigDownload.
     */
    @JvmField var scrollView: TextView? = null
    @JvmField var notchTitle: TextView? = null
    @JvmField var notchLabel: TextView? = null
    @JvmField var notchLabelText: TextView? = null
    /**
     * Filled by bindBigScreenRecording.
     */
    @JvmField var notchArt: ImageView? = null

    // ── Voice recording ────────────────────────────────────────────────────────────────────

    @JvmField var overlayFrame: FrameLayout? = null
    @JvmField var notchWaveformContainer: View? = null
    /**
     * The waveform and both animations come from bindBigVoiceRecording.
     */
    @JvmField var notchWaveformView: VoiceWaveformView? = null
    @JvmField var notchMainLottie: LottieAnimationView? = null
    @JvmField var lottieAnimation: LottieAnimationView? = null
    /**
     * notifSenderText and notchLogo come from bindBigVoiceRecording.
     */
    @JvmField var notifSenderText: TextView? = null
    @JvmField var notchLogo: ImageView? = null

    // ── Bluetooth ──────────────────────────────────────────────────────────────────────────

    @JvmField var otherCallStatusText: TextView? = null
    @JvmField var otherCallSubtitleText: TextView? = null
    /** The device's battery ring. */
    @JvmField var progressBar2: com.mikhaellopez.circularprogressbar.CircularProgressBar? = null
    /** The connected device's picture and its kind (earbuds, speaker, ...). */
    @JvmField var bluetoothIcon: ImageView? = null
    /**
     * Bound from the txtSubClassBluetooth id in bindBigBluetooth.
     */
    @JvmField var bluetoothTypeText: TextView? = null
    /** The Bluetooth island's motion layout, the small layout it collapses to and its glow. */
    @JvmField var bluetoothMotionLayout: MotionLayout? = null
    /**
     * No binder in this object assigns footerRelativeLayout or flashIcon.
     */
    @JvmField var footerRelativeLayout: View? = null
    @JvmField var flashIcon: View? = null

    // ── Charging indicator ─────────────────────────────────────────────────────────────────

    /** Battery bar, state label, percentage and backdrop of the charging island. */
    @JvmField var notchProgress: com.zentenix.notchscreenviex.customviews.RoundedProgressBar? = null
    /**
     * notchProgress and the three views below come from bindBigExpanded, in the expanded notch
     * layout.
     */
    @JvmField var notchSubtitleView: TextView? = null
    @JvmField var notchStatusText: TextView? = null
    /**
     * A view field of this object, separate from the service's overlayView that
     * setNotchTouchEnabled updates.
     */
    @JvmField var overlayView: View? = null
    /**
     * Java-style getters for the charging views; each is null until bindBigExpanded runs.
     */
    fun getNotchProgress(): com.zentenix.notchscreenviex.customviews.RoundedProgressBar? = notchProgress
    fun getNotchSubtitleView(): TextView? = notchSubtitleView
    fun getNotchStatusText(): TextView? = notchStatusText
    fun getOverlayView(): View? = overlayView

    /** Shows the charging island with the overlay root. */
    fun showChargingNotch(context: Context) {
        // The overlay root is made visible before overlayView, since a child shows only while its
        // parents are visible.
        MyAccesibilityService.instance.getOverlayRoot()?.visibility = View.VISIBLE
        // Does nothing while overlayView is null; the context parameter is not used.
        overlayView?.visibility = View.VISIBLE
        // The pop-up closes with the island after the expanded pop-up duration.
        CallSessionManager.startNotchTimer()
    }

    // ── Weather ────────────────────────────────────────────────────────────────────────────

    @JvmField var weatherView: FullMargeView? = null
    /**
     * The weather views come from bindBigWeather; weatherView is a FullMargeView.
     */
    @JvmField var weatherIconView: ImageView? = null
    @JvmField var weatherTypeText: TextView? = null
    @JvmField var locationText: TextView? = null
    @JvmField var descriptionText: TextView? = null
    @JvmField var bigCallStatusText: TextView? = null
    /**
     * notifAnimation and backdropCard come from bindBigWeather.
     */
    @JvmField var notifAnimation: LottieAnimationView? = null
    @JvmField var backdropCard: View? = null
    /** The send button of the notification reply row (ActionButtonBinder, TextColorWatcher). */
    @JvmField var bigWeatherIconLayout: ImageView? = null
    /**
     * contentRow and mapContainer have their states in layoutMode and widthValue.
     */
    @JvmField var contentRow: View? = null
    @JvmField var mapContainer: View? = null
    @JvmField var progressBar: View? = null
    @JvmField var notifContainer: View? = null
    /**
     * Filled by bindBigWeather; setProfileRes tints its background.
     */
    @JvmField var callIcon: ImageView? = null
    /**
     * dateText and notchStatus come from bindBigWeather.
     */
    @JvmField var dateText: TextView? = null
    @JvmField var notchStatus: TextView? = null
    /**
     * actionIcon, notchInfoView, notchLabelView and titleText2 come from
     * bindBigStandByDigitalClock.
     */
    @JvmField var actionIcon: ImageView? = null
    @JvmField var notchInfoView: TextView? = null
    @JvmField var notchLabelView: TextView? = null
    @JvmField var titleText2: TextView? = null
    /**
     * iconImage, timeText2 and subtitleText come from bindBigStandByAnalogClock.
     */
    @JvmField var iconImage: ImageView? = null
    @JvmField var timeText2: TextView? = null
    @JvmField var subtitleText: TextView? = null

    // ── Stand-by clocks ────────────────────────────────────────────────────────────────────

    @JvmField var analogCalender: com.zentenix.notchscreenviex.customClockViews.StandByAnalogCalender? = null
    /**
     * Bound from digitalCalenderStandby in bindBigStandByDigitalClock.
     */
    @JvmField var standByCalendar2: com.zentenix.notchscreenviex.customClockViews.StandByCalender? = null
    // StandByScroller (customClockViews), typed as View until that class is in the build.
    @JvmField var standByScroller: View? = null
    /**
     * The digital clock's scroller, bound from digitalViewScrollerStandby.
     */
    @JvmField var standByScroller2: View? = null
    /**
     * topLayout, notchLeft and their labels come from the analog binder; multiLayout,
     * bottomLayout2 and notchLabel3 come from the digital one.
     */
    @JvmField var topLayout: View? = null
    @JvmField var notchLeft: View? = null
    @JvmField var multiLayout: View? = null
    @JvmField var bottomLayout2: View? = null
    @JvmField var notchLeftLabel: TextView? = null
    @JvmField var notchLeftNotf: TextView? = null
    @JvmField var notchLabel3: TextView? = null
    @JvmField var notchLeftLabel3: TextView? = null

    // ── Map, date and rate prompts ─────────────────────────────────────────────────────────

    @JvmField var dateText2: TextView? = null
    @JvmField var dayText: TextView? = null
    @JvmField var monthText: TextView? = null
    @JvmField var notchLottie2: LottieAnimationView? = null
    /** The face-unlock animation, played on a secure lock screen when the front camera opens. */
    @JvmField var notchLottie: LottieAnimationView? = null
    /**
     * Written VISIBLE by showFaceUnlock; no function here sets it back.
     */
    @JvmField var faceUnlockVisibility: Int = View.GONE
    // The media / call side layout that updateOverlayLayout resizes, with its app icon and card.
    @JvmField var mainLinearLayout: LinearLayout? = null
    /**
     * mainLinearLayout, appIcon and callCardView come from bindBigFacelock.
     */
    @JvmField var appIcon: ImageView? = null
    @JvmField var callCardView: CardView? = null

    /** Tints the backdrop of the caller's picture with [color]; the photo itself is not tinted. */
    fun setProfileRes(color: Int) {
        // ColorStateList.valueOf makes one color for every view state, so pressed or disabled
        // states show the same tint.
        callIcon?.backgroundTintList = android.content.res.ColorStateList.valueOf(color)
    }

    /** Shows the caller of a phone call: the contact name, or the number when there is none. */
    fun addNotificationView(name: String?, number: String?) {
        // A null or empty name falls back to the number: name "" with number "12345" shows
        // "12345". When both are null the text is set to null and the view shows nothing.
        mainCallTitle?.text = if (!name.isNullOrEmpty()) name else number
    }

    /** Shows the face-unlock animation view. */
    fun showFaceUnlock(context: Context) {
        // Sets the state before the view, and calls no binding hook, so when notchLottie is null
        // only the state changes. The context parameter is not used.
        faceUnlockVisibility = View.VISIBLE
        notchLottie?.visibility = View.VISIBLE
    }
    /**
     * Filled by bindBigMap.
     */
    @JvmField var notchSuccessLottie: LottieAnimationView? = null

    // ── Live score ─────────────────────────────────────────────────────────────────────────

    @JvmField var timerTextView: TextView? = null
    /**
     * screenRecordingSubtitle and the labels after it come from bindBigCricScore.
     */
    @JvmField var screenRecordingSubtitle: TextView? = null
    /**
     * mainCallTitle comes from bindBigSystemCall; addNotificationView writes the caller's name
     * into it.
     */
    @JvmField var mainCallTitle: TextView? = null
    @JvmField var mainCallDuration: TextView? = null
    /**
     * Returns mainCallDuration, which bindBigOngoingCall fills.
     */
    fun getCallTimeText(): TextView? = mainCallDuration
    /**
     * valueTextView through recordingHeader come from bindBigCricScore.
     */
    @JvmField var valueTextView: TextView? = null
    @JvmField var digitalTimeText: TextView? = null
    @JvmField var recordingStatusText: TextView? = null
    @JvmField var recordingHeader: TextView? = null
    /**
     * actionPanel and rightPanel come from bindBigCricScore.
     */
    @JvmField var actionPanel: View? = null
    @JvmField var rightPanel: View? = null
    // Expanded notification: action buttons and inline reply (ActionButtonBinder).
    /** The action button views of the expanded notification, in order (at most four are used). */
    @JvmField var contactList: MutableList<View?> = mutableListOf()
    /** Clicking it closes the expanded notification panel. */
    @JvmField var callAnswerLayout: View? = null
    /** The action button row, swapped with the reply row while replying. */
    @JvmField var notifBottomLayout: View? = null
    /** The inline reply row. */
    @JvmField var leftRelativeLayout: View? = null
    /**
     * The reply EditText, bound from etMultiNotifReply in bindBigMultiNotification.
     */
    @JvmField var promptInput: android.widget.EditText? = null
    /** Closes the reply row. */
    @JvmField var imageLogo: View? = null
    /**
     * primaryLinearLayout, notchBottomBar and llPastQAContainer come from bindBigCricScore.
     */
    @JvmField var primaryLinearLayout: LinearLayout? = null
    @JvmField var notchBottomBar: View? = null
    @JvmField var llPastQAContainer: LinearLayout? = null
    /**
     * The live score views below come from bindBigCricScore.
     */
    @JvmField var liveScoreIndicator: View? = null
    @JvmField var weatherTitleText: TextView? = null
    @JvmField var notchTitleText2: TextView? = null
    @JvmField var titleText: TextView? = null
    @JvmField var notchSubtitle: TextView? = null
    /** The phone call's status line; the elapsed-time ticker writes the running time there. */
    fun getNotchSubtitleText(): TextView? = notchSubtitle
    /**
     * multiText and the title and icon views below it come from bindBigCricScore.
     */
    @JvmField var multiText: TextView? = null
    @JvmField var titleText3: TextView? = null
    @JvmField var notchTitleView: TextView? = null
    @JvmField var topRightIcon: ImageView? = null
    @JvmField var topLeftIcon: ImageView? = null
    @JvmField var timeTextView: TextView? = null
    @JvmField var notchSubtitleText2: TextView? = null
    /**
     * sideContainer, alarmLabel and timerLabel come from bindBigCricScore too.
     */
    @JvmField var sideContainer: View? = null
    @JvmField var alarmLabel: TextView? = null
    @JvmField var timerLabel: TextView? = null
    /**
     * Filled by bindBigCricScore.
     */
    @JvmField var txtCricFinalScoreDismiss: TextView? = null

    // ── Ask AI ─────────────────────────────────────────────────────────────────────────────

    @JvmField var askAiRootLayout: View? = null
    /**
     * A SelectionEditText, the Ask AI input, bound by bindBigAskAi.
     */
    @JvmField var askInputText: SelectionEditText? = null
    /**
     * The question, answer and button views come from bindBigAskAi.
     */
    @JvmField var questionTextView: TextView? = null
    @JvmField var answerTextView: TextView? = null
    @JvmField var copyButton: TextView? = null
    @JvmField var micButton: ImageView? = null
    @JvmField var sendButton: ImageView? = null
    @JvmField var clearButton: ImageView? = null
    @JvmField var editQuestionButton: ImageView? = null
    @JvmField var scrollToBottomButton: View? = null
    @JvmField var sendPulseImage: ImageView? = null
    @JvmField var aiIconImage: ImageView? = null
    @JvmField var inputBarLayout: View? = null
    /**
     * A ScrollView holding the chat content and history views.
     */
    @JvmField var chatScrollView: ScrollView? = null
    @JvmField var chatContentLayout: View? = null
    @JvmField var conversationLayout: View? = null
    @JvmField var emptyStateLayout: View? = null
    @JvmField var noInternetLayout: View? = null
    /**
     * historyContainer and formattedAnswerContent are LinearLayouts.
     */
    @JvmField var historyContainer: LinearLayout? = null
    @JvmField var formattedAnswerLayout: View? = null
    @JvmField var formattedAnswerContent: LinearLayout? = null
    @JvmField var copyFormattedAnswerButton: View? = null
    /**
     * The intro animation and the Ask AI labels come from bindBigAskAi.
     */
    @JvmField var introAnimationView: LottieAnimationView? = null
    @JvmField var offlineTextView: TextView? = null
    @JvmField var welcomeTextView: TextView? = null
    @JvmField var tapToSpeakTextView: TextView? = null
    @JvmField var askAIIntroFrame: View? = null
    @JvmField var askQuestionText: TextView? = null
    @JvmField var askAnswerText: TextView? = null
    /**
     * navigationLayout, recordingIcon and notchTimeText come from bindBigAskAi.
     */
    @JvmField var navigationLayout: View? = null
    @JvmField var recordingIcon: View? = null
    @JvmField var notchTimeText: TextView? = null

    // ── Layout slots cleared when the service starts ──────────────────────────────────────
    // Each setXVisibility stores that slot's panel state.

    @JvmField var notchSideLayout: View? = null
    /**
     * These slots are written only through the setters below; no binder assigns them.
     */
    @JvmField var notchHolder: View? = null
    @JvmField var notchLayoutZ: View? = null
    @JvmField var notchRoot: View? = null
    @JvmField var bottomMargin: View? = null
    @JvmField var touchArea: View? = null
    @JvmField var notchBarLayout: View? = null
    @JvmField var faceUnlockLayout: View? = null
    @JvmField var notchWrapper: View? = null
    @JvmField var notchRow: View? = null
    @JvmField var expandedRoot: View? = null
    @JvmField var notchHeightLayout: View? = null
    @JvmField var notchBackground: View? = null
    @JvmField var stateLayout: View? = null
    @JvmField var extraLayout: View? = null
    @JvmField var secondaryLayout: View? = null
    @JvmField var expandedLayout: View? = null
    @JvmField var screenRecordingHolder: View? = null
    @JvmField var notifFlexLayout: View? = null
    @JvmField var notchExpandedLayout: View? = null
    @JvmField var flexibleLayout: View? = null
    @JvmField var smallCallBackground: View? = null
    @JvmField var notchHeaderLayout: View? = null
    @JvmField var notchFooterLayout: View? = null
    @JvmField var notchContentLayout: View? = null
    @JvmField var notchOverlayLayout: View? = null
    @JvmField var notchShadowLayout: View? = null

    /**
     * Each setter stores its argument as is; passing null clears the slot.
     */
    fun setNotchSideLayout(view: View?) { notchSideLayout = view }
    /**
     * Writes the same field bindBigSilentalert fills and inflateSilentAlert checks, so storing
     * null here makes the next inflateSilentAlert call rebind every big layout.
     */
    fun setNotchRelativeLayout(view: RelativeLayout?) { notchRelativeLayout = view }
    fun setNotchHolder(view: View?) { notchHolder = view }
    fun setNotchLayoutZ(view: View?) { notchLayoutZ = view }
    fun setNotchRoot(view: View?) { notchRoot = view }
    fun setBottomMargin(view: View?) { bottomMargin = view }
    fun setTouchArea(view: View?) { touchArea = view }
    fun setNotchBarLayout(view: View?) { notchBarLayout = view }
    fun setFaceUnlockLayout(view: View?) { faceUnlockLayout = view }
    fun setNotchWrapper(view: View?) { notchWrapper = view }
    fun setNotchRow(view: View?) { notchRow = view }
    fun setExpandedRoot(view: View?) { expandedRoot = view }
    fun setNotchHeightLayout(view: View?) { notchHeightLayout = view }
    fun setNotchBackground(view: View?) { notchBackground = view }
    fun setStateLayout(view: View?) { stateLayout = view }
    fun setExtraLayout(view: View?) { extraLayout = view }
    fun setSecondaryLayout(view: View?) { secondaryLayout = view }
    fun setExpandedLayout(view: View?) { expandedLayout = view }
    fun setScreenRecordingHolder(view: View?) { screenRecordingHolder = view }
    fun setNotifFlexLayout(view: View?) { notifFlexLayout = view }
    fun setNotchExpandedLayout(view: View?) { notchExpandedLayout = view }
    fun setFlexibleLayout(view: View?) { flexibleLayout = view }
    fun setSmallCallBackground(view: View?) { smallCallBackground = view }
    fun setNotchHeaderLayout(view: View?) { notchHeaderLayout = view }
    fun setNotchFooterLayout(view: View?) { notchFooterLayout = view }
    fun setNotchContentLayout(view: View?) { notchContentLayout = view }
    fun setNotchOverlayLayout(view: View?) { notchOverlayLayout = view }
    fun setNotchShadowLayout(view: View?) { notchShadowLayout = view }

    /**
     * Every slot state starts at View.GONE; nothing in this object reads them.
     */
    @JvmField var notchSideLayoutVisibility: Int = View.GONE
    @JvmField var unlockIconVisibility: Int = View.GONE
    @JvmField var notchRelativeLayoutVisibility: Int = View.GONE
    @JvmField var secondaryIconVisibility: Int = View.GONE
    @JvmField var notchHolderVisibility: Int = View.GONE
    @JvmField var notchLayoutZVisibility: Int = View.GONE
    @JvmField var notchRootVisibility: Int = View.GONE
    @JvmField var bottomMarginVisibility: Int = View.GONE
    @JvmField var touchAreaVisibility: Int = View.GONE
    @JvmField var notchStripVisibility: Int = View.GONE
    @JvmField var notchBarLayoutVisibility: Int = View.GONE
    @JvmField var notchFrameVisibility: Int = View.GONE
    @JvmField var faceUnlockLayoutVisibility: Int = View.GONE
    @JvmField var notchWrapperVisibility: Int = View.GONE
    @JvmField var notchEdgeVisibility: Int = View.GONE
    @JvmField var expandedHeaderVisibility: Int = View.GONE
    @JvmField var notchRowVisibility: Int = View.GONE
    @JvmField var expandedRootVisibility: Int = View.GONE
    @JvmField var notchHeightLayoutVisibility: Int = View.GONE
    @JvmField var notchHeaderLayoutVisibility: Int = View.GONE
    @JvmField var notchFooterLayoutVisibility: Int = View.GONE
    @JvmField var notchContentLayoutVisibility: Int = View.GONE
    @JvmField var notchOverlayLayoutVisibility: Int = View.GONE
    @JvmField var notchShadowLayoutVisibility: Int = View.GONE
    @JvmField var notchBackgroundVisibility: Int = View.GONE
    @JvmField var stateLayoutVisibility: Int = View.GONE
    @JvmField var extraLayoutVisibility: Int = View.GONE
    @JvmField var secondaryLayoutVisibility: Int = View.GONE
    @JvmField var expandedLayoutVisibility: Int = View.GONE
    @JvmField var screenRecordingHolderVisibility: Int = View.GONE
    @JvmField var notifFlexLayoutVisibility: Int = View.GONE
    @JvmField var notchExpandedLayoutVisibility: Int = View.GONE
    @JvmField var flexibleLayoutVisibility: Int = View.GONE
    @JvmField var notchDividerVisibility: Int = View.GONE
    @JvmField var touchAreaIconVisibility: Int = View.GONE
    @JvmField var smallCallBackgroundVisibility: Int = View.GONE

    /**
     * Each setter stores its value as is, with no check that it is a View visibility constant.
     */
    fun setNotchSideLayoutVisibility(value: Int) { notchSideLayoutVisibility = value }
    fun setUnlockIconVisibility(value: Int) { unlockIconVisibility = value }
    fun setNotchRelativeLayoutVisibility(value: Int) { notchRelativeLayoutVisibility = value }
    fun setSecondaryIconVisibility(value: Int) { secondaryIconVisibility = value }
    fun setNotchHolderVisibility(value: Int) { notchHolderVisibility = value }
    fun setNotchLayoutZVisibility(value: Int) { notchLayoutZVisibility = value }
    fun setNotchRootVisibility(value: Int) { notchRootVisibility = value }
    fun setBottomMarginVisibility(value: Int) { bottomMarginVisibility = value }
    fun setTouchAreaVisibility(value: Int) { touchAreaVisibility = value }
    fun setNotchStripVisibility(value: Int) { notchStripVisibility = value }
    fun setNotchBarLayoutVisibility(value: Int) { notchBarLayoutVisibility = value }
    fun setNotchFrameVisibility(value: Int) { notchFrameVisibility = value }
    fun setFaceUnlockLayoutVisibility(value: Int) { faceUnlockLayoutVisibility = value }
    fun setNotchWrapperVisibility(value: Int) { notchWrapperVisibility = value }
    fun setNotchEdgeVisibility(value: Int) { notchEdgeVisibility = value }
    fun setExpandedHeaderVisibility(value: Int) { expandedHeaderVisibility = value }
    fun setNotchRowVisibility(value: Int) { notchRowVisibility = value }
    fun setExpandedRootVisibility(value: Int) { expandedRootVisibility = value }
    fun setNotchHeightLayoutVisibility(value: Int) { notchHeightLayoutVisibility = value }
    fun setNotchHeaderLayoutVisibility(value: Int) { notchHeaderLayoutVisibility = value }
    fun setNotchFooterLayoutVisibility(value: Int) { notchFooterLayoutVisibility = value }
    fun setNotchContentLayoutVisibility(value: Int) { notchContentLayoutVisibility = value }
    fun setNotchOverlayLayoutVisibility(value: Int) { notchOverlayLayoutVisibility = value }
    fun setNotchShadowLayoutVisibility(value: Int) { notchShadowLayoutVisibility = value }
    fun setNotchBackgroundVisibility(value: Int) { notchBackgroundVisibility = value }
    fun setStateLayoutVisibility(value: Int) { stateLayoutVisibility = value }
    fun setExtraLayoutVisibility(value: Int) { extraLayoutVisibility = value }
    fun setSecondaryLayoutVisibility(value: Int) { secondaryLayoutVisibility = value }
    fun setExpandedLayoutVisibility(value: Int) { expandedLayoutVisibility = value }
    fun setScreenRecordingHolderVisibility(value: Int) { screenRecordingHolderVisibility = value }
    fun setNotifFlexLayoutVisibility(value: Int) { notifFlexLayoutVisibility = value }
    fun setNotchExpandedLayoutVisibility(value: Int) { notchExpandedLayoutVisibility = value }
    fun setFlexibleLayoutVisibility(value: Int) { flexibleLayoutVisibility = value }
    fun setNotchDividerVisibility(value: Int) { notchDividerVisibility = value }
    fun setTouchAreaIconVisibility(value: Int) { touchAreaIconVisibility = value }
    fun setSmallCallBackgroundVisibility(value: Int) { smallCallBackgroundVisibility = value }

    // ── Notification actions ───────────────────────────────────────────────────────────────

    /** Sends the action's intent; an action whose intent was cancelled is ignored. */
    fun runActionIntent(action: Notification.Action?) {
        // Only a cancelled intent is caught; any other exception from send reaches the caller. A
        // null action or null actionIntent sends nothing.
        try {
            action?.actionIntent?.send()
        } catch (_: PendingIntent.CanceledException) {
        }
    }

    /** Same as runActionIntent, for the tertiary action of a progress notification. */
    fun runActionIntentFallback(intent: Notification.Action?) {
        // Passes the action straight on, so it behaves exactly like runActionIntent.
        runActionIntent(intent)
    }

    /** Sends the notification's content intent; a cancelled intent is ignored. */
    fun sendPendingIntent(intent: PendingIntent?) {
        // A null intent sends nothing; a cancelled one is caught.
        try {
            intent?.send()
        } catch (_: PendingIntent.CanceledException) {
        }
    }

    /** Sends the action titled [label] (any case) of the stopwatch notification showing, if any. */
    fun performNotifAction(label: String) {
        // Filters the active notifications with isStopwatchApp before looking for the label.
        sendActionOf(label) { app.notch.NotificationIslandHandler.isStopwatchApp(it) }
    }

    /** Sends the action titled [label] (any case) of the timer notification showing, if any. */
    fun performExtraNotifAction(label: String) {
        // Filters with isTimerApp before looking for the label.
        sendActionOf(label) { app.notch.NotificationIslandHandler.isTimerApp(it) }
    }

    /** Sends the action titled [label] (any case) of the alarm notification in view, if any. */
    fun handleNotifAction(label: String) {
        // A null cache returns at once and an empty one sends nothing. Every cached notification
        // is checked, not only alarms, in list order.
        for (sbn in NotificationHelper.cachedNotifications ?: return) {
            // Titles compare ignoring case, so "DISMISS" matches "Dismiss"; a null action or title
            // never matches.
            val action = sbn.notification?.actions?.firstOrNull { it?.title?.toString().equals(label, true) }
            if (action != null) {
                // Only the first match is sent; the return stops the search, so a second
                // notification with the same title is left alone.
                runActionIntent(action)
                return
            }
        }
    }

    /**
     * Shared by the stopwatch and timer lookups; matches decides which notifications are searched.
     */
    private fun sendActionOf(label: String, matches: (android.service.notification.StatusBarNotification) -> Boolean) {
        // Any exception from getInstance or activeNotifications becomes null, and null returns
        // without sending.
        val active = try {
            com.zentenix.notchscreenviex.service.FloatingNotifService.getInstance()?.activeNotifications
        } catch (_: Exception) { null } ?: return
        for (sbn in active) {
            // A notification the predicate rejects is skipped even when it has an action with the
            // label.
            if (!matches(sbn)) continue
            val action = sbn.notification?.actions?.firstOrNull { it?.title?.toString().equals(label, true) }
            if (action != null) {
                // Sends the first matching action and stops searching.
                runActionIntent(action)
                return
            }
        }
    }

    // ── Layout preparation ─────────────────────────────────────────────────────────────────
    // bindBigViews inflates the island's big layouts (layout_notch_big_*) into the big view's
    // container, one panel each, and binds the view fields above from them. Every panel starts
    // GONE; PanelVisibilityController and the feature code show and hide them through the fields.
    // Each feature calls its hook before touching its views; the hook binds the layouts again
    // from the big view when its panel is missing or was taken off the container.
    //
    // Left unbound: the MotionLayout fields (a MotionLayout needs its MotionScene, which no
    // layout here has; one without a scene never reports a finished transition, so
    // NotchAnimator.isRunning would stay set; settingsMotion and notchRateMotion are only shown
    // and hidden, so they are bound), team1Name and txtCricBigLive (compared as the finished
    // motion in CardTransitionListener only), and the slots StartupCoroutine clears (nothing
    // reads them).

    /** The big view the panels were inflated into, and the panels added to its container. */
    private var bigRoot: View? = null
    /**
     * Tracks the panels the last bindBigViews call added, so the next call can remove exactly
     * those.
     */
    private val bigPanels = ArrayList<View>()

    /**
     * A getter, so each read builds a fresh list. Its order is the order the 27 panels are
     * inflated and added, so a later panel is the later child in the container.
     */
    private val bigLayouts: List<Pair<Int, (View) -> Unit>>
        get() = listOf(
            R.layout.layout_notch_big_expanded to this::bindBigExpanded,
            R.layout.layout_notch_big_music to this::bindBigMusic,
            R.layout.layout_notch_big_welcome to this::bindBigWelcome,
            R.layout.layout_notch_big_expiry to this::bindBigExpiry,
            R.layout.layout_notch_big_alarm to this::bindBigAlarm,
            R.layout.layout_notch_big_timer to this::bindBigTimer,
            R.layout.layout_notch_big_stopwatch to this::bindBigStopwatch,
            R.layout.layout_notch_big_map to this::bindBigMap,
            R.layout.layout_notch_big_facelock to this::bindBigFacelock,
            R.layout.layout_notch_big_feature_highlight to this::bindBigFeatureHighlight,
            R.layout.layout_notch_big_ask_ai to this::bindBigAskAi,
            R.layout.layout_notch_big_multi_notification to this::bindBigMultiNotification,
            R.layout.layout_notch_big_single_notification to this::bindBigSingleNotification,
            R.layout.layout_notch_big_system_call to this::bindBigSystemCall,
            R.layout.layout_notch_big_ongoing_call to this::bindBigOngoingCall,
            R.layout.layout_notch_big_other_call to this::bindBigOtherCall,
            R.layout.layout_notch_big_ongoing_other_call to this::bindBigOngoingOtherCall,
            R.layout.layout_notch_big_bluetooth to this::bindBigBluetooth,
            R.layout.layout_notch_big_silentalert to this::bindBigSilentalert,
            R.layout.layout_notch_big_stand_by_analog_clock to this::bindBigStandByAnalogClock,
            R.layout.layout_notch_big_stand_by_digital_clock to this::bindBigStandByDigitalClock,
            R.layout.layout_notch_big_cric_score to this::bindBigCricScore,
            R.layout.layout_notch_big_weather to this::bindBigWeather,
            R.layout.layout_notch_big_voice_recording to this::bindBigVoiceRecording,
            R.layout.layout_notch_big_download to this::bindBigDownload,
            R.layout.layout_notch_big_screen_recording to this::bindBigScreenRecording,
            R.layout.layout_notch_big_flash to this::bindBigFlash,
        )

    /**
     * Inflates each big layout into [root]'s container (containerBig; [root] itself when it has
     * none) and binds the view fields from it. Panels an earlier call added are removed first.
     * A layout that fails to inflate leaves its fields as they were.
     */
    fun bindBigViews(root: View) {
        // Stored before the container check, so ensureBigViews later rebinds with this same root.
        bigRoot = root
        // Prefers the containerBig child; when root has none it uses root itself if it is a
        // ViewGroup, and otherwise returns, leaving the fields as they were.
        val container = root.findViewById<ViewGroup>(R.id.containerBig) ?: root as? ViewGroup ?: return
        // Removes the previous panels from whatever parent holds them, so repeated calls do not
        // stack duplicate panels.
        for (panel in bigPanels) (panel.parent as? ViewGroup)?.removeView(panel)
        bigPanels.clear()
        // Uses the root's context, so the panels inflate with the root's theme and resources.
        val inflater = LayoutInflater.from(root.context)
        for ((layout, bind) in bigLayouts) {
            try {
                // Inflating with the container as parent but attachToRoot false gives the panel
                // layout params made by the container and returns the panel itself, which is then
                // added by hand.
                val panel = inflater.inflate(layout, container, false)
                // The panel is added and tracked before bind runs, so a bind that throws still
                // leaves it attached and listed for the next removal.
                container.addView(panel)
                bigPanels.add(panel)
                // The Int panel states are not reset here, so after a rebind a state can still
                // read VISIBLE for a panel just inflated fresh.
                bind(panel)
            } catch (e: Exception) {
            }
        }
    }

    /** Binds the big layouts again when [panel] is not bound or no longer attached. */
    private fun ensureBigViews(panel: View?) {
        // True when the key panel is null or has no parent, for example after the panels were
        // removed by another bindBigViews call. A rebind inflates all 27 layouts, not only the
        // missing one; with no stored root nothing happens.
        if (panel?.parent == null) bigRoot?.let { bindBigViews(it) }
    }

    /** Expanded notch: homeLayout, the views QuickSettingsManager refreshes and the charging indicator. */
    private fun bindBigExpanded(v: View) {
        // bindExpandedNotch checks homeLayout, so a null or detached homeLayout makes it rebind
        // everything.
        homeLayout = v.findViewById(R.id.homeLayout)
        notch_radius = v.findViewById(R.id.notch_radius)
        closeRelativeLayout = v.findViewById(R.id.closeRelativeLayout)
        notchImage = v.findViewById(R.id.notchImage)
        notifCount = v.findViewById(R.id.notifCount)
        callAppLogo = v.findViewById(R.id.callAppLogo)
        notifLoadingBar = v.findViewById(R.id.notifLoadingBar)
        loadingProgress = v.findViewById(R.id.loadingProgress)
        constraintLayout = v.findViewById(R.id.constraintLayout)
        notchRecycler = v.findViewById(R.id.notchRecycler)
        txtCricDismissScoreboard = v.findViewById(R.id.txtCricDismissScoreboard)
        txtFinalMatchOutput = v.findViewById(R.id.txtFinalMatchOutput)
        overlayView = v.findViewById(R.id.overlayView)
        notchProgress = v.findViewById(R.id.notchProgress)
        notchSubtitleView = v.findViewById(R.id.notchSubtitleView)
        notchStatusText = v.findViewById(R.id.notchStatusText)
    }

    /** Music: the now-playing panel (team_2_name) MediaArtUpdater, AlbumArtUpdater and ReadMediaInfoCoroutine write. */
    private fun bindBigMusic(v: View) {
        // bindMusicLayout checks team_2_name before the music views are updated.
        team_2_name = v.findViewById(R.id.team_2_name)
        recordingLayout = v.findViewById(R.id.recordingLayout)
        music_wal_rl = v.findViewById(R.id.music_wal_rl)
        musicWalOverlay = v.findViewById(R.id.musicWalOverlay)
        musicAnim = v.findViewById(R.id.musicAnim)
        callRunAnimation = v.findViewById(R.id.callRunAnimation)
        notifLeftIcon = v.findViewById(R.id.notifLeftIcon)
        notchSideIcon = v.findViewById(R.id.notchSideIcon)
        counterTextView = v.findViewById(R.id.counterTextView)
        notchStartText = v.findViewById(R.id.notchStartText)
        notchEndText = v.findViewById(R.id.notchEndText)
        btnCricAllMatches = v.findViewById(R.id.btnCricAllMatches)
        notifHintText = v.findViewById(R.id.notifHintText)
        artistText = v.findViewById(R.id.artistText)
        // These three fields are bound from the back-10s, play and forward-10s ids, so their names
        // do not match their roles.
        smallCallIcon = v.findViewById(R.id.imgSkipPrev10Sec)
        closeButtonIcon = v.findViewById(R.id.imgPlayMusic)
        volumeIcon2 = v.findViewById(R.id.imgSkipNext10Sec)
        // The player's controls act on the playing session through the music session helper.
        closeButtonIcon?.setOnClickListener { togglePlayback() }
        // With no music session these clicks do nothing.
        v.findViewById<View>(R.id.imgNextMusic)?.setOnClickListener { MediaArtUpdater.musicSession?.skipNext() }
        v.findViewById<View>(R.id.imgPrevMusic)?.setOnClickListener { MediaArtUpdater.musicSession?.skipPrevious() }
        smallCallIcon?.setOnClickListener { MediaArtUpdater.musicSession?.rewind10s() }
        volumeIcon2?.setOnClickListener { MediaArtUpdater.musicSession?.forward10s() }
    }

    /** A playing track pauses and any other plays; the button shows what a next tap does. */
    private fun togglePlayback() {
        // No session means no action and no icon change.
        val session = MediaArtUpdater.musicSession ?: return
        // Playing pauses and shows the play icon; any other state, such as paused or stopped,
        // plays and shows the pause icon.
        if (session.getPlaybackState3() == android.media.session.PlaybackState.STATE_PLAYING) {
            session.pauseMedia()
            closeButtonIcon?.setImageResource(R.drawable.img_play_music)
        } else {
            session.playMedia()
            closeButtonIcon?.setImageResource(R.drawable.img_pause_music)
        }
    }

    /** Welcome panel (notch_l). */
    private fun bindBigWelcome(v: View) {
        // No hook checks notch_l; its state is weatherVisibility.
        notch_l = v.findViewById(R.id.notch_l)
        bottomLayout = v.findViewById(R.id.bottomLayout)
    }

    /** Trial-expiry panel (o_time_layout) with the animation LottieController replays. */
    private fun bindBigExpiry(v: View) {
        // No hook checks o_time_layout; trialExpireLottie is the animation the existing property
        // comment names.
        o_time_layout = v.findViewById(R.id.o_time_layout)
        motion_l = v.findViewById(R.id.motion_l)
        trialExpireLottie = v.findViewById(R.id.trialExpireLottie)
    }

    /** Alarm panel (notch_bottom_layout) and its icon card. */
    private fun bindBigAlarm(v: View) {
        // No hook checks the alarm panel; its state is alarmVisibility.
        notch_bottom_layout = v.findViewById(R.id.notch_bottom_layout)
        motion_wal_rl = v.findViewById(R.id.motion_wal_rl)
        notchTopLayout = v.findViewById(R.id.notchTopLayout)
        alarmCard = v.findViewById(R.id.alarmCard)
        // The ringing alarm's time, and its Snooze and Dismiss, which act through the alarm's notification.
        alarmTitle = v.findViewById(R.id.alarm_title)
        // Snooze runs clickNodesTask on the main thread and sends no notification action here.
        v.findViewById<View>(R.id.btn_later_alarm)?.setOnClickListener { CoroutineScope(Dispatchers.Main).launch { clickNodesTask() } }
        // Dismiss sends the "Dismiss" action at once through handleNotifAction, then calls
        // CallSessionManager.showAlarmNotch on the main thread.
        v.findViewById<View>(R.id.btn_dismiss_alarm)?.setOnClickListener { handleNotifAction("Dismiss"); CoroutineScope(Dispatchers.Main).launch { CallSessionManager.showAlarmNotch() } }
    }

    /** Timer panel (notch_body_layout) with the running time NotificationHelper writes. */
    private fun bindBigTimer(v: View) {
        // No hook checks notch_body_layout; its state is timerVisibility.
        notch_body_layout = v.findViewById(R.id.notch_body_layout)
        notchBodyOverlay = v.findViewById(R.id.notchBodyOverlay)
        timerLayout = v.findViewById(R.id.timerLayout)
        ivAiMicrophoneQuery = v.findViewById(R.id.ivAiMicrophoneQuery)
        notifTagText = v.findViewById(R.id.notifTagText)
    }

    /** Stopwatch panel (notch_rl) with the time CountdownCoroutine writes. */
    private fun bindBigStopwatch(v: View) {
        // No hook checks notch_rl; its state is closeVisibility.
        notch_rl = v.findViewById(R.id.notch_rl)
        notch_container_layout = v.findViewById(R.id.notch_container_layout)
        callWaveBackground = v.findViewById(R.id.callWaveBackground)
        bigNotchLayout = v.findViewById(R.id.bigNotchLayout)
        stopWatchText = v.findViewById(R.id.stopWatchText)
    }

    /** Maps navigation: its panel, the find-direction prompt and the rate prompt HandlerHolder shows. */
    private fun bindBigMap(v: View) {
        // The map panel; its state is mapVisibility.
        notch_small_call_secondScreen = v.findViewById(R.id.notch_small_call_secondScreen)
        rl_alarm = v.findViewById(R.id.rl_alarm)
        alarm_wal_rl = v.findViewById(R.id.alarm_wal_rl)
        mainContentLayout = v.findViewById(R.id.mainContentLayout)
        // ensureMapViews checks settingsMotion, so this binder must keep filling it.
        settingsMotion = v.findViewById(R.id.settingsMotion)
        notifText = v.findViewById(R.id.notifText)
        dayText = v.findViewById(R.id.dayText)
        dateText2 = v.findViewById(R.id.dateText2)
        monthText = v.findViewById(R.id.monthText)
        notchLottie2 = v.findViewById(R.id.notchLottie2)
        // NotchFlags.hideRateView hides this view.
        notchRateMotion = v.findViewById(R.id.notchRateMotion)
        notchSuccessLottie = v.findViewById(R.id.notchSuccessLottie)
    }

    /** Face unlock: its panel and the animation OverlayController2 plays. */
    private fun bindBigFacelock(v: View) {
        // notch_left's state is notifAnimState, set through setPanelMode or centerVisibility.
        notch_left = v.findViewById(R.id.notch_left)
        ring_l = v.findViewById(R.id.ring_l)
        mainLinearLayout = v.findViewById(R.id.mainLinearLayout)
        callCardView = v.findViewById(R.id.callCardView)
        appIcon = v.findViewById(R.id.appIcon)
        notchLottie = v.findViewById(R.id.notchLottie)
    }

    /** Feature highlights: the card ConfigStore.showFeature fills. */
    private fun bindBigFeatureHighlight(v: View) {
        // showFeatureHighlights shows this layout; no binding hook checks it.
        featureHighlightsLayout = v.findViewById(R.id.featureHighlightsLayout)
        rl_notch_notification_first = v.findViewById(R.id.rl_notch_notification_first)
        second_call_rlLayout = v.findViewById(R.id.second_call_rlLayout)
        notchLabelText = v.findViewById(R.id.notchLabelText)
        notifTopLayout = v.findViewById(R.id.notifTopLayout)
        rootLayout = v.findViewById(R.id.rootLayout)
        leftCard = v.findViewById(R.id.leftCard)
        recordingLottie = v.findViewById(R.id.recordingLottie)
        addressText = v.findViewById(R.id.addressText)
        digitalWeatherLabel = v.findViewById(R.id.digitalWeatherLabel)
        contentLayout = v.findViewById(R.id.contentLayout)
        rootConstraintLayout = v.findViewById(R.id.rootConstraintLayout)
    }

    /** Ask AI: the panel AskAiManager sizes and the chat views it drives. */
    private fun bindBigAskAi(v: View) {
        // prepareAskAi checks askAiRootLayout before the Ask AI panel opens.
        askAiRootLayout = v.findViewById(R.id.askAiRootLayout)
        notchscorehelper = v.findViewById(R.id.notchscorehelper)
        ongoing_firstRl = v.findViewById(R.id.ongoing_firstRl)
        scoreHelper = v.findViewById(R.id.scoreHelper)
        askAIIntroFrame = v.findViewById(R.id.askAIIntroFrame)
        introAnimationView = v.findViewById(R.id.introAnimationView)
        aiIconImage = v.findViewById(R.id.aiIconImage)
        motionLayout = v.findViewById(R.id.motionLayout)
        emptyStateLayout = v.findViewById(R.id.emptyStateLayout)
        welcomeTextView = v.findViewById(R.id.welcomeTextView)
        tapToSpeakTextView = v.findViewById(R.id.tapToSpeakTextView)
        noInternetLayout = v.findViewById(R.id.noInternetLayout)
        offlineTextView = v.findViewById(R.id.offlineTextView)
        chatScrollView = v.findViewById(R.id.chatScrollView)
        chatContentLayout = v.findViewById(R.id.chatContentLayout)
        historyContainer = v.findViewById(R.id.historyContainer)
        conversationLayout = v.findViewById(R.id.conversationLayout)
        questionTextView = v.findViewById(R.id.questionTextView)
        editQuestionButton = v.findViewById(R.id.editQuestionButton)
        answerTextView = v.findViewById(R.id.answerTextView)
        formattedAnswerLayout = v.findViewById(R.id.formattedAnswerLayout)
        formattedAnswerContent = v.findViewById(R.id.formattedAnswerContent)
        copyFormattedAnswerButton = v.findViewById(R.id.copyFormattedAnswerButton)
        copyButton = v.findViewById(R.id.copyButton)
        askQuestionText = v.findViewById(R.id.askQuestionText)
        askAnswerText = v.findViewById(R.id.askAnswerText)
        recordingIcon = v.findViewById(R.id.recordingIcon)
        notchTimeText = v.findViewById(R.id.notchTimeText)
        navigationLayout = v.findViewById(R.id.navigationLayout)
        scrollToBottomButton = v.findViewById(R.id.scrollToBottomButton)
        inputBarLayout = v.findViewById(R.id.inputBarLayout)
        askInputText = v.findViewById(R.id.askInputText)
        clearButton = v.findViewById(R.id.clearButton)
        micButton = v.findViewById(R.id.micButton)
        sendButton = v.findViewById(R.id.sendButton)
        sendPulseImage = v.findViewById(R.id.sendPulseImage)
    }

    /** Notifications: the stacked panel with the pager NotificationPanel drives. */
    private fun bindBigMultiNotification(v: View) {
        // No hook checks this panel; its state is quickVisibility.
        quickResponseLayout = v.findViewById(R.id.quickResponseLayout)
        firstRl_wal = v.findViewById(R.id.firstRl_wal)
        quickLayout = v.findViewById(R.id.quickLayout)
        notchView = v.findViewById(R.id.notchView)
        pagerView = v.findViewById(R.id.pagerView)
        pagerIndicator = v.findViewById(R.id.pagerIndicator)
        // The field names differ from the ids: the action row, reply row, reply input, close
        // button and send button are bound from the linMultiNotif… and notifReply… ids.
        notifBottomLayout = v.findViewById(R.id.linMultiNotifActionButtons)
        // Replaced with a new four-entry list on each bind, in button order 1 to 4; an entry is
        // null where its id is missing.
        contactList = mutableListOf(
            v.findViewById(R.id.notifActionButton1), v.findViewById(R.id.notifActionButton2),
            v.findViewById(R.id.notifActionButton3), v.findViewById(R.id.notifActionButton4),
        )
        leftRelativeLayout = v.findViewById(R.id.notifReplyLayout)
        promptInput = v.findViewById(R.id.etMultiNotifReply)
        imageLogo = v.findViewById(R.id.notifReplyClose)
        bigWeatherIconLayout = v.findViewById(R.id.imgMultiNotifButtonSendReply)
        callAnswerLayout = v.findViewById(R.id.notifPanelClose)
        // One adapter, kept for the process, pages the service's notification list; the buttons
        // follow the page in view. ActionButtonBinder clicks callAnswerLayout to close the panel
        // after it took a message from the list, so the close reloads the pages.
        val adapter = MyAccesibilityService.notificationAdapter
            ?: NotificationPanel.NotificationAdapter().also { MyAccesibilityService.notificationAdapter = it }
        // The cached adapter is handed to each new pager, so the pages outlive a rebind.
        pagerView?.adapter = adapter
        // A new pager gets a new PagerPageListener; the old pager goes with its removed panel.
        pagerView?.registerOnPageChangeCallback(PagerPageListener())
        // Closing clears the panel through showMultiNotif("clear") and then reloads the pages,
        // both on the main thread in that order.
        callAnswerLayout?.setOnClickListener {
            CoroutineScope(Dispatchers.Main).launch { CallSessionManager.showMultiNotif("clear"); adapter.reloadAdapter() }
        }
        // Clear all: every notification that can be cleared is cancelled and the panel closes.
        v.findViewById<View>(R.id.layoutMultiNotifClearAll)?.setOnClickListener { CoroutineScope(Dispatchers.Main).launch { NotificationCleaner.clean() } }
    }

    /** Notifications: the single notification card. */
    private fun bindBigSingleNotification(v: View) {
        // No hook checks small_wave_wal; its state is visibility2.
        small_wave_wal = v.findViewById(R.id.small_wave_wal)
        smallWaveOverlay = v.findViewById(R.id.smallWaveOverlay)
        rl_wal = v.findViewById(R.id.rl_wal)
        notiband_wal_rl = v.findViewById(R.id.notiband_wal_rl)
        callNotchBackground = v.findViewById(R.id.callNotchBackground)
        smallCallWaveLayout = v.findViewById(R.id.smallCallWaveLayout)
        firstExtraImage = v.findViewById(R.id.firstExtraImage)
        secondExtraImage = v.findViewById(R.id.secondExtraImage)
    }

    /** Phone call: the big incoming-call panel (notch_rl_call). */
    private fun bindBigSystemCall(v: View) {
        // showSystemCall checks notch_rl_call before the incoming call is shown.
        notch_rl_call = v.findViewById(R.id.notch_rl_call)
        notch_hide_layout = v.findViewById(R.id.notch_hide_layout)
        small_call = v.findViewById(R.id.small_call)
        wave_wal = v.findViewById(R.id.wave_wal)
        mainCallTitle = v.findViewById(R.id.mainCallTitle)
        notchActions = v.findViewById(R.id.notchActions)
        musicIcon = v.findViewById(R.id.musicIcon)
        // Answer and end act on the ringing call; the speaker button presses the dialer's own speaker control.
        v.findViewById<View>(R.id.buttonReceiveCall)?.setOnClickListener { CoroutineScope(Dispatchers.Main).launch { EndOrAnswerCallTask(it.context, true) } }
        v.findViewById<View>(R.id.buttonCutCall)?.setOnClickListener { CoroutineScope(Dispatchers.Main).launch { EndOrAnswerCallTask(it.context, false) } }
        // speakerIconUpdate runs only when tryPerformSpeakerClick returns true, so a failed press
        // leaves the icon as it was.
        musicIcon?.setOnClickListener { if (SpeakerNotifier.tryPerformSpeakerClick()) CoroutineScope(Dispatchers.Main).launch { speakerIconUpdate(Color.BLACK) } }
    }

    /** Phone call: the ongoing call with the elapsed-time labels the tickers write. */
    private fun bindBigOngoingCall(v: View) {
        // bindOngoingCall checks notification_content_layout; its state is topVisibility.
        notification_content_layout = v.findViewById(R.id.notification_content_layout)
        notificationContentOverlay = v.findViewById(R.id.notificationContentOverlay)
        ongoing_l = v.findViewById(R.id.ongoing_l)
        rl_alert = v.findViewById(R.id.rl_alert)
        notchMainLayout = v.findViewById(R.id.notchMainLayout)
        notifContentLayout = v.findViewById(R.id.notifContentLayout)
        notchSide = v.findViewById(R.id.notchSide)
        mainCallDuration = v.findViewById(R.id.mainCallDuration)
        notchFooter2 = v.findViewById(R.id.notchFooter2)
        notchSubtitle = v.findViewById(R.id.notchSubtitle)
    }

    /** VoIP call (WhatsApp, Telegram, ...): the other-call panel (flex_wrapper) and its prompt. */
    private fun bindBigOtherCall(v: View) {
        // loadOtherCallNotch checks flex_wrapper; its state is notifStateCode.
        flex_wrapper = v.findViewById(R.id.flex_wrapper)
        newTextView22 = v.findViewById(R.id.newTextView22)
        flexWrapperOverlay = v.findViewById(R.id.flexWrapperOverlay)
        flexWrapper = v.findViewById(R.id.flexWrapper)
        promptLayout = v.findViewById(R.id.promptLayout)
        trailingLayout = v.findViewById(R.id.trailingLayout)
        // The view NotchFlags hides, re-lays-out and resizes.
        notificationView = v.findViewById(R.id.notificationView)
    }

    /** VoIP call: the answered call (notch_call) with the labels TimerTextUpdater writes. */
    private fun bindBigOngoingOtherCall(v: View) {
        // loadOngoingOtherCall checks notch_call; its state is digitalStandByVisibility.
        notch_call = v.findViewById(R.id.notch_call)
        notchCallOverlay = v.findViewById(R.id.notchCallOverlay)
        bigAppIcon = v.findViewById(R.id.bigAppIcon)
        downloadUploadExtraView = v.findViewById(R.id.downloadUploadExtraView)
    }

    /** Bluetooth: the connected device DeviceConnectCoroutine shows. */
    private fun bindBigBluetooth(v: View) {
        // showBluetoothNotch checks smallCall_rl; its state is smallCallVisibility.
        smallCall_rl = v.findViewById(R.id.smallCall_rl)
        secondRl = v.findViewById(R.id.secondRl)
        smallCallRootLayout = v.findViewById(R.id.smallCallRootLayout)
        otherCallStatusText = v.findViewById(R.id.otherCallStatusText)
        otherCallSubtitleText = v.findViewById(R.id.otherCallSubtitleText)
        progressBar2 = v.findViewById(R.id.progressBar2)
        // Bound from the bigImgBluetooth and txtSubClassBluetooth ids.
        bluetoothIcon = v.findViewById(R.id.bigImgBluetooth)
        bluetoothTypeText = v.findViewById(R.id.txtSubClassBluetooth)
    }

    /** Ringer alert: the panel and the Silent / Ring / Vibrate layouts SoundModeAnimation settles on. */
    private fun bindBigSilentalert(v: View) {
        // inflateSilentAlert checks notchRelativeLayout.
        notchRelativeLayout = v.findViewById(R.id.notchRelativeLayout)
        notch_rl_boddy = v.findViewById(R.id.notch_rl_boddy)
        rlBodyWaveLayout = v.findViewById(R.id.rlBodyWaveLayout)
        wave_wal_rl = v.findViewById(R.id.wave_wal_rl)
        rlBodyOverlay = v.findViewById(R.id.rlBodyOverlay)
        waveCallLayout = v.findViewById(R.id.waveCallLayout)
        ongoingWaveLayout = v.findViewById(R.id.ongoingWaveLayout)
        notchFullLayout = v.findViewById(R.id.notchFullLayout)
    }

    /** Analog stand-by clock and its weather views. */
    private fun bindBigStandByAnalogClock(v: View) {
        // setupAnalogStandBy checks featureHighlightsBg, not analogStandByLayout.
        featureHighlightsBg = v.findViewById(R.id.featureHighlightsBg)
        analogStandByLayout = v.findViewById(R.id.analogStandByLayout)
        analogCalender = v.findViewById(R.id.analogCalenderStandby)
        // Stored as a plain View under standByScroller.
        standByScroller = v.findViewById(R.id.analogViewScrollerStandby)
        topLayout = v.findViewById(R.id.topLayout)
        iconImage = v.findViewById(R.id.iconImage)
        timeText2 = v.findViewById(R.id.timeText2)
        subtitleText = v.findViewById(R.id.subtitleText)
        notchLeft = v.findViewById(R.id.notchLeft)
        notchLeftLabel = v.findViewById(R.id.notchLeftLabel)
        notchLeftNotf = v.findViewById(R.id.notchLeftNotf)
    }

    /** Digital stand-by clock and its weather views. */
    private fun bindBigStandByDigitalClock(v: View) {
        // setupDigitalStandBy checks digitalStandByLayout.
        digitalStandByLayout = v.findViewById(R.id.digitalStandByLayout)
        rl_h = v.findViewById(R.id.rl_h)
        wmQuickResponse = v.findViewById(R.id.wmQuickResponse)
        digitalBottomContainer = v.findViewById(R.id.digitalBottomContainer)
        standByCalendar2 = v.findViewById(R.id.digitalCalenderStandby)
        standByScroller2 = v.findViewById(R.id.digitalViewScrollerStandby)
        multiLayout = v.findViewById(R.id.multiLayout)
        actionIcon = v.findViewById(R.id.actionIcon)
        notchInfoView = v.findViewById(R.id.notchInfoView)
        notchLabelView = v.findViewById(R.id.notchLabelView)
        titleText2 = v.findViewById(R.id.titleText2)
        bottomLayout2 = v.findViewById(R.id.bottomLayout2)
        notchLabel3 = v.findViewById(R.id.notchLabel3)
        notchLeftLabel3 = v.findViewById(R.id.notchLeftLabel3)
    }

    /** Live score: the score card ScoreCardBinder fills. */
    private fun bindBigCricScore(v: View) {
        // No hook checks StandByLayout; its state is analogBackgroundVisibility.
        StandByLayout = v.findViewById(R.id.StandByLayout)
        rl = v.findViewById(R.id.rl)
        liveScoreIndicator = v.findViewById(R.id.liveScoreIndicator)
        primaryLinearLayout = v.findViewById(R.id.primaryLinearLayout)
        timerTextView = v.findViewById(R.id.timerTextView)
        screenRecordingSubtitle = v.findViewById(R.id.screenRecordingSubtitle)
        valueTextView = v.findViewById(R.id.valueTextView)
        digitalTimeText = v.findViewById(R.id.digitalTimeText)
        recordingStatusText = v.findViewById(R.id.recordingStatusText)
        recordingHeader = v.findViewById(R.id.recordingHeader)
        actionPanel = v.findViewById(R.id.actionPanel)
        weatherTitleText = v.findViewById(R.id.weatherTitleText)
        notchTitleText2 = v.findViewById(R.id.notchTitleText2)
        titleText = v.findViewById(R.id.titleText)
        multiText = v.findViewById(R.id.multiText)
        titleText3 = v.findViewById(R.id.titleText3)
        notchTitleView = v.findViewById(R.id.notchTitleView)
        topLeftIcon = v.findViewById(R.id.topLeftIcon)
        topRightIcon = v.findViewById(R.id.topRightIcon)
        rightPanel = v.findViewById(R.id.rightPanel)
        timeTextView = v.findViewById(R.id.timeTextView)
        notchSubtitleText2 = v.findViewById(R.id.notchSubtitleText2)
        sideContainer = v.findViewById(R.id.sideContainer)
        alarmLabel = v.findViewById(R.id.alarmLabel)
        timerLabel = v.findViewById(R.id.timerLabel)
        notchBottomBar = v.findViewById(R.id.notchBottomBar)
        txtCricFinalScoreDismiss = v.findViewById(R.id.txtCricFinalScoreDismiss)
        llPastQAContainer = v.findViewById(R.id.llPastQAContainer)
    }

    /** Weather: the panel WeatherIslandManager and PowerPermissionHelper fill. */
    private fun bindBigWeather(v: View) {
        // No hook checks view_main_content; its state is notifOpenState.
        view_main_content = v.findViewById(R.id.view_main_content)
        mainContentOverlay = v.findViewById(R.id.mainContentOverlay)
        secondaryRelativeLayout = v.findViewById(R.id.secondaryRelativeLayout)
        notifCardLayout = v.findViewById(R.id.notifCardLayout)
        notifAnimation = v.findViewById(R.id.notifAnimation)
        backdropCard = v.findViewById(R.id.backdropCard)
        weatherIconView = v.findViewById(R.id.weatherIconView)
        weatherTypeText = v.findViewById(R.id.weatherTypeText)
        bigCallStatusText = v.findViewById(R.id.bigCallStatusText)
        locationText = v.findViewById(R.id.locationText)
        descriptionText = v.findViewById(R.id.descriptionText)
        dateText = v.findViewById(R.id.dateText)
        notchStatus = v.findViewById(R.id.notchStatus)
        callIcon = v.findViewById(R.id.callIcon)
        contentRow = v.findViewById(R.id.contentRow)
        weatherView = v.findViewById(R.id.weatherView)
        mapContainer = v.findViewById(R.id.mapContainer)
        progressBar = v.findViewById(R.id.progressBar)
        notifContainer = v.findViewById(R.id.notifContainer)
    }

    /** Voice recording: the waveform, its animations and the frame the notification content goes in. */
    private fun bindBigVoiceRecording(v: View) {
        // weatherLayout is filled here, in the voice recording binder, not in bindBigWeather.
        weatherLayout = v.findViewById(R.id.weatherLayout)
        view_main2 = v.findViewById(R.id.view_main2)
        contentRelativeLayout = v.findViewById(R.id.contentRelativeLayout)
        notchLogo = v.findViewById(R.id.notchLogo)
        notifSenderText = v.findViewById(R.id.notifSenderText)
        notchWaveformContainer = v.findViewById(R.id.notchWaveformContainer)
        notchWaveformView = v.findViewById(R.id.notchWaveformView)
        lottieAnimation = v.findViewById(R.id.lottieAnimation)
        notchMainLottie = v.findViewById(R.id.notchMainLottie)
        // showVoiceRecord checks overlayFrame.
        overlayFrame = v.findViewById(R.id.overlayFrame)
    }

    /** Download / upload, app install: progress, title and action icons SettingsStore sets. */
    private fun bindBigDownload(v: View) {
        // showDownloadNotch checks ll.
        ll = v.findViewById(R.id.ll)
        bodyFrame = v.findViewById(R.id.bodyFrame)
        callProgressView = v.findViewById(R.id.callProgressView)
        infoIcon = v.findViewById(R.id.infoIcon)
        notchTitle = v.findViewById(R.id.notchTitle)
        cricTitle = v.findViewById(R.id.cricTitle)
        scrollView = v.findViewById(R.id.scrollView)
        notchLabel = v.findViewById(R.id.notchLabel)
        flashIcon2 = v.findViewById(R.id.flashIcon2)
        notchIconView = v.findViewById(R.id.notchIconView)
        closeIcon = v.findViewById(R.id.closeIcon)
        notchTrail = v.findViewById(R.id.notchTrail)
    }

    /** Screen recording. */
    private fun bindBigScreenRecording(v: View) {
        // No hook checks the screen recording views.
        bottomRelativeLayout = v.findViewById(R.id.bottomRelativeLayout)
        bigScreenRecordingLayout = v.findViewById(R.id.bigScreenRecordingLayout)
        frameContainer = v.findViewById(R.id.frameContainer)
        notchArt = v.findViewById(R.id.notchArt)
    }

    /** Flashlight. */
    private fun bindBigFlash(v: View) {
        // No hook checks flashLayout.
        flashLayout = v.findViewById(R.id.flashLayout)
    }
    /** Before the music views are updated. */
    fun bindMusicLayout(context: Context) { ensureBigViews(team_2_name) }

    /** Before the Ask AI panel opens. */
    fun prepareAskAi(context: Context) { ensureBigViews(askAiRootLayout) }

    /** Before the quick settings (expanded notch) refresh. */
    fun bindExpandedNotch(context: Context) { ensureBigViews(homeLayout) }

    /** Before the find-direction (map) prompt is shown or restored. */
    fun ensureMapViews(context: Context) { ensureBigViews(settingsMotion) }

    /** Before the silent / ring / vibrate alert. */
    fun inflateSilentAlert(context: Context) { ensureBigViews(notchRelativeLayout) }

    /** Before the analog stand-by clock's weather views are updated. */
    fun setupAnalogStandBy(context: Context) { ensureBigViews(featureHighlightsBg) }

    /** Before the digital stand-by clock's weather views are updated. */
    fun setupDigitalStandBy(context: Context) { ensureBigViews(digitalStandByLayout) }

    /** Before a connected Bluetooth device is shown. */
    fun showBluetoothNotch(context: Context) { ensureBigViews(smallCall_rl) }

    /** Before a download / upload progress is shown. */
    fun showDownloadNotch(context: Context) { ensureBigViews(ll) }

    /** Before a voice recording is shown, and again whenever overlayFrame is null. */
    fun showVoiceRecord(context: Context) { ensureBigViews(overlayFrame) }

    /** Before a VoIP call (WhatsApp, Telegram, ...) is bound to the other-call notch. */
    fun loadOtherCallNotch(context: Context?) { ensureBigViews(flex_wrapper) }

    /** Before the other-call notch switches to its ongoing (answered) layout. */
    fun loadOngoingOtherCall(context: Context?) { ensureBigViews(notch_call) }

    /** Before the phone-call island switches to the ongoing call. */
    fun bindOngoingCall(context: Context) { ensureBigViews(notification_content_layout) }

    /** Before the incoming phone call is shown. */
    fun showSystemCall(context: Context) { ensureBigViews(notch_rl_call) }

    // The two calls below name a panel number and a notification action label; which panel and
    // which notification they act on is not recorded anywhere in the tree, so they do nothing.

    /** Called with a panel number to show that notch panel. */
    fun showNotchPanel(context: Context, panel: Int) {}

    /** Called with "stop" to stop screen recording through its notification. */
    fun handleNotifAction2(action: String) {}
}
