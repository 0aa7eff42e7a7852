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

/**
 * Clock of the wave charging screen's second layout (id tvTime2 in activity_show_wave_theme, read
 * as a TextView by WaveThemeBinding); like ClockLiner it keeps the system time.
 */
class VerticleTextViewClock @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextClock(context, attrs, defStyleAttr)
