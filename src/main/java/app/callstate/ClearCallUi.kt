/*
 * Asks NotchCallHandler to update the call UI, passing only the context.
 */
package app.callstate

import android.content.Context

internal suspend fun clearCallUi(context: Context) =
    NotchCallHandler.updateCallUi(context)
