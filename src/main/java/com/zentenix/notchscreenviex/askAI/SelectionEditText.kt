package com.zentenix.notchscreenviex.askAI

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * EditText that reports selection changes and long presses, and reports the
 * selected text when the user lifts the finger after selecting, unless the
 * touch was a long press.
 *
 * @param context View context.
 * @param attrs XML attributes.
 * @param defStyleAttr Default style.
 */
class SelectionEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /**
     * Listener for text selection events.
     */
    interface SelectionChangeListener {
        /**
         * Called with the selected text and its bounds when a selecting touch ends.
         */
        fun onTextSelected(selectedText: String, start: Int, end: Int)

        /**
         * Called on every selection coordinate change.
         */
        fun onSelectionRangeChanged(start: Int, end: Int)

        /**
         * Called when a selection is cleared.
         */
        fun onSelectionCleared()
    }

    private var selectionChangeListener: SelectionChangeListener? = null

    /** Listener specifically for long press events. */
    private var longPressListener: LongPressListener? = null

    /** Detects long presses. */
    private val gestureDetector: GestureDetector

    /** Whether a non-empty selection currently exists. */
    private var hasSelection = false

    /** Set when a selection is made; cleared once it has been handled on touch release. */
    private var wasSelecting = false

    /** Whether a long press happened during the current touch. */
    private var longPressing = false

    /** Whether the current touch was a long press, so the selection is not reported on release. */
    private var longPressHandled = false

    init {
        // onDown returns true so the detector keeps receiving the gesture and can recognise a long
        // press.
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            override fun onLongPress(e: MotionEvent) {
                longPressing = true
                // longPressHandled outlives the touch until release, where it suppresses one
                // selection report.
                longPressHandled = true
                val longPressListener: LongPressListener? = this@SelectionEditText.longPressListener
                if (longPressListener != null) {
                    longPressListener.onLongPress(e.getX(), e.getY())
                }
            }
        })
    }

    private fun notifySelectedText() {
        val selected: String? = getSelectedText()
        val text: Editable? = getText()
        if (selected != null && text != null) {
            // Ordered and clamped like getSelectedText, so start never exceeds end and both stay
            // inside the text.
            val start: Int = Math.min(getSelectionStart(), getSelectionEnd()).coerceIn(0, text.length)
            val end: Int = Math.max(getSelectionStart(), getSelectionEnd()).coerceIn(0, text.length)

            val selectionChangeListener: SelectionChangeListener? = this.selectionChangeListener
            if (selectionChangeListener != null) {
                selectionChangeListener.onTextSelected(selected, start, end)
            }
        }
    }

    fun getSelectedText(): String? {
        val text: Editable? = getText()
        if (text == null) {
            return null
        }
        val length: Int = text.length
        val start: Int = getSelectionStart().coerceIn(0, length)
        val end: Int = getSelectionEnd().coerceIn(0, length)
        if (start == end) {
            return null
        }

        try {
            return text.subSequence(Math.min(start, end), Math.max(start, end)).toString()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    protected override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        // Any non-empty selection arms a report for the next touch release.
        if (selStart != selEnd) {
            this.hasSelection = true
            this.wasSelecting = true
        } else if (this.hasSelection) {
            this.hasSelection = false
            this.wasSelecting = false
            val selectionChangeListener: SelectionChangeListener? = this.selectionChangeListener
            if (selectionChangeListener != null) {
                selectionChangeListener.onSelectionCleared()
            }
        }

        // Range changes are reported on every call, including caret moves with equal bounds.
        val selectionChangeListener: SelectionChangeListener? = this.selectionChangeListener
        if (selectionChangeListener != null) {
            selectionChangeListener.onSelectionRangeChanged(selStart, selEnd)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            // The detector sees every event before the EditText, so a long press is flagged before
            // release is handled.
            this.gestureDetector.onTouchEvent(event)
        }

        val actionMasked: Int? = event?.getActionMasked()
        // Action 0 is ACTION_DOWN; each new touch resets the long-press flags.
        if (actionMasked != null && actionMasked == 0) {
            this.longPressing = false
            this.longPressHandled = false
        }

        val handled = super.onTouchEvent(event)
        val releaseAction: Int? = event?.getActionMasked()
        // Only ACTION_UP (1) and ACTION_CANCEL (3) finish a selecting touch
        if ((releaseAction == null || releaseAction != 1) && (releaseAction == null || releaseAction != 3)) {
            return handled
        } else {
            // A long press consumes the pending report instead of notifying, so a long press
            // followed by release reports nothing.
            if (this.wasSelecting && this.hasSelection) {
                this.wasSelecting = false
                if (this.longPressHandled) {
                    this.longPressHandled = false
                } else {
                    this.notifySelectedText()
                }
            }

            this.longPressing = false
            return handled
        }
    }

    /**
     * Assigns the long press listener.
     *
     * @param listener Target callback.
     */
    fun setOnLongPressListener(listener: LongPressListener) {
        this.longPressListener = listener
    }

    /**
     * Assigns the selection listener.
     *
     * @param listener Target callback.
     */
    fun setOnSelectionChangeListener(listener: SelectionChangeListener) {
        this.selectionChangeListener = listener
    }

    /**
     * Listener for long presses.
     */
    interface LongPressListener {
        /**
         * Called with the touch position in view coordinates.
         */
        fun onLongPress(x: Float, y: Float)
    }
}
