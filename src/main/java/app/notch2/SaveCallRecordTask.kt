/*
 * Saves one call record to the database. On first use it creates and caches the shared database
 * and DAO on CallOverlayController.
 */
package app.notch2

import com.zentenix.notchscreenviex.db.CallDatabase
import com.zentenix.notchscreenviex.modelcall.Call
import com.zentenix.notchscreenviex.service.MyAccesibilityService

internal suspend fun SaveCallRecordTask(
    status: String?,
    number: String?,
    name: String?,
    time: String?,
    duration: String?
) {
    // toString on a null argument gives the text "null", so a missing field is stored as that
    // word.
    val call = Call(
        c_status = status.toString(),
        c_number = number.toString(),
        c_name = name.toString(),
        c_time = time.toString(),
        c_duration = duration.toString()
    )
    val context = MyAccesibilityService.getAppContext()
    if (context != null) {
        if (CallOverlayController.callDatabase == null) {
            CallOverlayController.callDatabase = CallDatabase.getDatabase(context)
        }
    }
    if (CallOverlayController.callRouter == null) {
        val db = CallOverlayController.callDatabase
        CallOverlayController.callRouter = db?.callDao
    }
    // With no app context and no DAO cached yet, the DAO stays null and the record is dropped
    // silently.
    CallOverlayController.callRouter?.insert(call)
}
