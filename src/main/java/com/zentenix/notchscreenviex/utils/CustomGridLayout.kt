package com.zentenix.notchscreenviex.utils

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

object CustomGridLayout {

    /**
     * Grid layout manager without predictive item animations, so app lists that are replaced
     * while RecyclerView animates do not hit the "inconsistency detected" crash.
     */
    class NpaGridLayoutManager(
        context: Context,
        spanCount: Int,
        orientation: Int,
        reverseLayout: Boolean
    ) : GridLayoutManager(context, spanCount, orientation, reverseLayout) {
        override fun supportsPredictiveItemAnimations(): Boolean = false
    }
}
