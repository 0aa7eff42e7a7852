/*
 * Text view that draws its text turned a quarter turn, choosing the direction from bottom gravity
 * at construction. It measures with width and height swapped to fit the turned text.
 */
package com.zentenix.notchscreenview.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class VerticleDyaTextView extends AppCompatTextView {
    // true: text reads top to bottom (rotated +90), false: bottom to top (rotated -90)
    public final boolean rotated;

    public VerticleDyaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int gravity = getGravity();
        // Bottom vertical gravity is changed to top, keeping the horizontal bits; for example, 83
        // (bottom|left) becomes 51 (top|left).
        if (Gravity.isVertical(gravity) && (gravity & 112) == 80) {
            setGravity((gravity & 7) | 48);
            this.rotated = false;
            return;
        }
        this.rotated = true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        TextPaint textPaint = getPaint();
        if (textPaint == null) {
            return;
        }
        // super.onDraw is not called, so the paint's color and drawable state are set here before
        // the layout draws.
        textPaint.setColor(getCurrentTextColor());
        int[] drawableState = getDrawableState();
        if (drawableState != null) {
            textPaint.drawableState = drawableState;
        }
        canvas.save();
        if (this.rotated) {
            // Shifting right by the width before turning +90 puts the text's top along the right
            // edge.
            canvas.translate((float) getWidth(), 0.0f);
            canvas.rotate(90.0f);
        } else {
            canvas.translate(0.0f, (float) getHeight());
            canvas.rotate(-90.0f);
        }
        canvas.translate((float) getCompoundPaddingStart(), (float) getExtendedPaddingTop());
        getLayout().draw(canvas);
        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with swapped specs, then swap the result, since the text is drawn rotated
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // For example, specs of width 100 and height 300 are measured as 300 by 100, and a 300x40
        // result becomes 40x300.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }
}
