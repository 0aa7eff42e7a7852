package com.zentenix.notchscreenviex.customviews

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.widget.CardView
import app.recorder.AppPreferences
import com.zentenix.notchscreenviex.R
import java.util.Collections
import java.util.WeakHashMap

/**
 * A CardView whose corner radius follows the notch corner setting ("notchRadius", 0–100 %):
 * the layout's customRadius is the radius at 100 %. refresh re-reads the setting and applies it
 * to every card still alive.
 */
class CustomRadiusCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    /** Radius at 100 %, from customRadius; the card's own radius when the attribute is absent. */
    private var fullRadius: Float = radius

    init {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.CustomRadiusCardView)
            try {
                fullRadius = a.getDimension(R.styleable.CustomRadiusCardView_customRadius, radius)
            } finally {
                a.recycle()
            }
        }
        cornerPercent = AppPreferences.getInt(context, "notchRadius", 100)
        synchronized(cards) { cards.add(this) }
        applyCornerPercent()
    }

    private fun applyCornerPercent() {
        radius = fullRadius * cornerPercent / 100f
    }

    companion object {
        @Volatile private var cornerPercent = 100

        // Weak keys, so a card dropped with its layout is not kept alive here.
        private val cards: MutableSet<CustomRadiusCardView> =
            Collections.newSetFromMap(WeakHashMap<CustomRadiusCardView, Boolean>())

        /** Radius, in px, that the live notch cards now show; 0 when none is alive. */
        fun cornerRadius(): Float = synchronized(cards) { cards.firstOrNull()?.radius } ?: 0f

        fun refresh(context: Context?) {
            if (context == null) return
            cornerPercent = AppPreferences.getInt(context, "notchRadius", 100)
            val live = synchronized(cards) { cards.toList() }
            for (card in live) card.applyCornerPercent()
        }
    }
}
