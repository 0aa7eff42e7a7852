package app.notch2

import android.content.Context
import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The background island: a root layout shown behind the other island views when none of them is
 * visible. hiddenVisibility is the recorded state; IslandAnimator writes it with the view.
 */
object BackgroundIslandManager {
    @Volatile var rootLayout: View? = null
    @Volatile var hiddenVisibility = View.GONE

    /**
     * Run after another island view changed: the root layout is brought back in line with the
     * recorded visibility and laid out again for the current screen.
     */
    suspend fun refresh(context: Context?) {
        if (context == null) return
        val layout = rootLayout ?: return
        withContext(Dispatchers.Main) {
            if (layout.visibility != hiddenVisibility) layout.visibility = hiddenVisibility
            if (hiddenVisibility == View.VISIBLE) layout.requestLayout()
        }
    }
}
