package com.zentenix.notchscreenviex.utils

import android.content.Context
import android.util.AttributeSet
import android.widget.TextClock

/**
 * One-line clock of the charging-animation preview (id text_time in activity_animator). It keeps
 * the system time in the format set on it; the screen only changes its text colour and typeface.
 */
class ClockLiner @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextClock(context, attrs, defStyleAttr)
