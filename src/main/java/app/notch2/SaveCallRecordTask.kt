package app.notch2

import com.zentenix.notchscreenviex.db.CallDatabase
import com.zentenix.notchscreenviex.modelcall.Call
import com.zentenix.notchscreenviex.service.MyAccesibilityService

internal suspend fun SaveCallRecordTask(
    phoneNumber: String?,
    callType: String?,
    callTime: String?,
    callDate: String?,
    callDuration: String?
) {
    // toString on a null argument stores the text "null", not an empty value.
    val call = Call(
        phoneNumber = phoneNumber.toString(),
        callType = callType.toString(),
        callTime = callTime.toString(),
        callDate = callDate.toString(),
        callDuration = callDuration.toString()
    )
    val context = MyAccesibilityService.getAppContext()
    // Without an app context the database stays unset and the insert below is skipped.
    if (context != null) {
        if (CallOverlayController.callDatabase == null) {
            CallOverlayController.callDatabase = CallDatabase.getDatabase(context)
        }
    }
    // The DAO is cached once; if the database is null it stays null and is retried next call.
    if (CallOverlayController.callRouter == null) {
        val db = CallOverlayController.callDatabase
        CallOverlayController.callRouter = db?.callDao
    }
    CallOverlayController.callRouter?.insert(call)
}
