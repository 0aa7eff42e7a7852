package com.zentenix.notchscreenviex.askAI

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Selectable TextView that reports selection range changes right away and
 * reports the selected text once the selection has stayed unchanged for a short delay.
 *
 * @param context View context.
 * @param attrs XML attributes.
 * @param defStyleAttr Default style.
 */
class SelectableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Listener for text selection events.
     */
    interface SelectionListener {
        /**
         * Called with the selected text, or null when nothing is selected,
         * after the selection has settled.
         *
         * @param text Selected text value.
         */
        fun onTextSelected(text: String?)

        /**
         * Called immediately when selection coordinates change.
         */
        fun onSelectionRangeChanged(start: Int, end: Int)
    }

    private var selectionListener: SelectionListener? = null

    /** Posted after each selection change to report the selected text. */
    private val notifyRunnable = Runnable {
        // Runs on the UI thread after the delay, so the listener sees the selection as it is then.
        notifySelection(this)
    }

    /** Delay in millis before the selected text is reported. */
    private val DELAY_MS: Long = 200

    /**
     * Text selection needs focus in touch mode, or the selection handles never appear.
     */
    init {
        setTextIsSelectable(true)
        isFocusable = true
        isFocusableInTouchMode = true
    }

    /**
     * Reports the current selection.
     *
     * @param view self reference.
     */
    private fun notifySelection(view: SelectableTextView) {
        dispatchSelection(view)
    }

    /**
     * Sends the selected snippet to the listener.
     *
     * @param view self reference.
     */
    private fun dispatchSelection(view: SelectableTextView) {
        val selected = view.getSelectedText()
        val selectionListener: SelectionListener? = view.selectionListener
        if (selectionListener != null) {
            selectionListener.onTextSelected(selected)
        }
    }

    /**
     * Extracts the highlighted text snippet.
     *
     * @return Text inside selection bounds or null.
     */
    fun getSelectedText(): String? {
        val text: CharSequence? = getText()
        if (text == null) {
            return null
        }
        val length: Int = text.length
        // Clamped because selection offsets can be -1 with no selection, or stale after the text
        // shrinks.
        val start: Int = getSelectionStart().coerceIn(0, length)
        val end: Int = getSelectionEnd().coerceIn(0, length)
        // An empty or collapsed selection reports null, not an empty string.
        if (start == end) {
            return null
        }
        try {
            // Start may exceed end when the user drags backwards, so bounds are ordered first.
            return text.subSequence(Math.min(start, end), Math.max(start, end)).toString()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops a pending report so the listener is not called after the view leaves the window.
        removeCallbacks(notifyRunnable)
    }

    protected override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        val selectionListener: SelectionListener? = this.selectionListener
        if (selectionListener != null) {
            selectionListener.onSelectionRangeChanged(selStart, selEnd)
        }
        // Restarting the delay on every change means only a selection held still for 200 ms is
        // reported.
        removeCallbacks(notifyRunnable)
        postDelayed(notifyRunnable, DELAY_MS)
    }

    /**
     * Attaches a selection listener.
     *
     * @param listener Callback receiver.
     */
    fun setOnSelectionChangeListener(listener: SelectionListener) {
        this.selectionListener = listener
    }
}
