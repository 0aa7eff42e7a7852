package island

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import app.notch2.IslandPrefs
import app.notch2.NotchLayoutHolder
import app.notch2.NotchSizes
import com.zentenix.notchscreenviex.service.MyAccesibilityService

/**
 * Settings the service applies to the island views when it starts: the stored notch and text
 * colours, the size ranges, and the small views that are shown one at a time.
 */
object SettingsRepo {

    /** The small island views StartupCoroutine hides together; a view missing from the layout is null. */
    @JvmField var hiddenViews: List<View?> = emptyList()

    fun setHiddenViews(views: List<View?>) {
        hiddenViews = views
    }

    /** The stored notch colour tints the three small notches and the text colour their texts. */
    fun applyTheme(context: Context) {
        val (notchColor, textColor) = IslandPrefs.loadStyleColors(false, "")
        val holder = MyAccesibilityService.holder
        for (notch in listOf(holder.getMainView(), holder.getSecondView(), holder.getThirdView())) {
            notch?.backgroundTintList = ColorStateList.valueOf(notchColor)
        }
        for (text in listOf(holder.timerLabel, holder.stopWatchText, holder.countView, holder.notifNumber2Round, holder.smallTextCount)) {
            text?.setTextColor(textColor)
        }
    }

    /** Reloads the pixel ranges the 0-100 size settings of the views are mapped onto. */
    fun loadViews(context: Context) {
        NotchSizes.loadDimensions(context, true)
    }

    /** Binds the child views of the big view (layout_floating_big) into NotchLayoutHolder. */
    fun bindViews(context: Context) {
        val bigView = MyAccesibilityService.holder.getBigView() ?: return
        NotchLayoutHolder.bindBigViews(bigView)
    }
}
