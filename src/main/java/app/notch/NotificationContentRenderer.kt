package app.notch

import android.content.Context
import android.content.res.ColorStateList
import android.service.notification.StatusBarNotification
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RemoteViews
import android.widget.TextView

/** Draws a notification's own views inside the island, recoloured to the notch colours. */
object NotificationContentRenderer {

    /**
     * Inflates the big view (else the normal view) of [sbn] into [container], replacing what was
     * there. The container takes the notch colour; texts and icons take the text colour.
     */
    fun inflateBigContent(
        context: Context,
        sbn: StatusBarNotification,
        container: ViewGroup,
        notchColorList: ColorStateList,
        textColor: Int,
        textColorList: ColorStateList,
    ) {
        try {
            val template: RemoteViews = sbn.notification.bigContentView ?: sbn.notification.contentView ?: return
            val view = template.apply(context, container)
            container.removeAllViews()
            container.addView(view)
            container.backgroundTintList = notchColorList
            tint(view, textColor, textColorList)
        } catch (_: Exception) {
        }
    }

    private fun tint(view: View, textColor: Int, textColorList: ColorStateList) {
        when (view) {
            is TextView -> view.setTextColor(textColor)
            is ImageView -> view.imageTintList = textColorList
            is ViewGroup -> for (i in 0 until view.childCount) tint(view.getChildAt(i), textColor, textColorList)
        }
    }
}
