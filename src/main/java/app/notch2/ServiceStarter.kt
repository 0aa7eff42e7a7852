/*
 * Suspending wrapper that starts the notch call handler with the given context.
 */
package app.notch2

import android.content.Context
import app.callstate.NotchCallHandler

suspend fun serviceStarter(context: Context?) {
    NotchCallHandler.start(context)
}
