package app.notch2

import android.view.View

    internal class ViewHideTask {
        suspend fun execute() {
            val layout = NotchLayoutHolder.analogStandByLayout
            if (layout != null) {
                layout.visibility = View.GONE
            }
            // 8 equals View.GONE, matching the layout hidden above.
            NotchLayoutHolder.setVisibilityZ0(8)
        }
    }
