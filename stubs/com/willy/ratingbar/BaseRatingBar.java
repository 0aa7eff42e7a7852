// Local stand-in for SimpleRatingBar (com.willy.ratingbar, williamyyu), which the registries here do not serve.
package com.willy.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five stars holding a rating from 0 to 5 in whole steps. It draws the filled drawable for
 * the rated stars and the empty drawable for the rest (plain star shapes while none is set), sets
 * the rating from touches and reports every change to its listener, with fromUser true for
 * touches. Tapping the star that is already the rating clears the bar to 0.
 */
public class BaseRatingBar extends View {

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser);
    }

    /**
     * The star count and step are fixed here, whereas the library's bar lets setNumStars and
     * setStepSize change them.
     */
    private static final int NUM_STARS = 5;
    private static final float STEP_SIZE = 1f;

    private float rating;
    private Drawable emptyDrawable;
    private Drawable filledDrawable;
    private OnRatingChangeListener onRatingChangeListener;

    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private final int defaultStarSize;
    private final int starPadding;
    private float downX;
    private float downY;
    private boolean moved;

    public BaseRatingBar(Context context) {
        this(context, null);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only the View superclass sees attrs here; the library's bar also reads its own XML
     * attributes for star count, step and drawables, which this stub ignores.
     */
    public BaseRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        defaultStarSize = Math.round(32 * density);
        starPadding = Math.round(4 * density);
        emptyPaint.setStyle(Paint.Style.FILL);
        emptyPaint.setColor(Color.LTGRAY);
        filledPaint.setStyle(Paint.Style.FILL);
        filledPaint.setColor(Color.rgb(0xFF, 0xC1, 0x07));
        setClickable(true);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        onRatingChangeListener = listener;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        setRating(rating, false);
    }

    protected void setRating(float rating, boolean fromUser) {
        if (rating > NUM_STARS) rating = NUM_STARS;
        if (rating < 0) rating = 0;
        if (rating == this.rating) return;
        this.rating = (float) Math.floor(rating / STEP_SIZE) * STEP_SIZE;
        if (onRatingChangeListener != null) {
            onRatingChangeListener.onRatingChange(this, this.rating, fromUser);
        }
        invalidate();
    }

    public Drawable getEmptyDrawable() {
        return emptyDrawable;
    }

    public void setEmptyDrawable(Drawable drawable) {
        emptyDrawable = drawable;
        requestLayout();
        invalidate();
    }

    public void setFilledDrawable(Drawable drawable) {
        filledDrawable = drawable;
        requestLayout();
        invalidate();
    }

    private int starSize() {
        Drawable d = filledDrawable != null ? filledDrawable : emptyDrawable;
        if (d != null && d.getIntrinsicWidth() > 0) return d.getIntrinsicWidth();
        return defaultStarSize;
    }

    private int slotWidth() {
        int content = getWidth() - getPaddingLeft() - getPaddingRight();
        return Math.max(1, content / NUM_STARS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = starSize();
        int w = NUM_STARS * (size + 2 * starPadding) + getPaddingLeft() + getPaddingRight();
        int h = size + 2 * starPadding + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int slot = slotWidth();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int size = Math.min(starSize(), Math.min(slot - 2 * starPadding, contentHeight));
        if (size <= 0) return;
        int top = getPaddingTop() + (contentHeight - size) / 2;
        for (int i = 0; i < NUM_STARS; i++) {
            int left = getPaddingLeft() + i * slot + (slot - size) / 2;
            float fill = Math.max(0f, Math.min(1f, rating - i));
            drawStar(canvas, false, left, top, size);
            if (fill > 0f) {
                canvas.save();
                canvas.clipRect(left, top, left + size * fill, top + size);
                drawStar(canvas, true, left, top, size);
                canvas.restore();
            }
        }
    }

    private void drawStar(Canvas canvas, boolean filled, int left, int top, int size) {
        Drawable d = filled ? filledDrawable : emptyDrawable;
        if (d != null) {
            d.setBounds(left, top, left + size, top + size);
            d.draw(canvas);
            return;
        }
        float cx = left + size / 2f;
        float cy = top + size / 2f;
        float outer = size / 2f;
        float inner = outer * 0.4f;
        starPath.reset();
        for (int p = 0; p < 10; p++) {
            double angle = Math.PI / 5 * p - Math.PI / 2;
            float r = p % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (p == 0) starPath.moveTo(x, y); else starPath.lineTo(x, y);
        }
        starPath.close();
        canvas.drawPath(starPath, filled ? filledPaint : emptyPaint);
    }

    /** Whole stars up to the touched one; a touch left of the first star gives 0. */
    private float ratingAt(float x) {
        float offset = x - getPaddingLeft();
        if (offset <= 0) return 0f;
        return Math.min(NUM_STARS, (float) Math.ceil(offset / slotWidth()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !isClickable()) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = event.getY();
                moved = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.hypot(x - downX, event.getY() - downY) < slotWidth() / 4f) return true;
                moved = true;
                setRating(ratingAt(x), true);
                return true;
            case MotionEvent.ACTION_UP:
                float touched = ratingAt(x);
                if (!moved && touched == rating) {
                    setRating(0f, true);
                } else {
                    setRating(touched, true);
                }
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
