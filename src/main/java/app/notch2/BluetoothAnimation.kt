package app.notch2

import android.os.SystemClock
import android.view.View
import app.animation.AnimationType
import app.recorder.AnimEndState
import com.zentenix.notchscreenviex.R
import com.zentenix.notchscreenviex.service.MyAccesibilityService
import com.intuit.sdp.R.dimen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Collapses the bluetooth notch; the finish step always runs, whether or not the call-layout
 * animation was played.
 */
suspend fun NotchAnimator.bluetoothAnimation() {
    // Records the current elapsed-realtime as snoozeUntil, a monotonic clock unaffected by
    // wall-clock changes.
    snoozeUntil = SystemClock.elapsedRealtime()
    CallSessionManager.animateLayoutSize()
    // Forces the end state first so the collapse does not continue from a half-finished
    // transition.
    if (NotchLayoutHolder.bluetoothMotionLayout?.currentState != R.id.end) {
        NotchLayoutHolder.bluetoothMotionLayout?.setState(R.id.end, -1, -1)
    }

    val animateCollapse =
        if (MyAccesibilityService.connectionState == 0 || MyAccesibilityService.activeMode == 0) {
            true
        } else {
            withContext(Dispatchers.IO) {
                serviceActiveCheckB()
            }
        }
    if (animateCollapse) {
        LayoutAnimator.animateCallLayout(
            MyAccesibilityService.context,
            contentLayout = NotchLayoutHolder.bluetoothLayout,
            mainLayout = NotchLayoutHolder.bluetoothMotionLayout,
            cardRef = MyAccesibilityService.clipLayout,
            layoutInit = R.id.layoutBluetooth,
            layoutImage = R.id.bgBluetoothNotch,
            layoutProgress = R.id.bigImgBluetooth,
            layoutInner = R.id.backParentSmall,
            layoutProgressImg = dimen._5sdp,
            layoutH = dimen._70sdp,
            layoutW = dimen._7sdp,
            layoutMargin = dimen._7sdp,
            topMargin = dimen._40sdp,
            rightMargin = dimen._40sdp,
            getMsg = dimen._10sdp,
            getMsgTitle = dimen._12sdp,
            layoutPadding = R.id.layoutProgressbar,
            layout2Padding = dimen._20sdp,
            layoutTopPadding = dimen._20sdp,
            rootTopPadding = dimen._4sdp,
            infoSubImg = dimen._5sdp,
            callerTxtImg = dimen._45sdp,
            infoCallerImg = dimen._45sdp,
            iconMin = dimen._13sdp,
            mutedIcon = dimen._1sdp,
            cutCallHint = dimen._13sdp,
            isRightIcons = false,
            type = AnimationType.ANIM_TO_COLLAPSE
        )
    }
    // Hidden before finishAnimation so the finish step applies the new visibility.
    NotchLayoutHolder.notifVisibility = View.GONE
    NotchAnimator.finishNotchAnimation(
        motionLayout = NotchLayoutHolder.bluetoothMotionLayout,
        miniPlayerLayout = NotchLayoutHolder.footerRelativeLayout,
        expandedLayout = NotchLayoutHolder.bluetoothLayout,
        visibility = NotchLayoutHolder.bluetoothVisibility,
        finalState = AnimEndState.START_PROGRESS_COMPLETED,
        glowView = NotchLayoutHolder.flashIcon
    )

}
