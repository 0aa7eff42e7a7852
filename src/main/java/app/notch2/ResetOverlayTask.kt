/*
 * Asks NotchLayoutHolder to show the notch panel chosen by the panel number.
 */
package app.notch2

import android.content.Context

private suspend fun resetOverlayTask(context: Context, panel: Int) {
    NotchLayoutHolder.showNotchPanel(context, panel)
}
