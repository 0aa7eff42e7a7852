package app.callstate

import android.content.Context
import app.notch2.NotchLayoutHolder
import app.recorder.SystemSettingsHelper
import com.zentenix.notchscreenviex.service.FloatingCallScreeningService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Puts the caller captured by call screening on the call island: the contact name (the number
 * when it is not a contact) and the contact photo. Does nothing without a screened number.
 */
internal suspend fun showCallerOverlay(context: Context) {
    val number = FloatingCallScreeningService.callerNumber
    if (number.isNullOrEmpty()) return
    val name = withContext(Dispatchers.IO) { SystemSettingsHelper.getContactNameByPhone(context, number) } ?: number
    val photo = withContext(Dispatchers.IO) { SystemSettingsHelper.loadContactPhoto(context, number) }
    withContext(Dispatchers.Main) {
        FloatingCallScreeningService.callerName = name
        NotchLayoutHolder.addNotificationView(name, number)
        NotchCallInfo.instance.setContact(number, name)
        NotchCallInfo.instance.setProfileBitmap(photo)
    }
}
