// Local stand-in for StepView (com.shuhart.stepview, shuhart), which the registries here do not serve.
package com.shuhart.stepview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of numbered step circles joined by lines. Steps before the current one are filled and
 * ticked, the current one is filled and numbered, later ones are outlined and numbered.
 */
public class StepView extends View {

    private static final int SELECTED_COLOR = Color.parseColor("#3478F6");
    private static final int UNSELECTED_COLOR = Color.LTGRAY;

    private int stepCount;
    private int currentStep;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    public StepView(Context context) {
        this(context, null);
    }

    public StepView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 14 * density;
        linePaint.setStrokeWidth(2 * density);
        circlePaint.setStrokeWidth(2 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    public void setStepsNumber(int number) {
        stepCount = Math.max(0, number);
        currentStep = Math.min(currentStep, Math.max(0, stepCount - 1));
        requestLayout();
        invalidate();
    }

    public int getCurrentStep() {
        return currentStep;
    }

    /** Moves to a step (0-based); steps outside the range are ignored. There is no animation. */
    public void go(int step, boolean animate) {
        if (step < 0 || step >= stepCount) return;
        currentStep = step;
        invalidate();
    }

    // Added to the stand-in: done() of the real StepView (the current step is shown completed too).
    private boolean done;

    public void done(boolean isDone) {
        done = isDone;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) Math.ceil(2 * radius + circlePaint.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stepCount == 0) return;
        float left = getPaddingLeft() + radius + circlePaint.getStrokeWidth();
        float right = getWidth() - getPaddingRight() - radius - circlePaint.getStrokeWidth();
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float gap = stepCount > 1 ? (right - left) / (stepCount - 1) : 0f;
        for (int i = 0; i < stepCount - 1; i++) {
            float x = left + i * gap;
            linePaint.setColor(i < currentStep ? SELECTED_COLOR : UNSELECTED_COLOR);
            canvas.drawLine(x + radius, cy, x + gap - radius, cy, linePaint);
        }
        float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
        for (int i = 0; i < stepCount; i++) {
            float cx = stepCount > 1 ? left + i * gap : getWidth() / 2f;
            boolean reached = i <= currentStep;
            circlePaint.setColor(reached ? SELECTED_COLOR : UNSELECTED_COLOR);
            circlePaint.setStyle(reached ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(cx, cy, radius, circlePaint);
            textPaint.setColor(reached ? Color.WHITE : UNSELECTED_COLOR);
            canvas.drawText(i < currentStep || (done && i == currentStep) ? "\u2713" : String.valueOf(i + 1), cx, textY, textPaint);
        }
    }
}
