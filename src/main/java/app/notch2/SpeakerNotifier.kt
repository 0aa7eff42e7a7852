/*
 * Tracks the speaker control of an ongoing call notification and shows or hides the notch actions
 * to match. A speaker counts as found when setSpeakerIntent gets a non-null PendingIntent, or when
 * the notification's inflated RemoteViews contain a view whose id name is in a known list.
 * performSpeakerClick then fires the stored intent and clicks the stored view. All state lives in
 * this singleton and is cleared by reset.
 */
package app.notch2

import android.app.PendingIntent
import android.content.Context
import android.service.notification.StatusBarNotification
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.callnotify.CallNotificationHandler
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SpeakerNotifier {
    /**
     * This is the notification opened by showNotification. reset does not clear it.
     */
    var notification: StatusBarNotification? = null
    var speakerView: View? = null
    var speakerFound: Boolean = false
    var clickIntent: PendingIntent? = null
    private var fullscreenIntent: PendingIntent? = null
    private var packageName: String? = null
    private var callActive = false

    fun storeNotification(notif: StatusBarNotification) {
        notification = notif
    }

    suspend fun reset() {
        clickIntent = null
        speakerFound = false
        speakerView = null
        fullscreenIntent = null
        callActive = false
        packageName = null
        updateSpeakerVisibility()
    }

    suspend fun updateNotificationViews(context: Context, sbn: StatusBarNotification) {
        withContext(Dispatchers.Main) {
            try {
                // Inflate the notification's remote views so their ids can be searched
                val originalView = sbn.notification.bigContentView ?: sbn.notification.contentView
                originalView?.let { remoteViews ->
                    val dummy = FrameLayout(context)
                    // Inflating into a throwaway FrameLayout gives real views whose resource id
                    // names can be matched.
                    val inflated = remoteViews.apply(context, dummy)
                    findSpeakerButton(inflated)
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * The search is depth-first, with children checked before the node itself. Each match
     * overwrites speakerView, so the last match wins. This method only ever sets speakerFound to
     * true.
     */
    fun findSpeakerButton(root: View?) {
        root ?: return
        if (root is ViewGroup) {
            for (index in 0 until root.childCount) {
                findSpeakerButton(root.getChildAt(index))
            }
        }

        // An id that these resources cannot resolve, such as NO_ID, throws, and the fallback name
        // matches no list entry.
        val idName = try {
            root.resources.getResourceEntryName(root.id)
        } catch (_: Exception) {
            "no_id"
        }

        val speakerIds = listOf(
            "speaker_btn", "speaker_button", "speakerButton", "btn_speaker",
            "button_speaker", "iv_speaker", "img_speaker", "call_speaker_button",
            "call_btn_speaker", "speakerToggle", "toggle_speaker", "speaker_icon",
            "speaker_switch", "speaker_layout", "speakerView", "action_speaker",
            "imageButtonSpeaker", "btnSpeaker", "speakerMode", "ivSpeaker"
        )

        if (idName in speakerIds) {
            speakerView = root
            speakerFound = true
        }
    }

    suspend fun updateSpeakerVisibility() {
        withContext(Dispatchers.Main) {
            try {
                // Visibility changes only while the overlay exists. INVISIBLE keeps the layout
                // space of the actions view.
                if (MyAccesibilityService.isRunning() && MyAccesibilityService.getOverlayView() != null) {
                    NotchLayoutHolder.getNotchActions()?.visibility = if (speakerFound) View.VISIBLE else View.INVISIBLE
                }
            } catch (_: Exception) {
            }
        }
    }

    suspend fun setSpeakerIntent(intent: PendingIntent?, packageName: String) {
        this.packageName = packageName
        clickIntent = intent
        // A null intent clears speakerFound, even if the view search had found a view.
        speakerFound = intent != null
        updateSpeakerVisibility()
    }

    suspend fun refreshNotification(context: Context, sbn: StatusBarNotification) {
        updateNotificationViews(context, sbn)
        updateSpeakerVisibility()
    }

    fun showNotification(context: Context) {
        CallNotificationHandler.openContentIntent(context, notification)
    }

    /**
     * When both are set, the intent is sent and the view is clicked. If send throws, the click is
     * skipped and the result is false.
     */
    fun performSpeakerClick(): Boolean {
        return try {
            clickIntent?.send()
            speakerView?.performClick()
            return true
        } catch (_: Exception) {
            false
        }
    }

    fun tryPerformSpeakerClick(): Boolean {
        return try {
            performSpeakerClick()
        } catch (_: Exception) {
            false
        }
    }
}
