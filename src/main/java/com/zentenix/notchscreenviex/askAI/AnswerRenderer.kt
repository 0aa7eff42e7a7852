package com.zentenix.notchscreenviex.askAI

import com.zentenix.notchscreenview.askAI.MarkdownSegmenter
import com.zentenix.notchscreenview.askAI.AskAiMessageSegment
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Draws an answer into a container: plain parts as text views, fenced code parts as monospace
 * text in a horizontal scroller, in the order MarkdownSegmenter gives them.
 */
internal object AnswerRenderer {

    fun render(context: Context, container: ViewGroup, answer: String) {
        val density = context.resources.displayMetrics.density
        val gap = (6 * density).toInt()
        MarkdownSegmenter.splitSegments(answer).forEach { segment ->
            val view = when (segment) {
                is AskAiMessageSegment.Text -> TextView(context).apply {
                    text = segment.content
                    setTextColor(Color.WHITE)
                    setTextIsSelectable(true)
                }
                is AskAiMessageSegment.CodeBlock -> HorizontalScrollView(context).apply {
                    background = GradientDrawable().apply {
                        setColor(Color.parseColor("#1E1E1E"))
                        cornerRadius = 6 * density
                    }
                    addView(TextView(context).apply {
                        text = segment.code
                        typeface = Typeface.MONOSPACE
                        setTextColor(Color.parseColor("#E0E0E0"))
                        setPadding(gap * 2, gap, gap * 2, gap)
                        setTextIsSelectable(true)
                    })
                }
            }
            container.addView(view, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = gap; bottomMargin = gap })
        }
    }
}
