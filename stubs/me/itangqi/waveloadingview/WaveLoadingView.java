// Local stand-in for WaveLoadingView (me.itangqi.waveloadingview, tangqi92), which the registries here do not serve.
package me.itangqi.waveloadingview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A shape (circle, square, triangle or the whole rectangle) filled with the background colour and,
 * from the bottom up to the progress (0-100), with a moving sine wave in the wave colour. The wave
 * height is the amplitude ratio (value / 1000) of the view height; one wave length passes in the
 * animation duration.
 */
public class WaveLoadingView extends View {

    public enum ShapeType { TRIANGLE, CIRCLE, SQUARE, RECTANGLE }

    private ShapeType shapeType = ShapeType.CIRCLE;
    private int waveColor = Color.parseColor("#212121");
    private int waveBgColor = Color.TRANSPARENT;
    private int progressValue = 50;
    private float amplitudeRatio = 0.05f;
    private long animDuration = 2000;
    private float shift;

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path shapePath = new Path();
    private final Path wavePath = new Path();
    private ValueAnimator animator;

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        wavePaint.setStyle(Paint.Style.FILL);
        bgPaint.setStyle(Paint.Style.FILL);
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    public void setWaveColor(int color) {
        waveColor = color;
        invalidate();
    }

    public void setWaveBgColor(int color) {
        waveBgColor = color;
        invalidate();
    }

    /** Progress from 0 (empty) to 100 (full). */
    public void setProgressValue(int progress) {
        // Clamps the value to 0-100 and redraws at the new level at once, whereas the library
        // animates the water level to it.
        progressValue = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setAmplitudeRatio(int amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio / 1000f;
        invalidate();
    }

    public void setAnimDuration(long duration) {
        animDuration = duration;
        if (animator != null) {
            stopAnimation();
            startAnimation();
        }
    }

    private void startAnimation() {
        if (animDuration <= 0) return;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(animDuration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            shift = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        if (w <= 0 || h <= 0) return;
        float side = Math.min(w, h);
        float left = (w - side) / 2f;
        float top = (h - side) / 2f;
        shapePath.reset();
        switch (shapeType) {
            case CIRCLE:
                shapePath.addCircle(w / 2f, h / 2f, side / 2f, Path.Direction.CW);
                break;
            case SQUARE:
                shapePath.addRect(left, top, left + side, top + side, Path.Direction.CW);
                break;
            case TRIANGLE:
                shapePath.moveTo(w / 2f, top);
                shapePath.lineTo(left + side, top + side);
                shapePath.lineTo(left, top + side);
                shapePath.close();
                break;
            default:
                shapePath.addRect(0, 0, w, h, Path.Direction.CW);
                top = 0;
                side = h;
                break;
        }
        canvas.save();
        canvas.clipPath(shapePath);
        bgPaint.setColor(waveBgColor);
        canvas.drawPath(shapePath, bgPaint);

        float level = top + side * (1f - progressValue / 100f);
        float amplitude = amplitudeRatio * h;
        float waveLength = w;
        wavePath.reset();
        wavePath.moveTo(0, h);
        float offset = shift * waveLength;
        for (float x = 0; x <= w; x += 4) {
            double phase = 2 * Math.PI * (x + offset) / waveLength;
            wavePath.lineTo(x, level + (float) (amplitude * Math.sin(phase)));
        }
        wavePath.lineTo(w, level + (float) (amplitude * Math.sin(2 * Math.PI * (w + offset) / waveLength)));
        wavePath.lineTo(w, h);
        wavePath.close();
        wavePaint.setColor(waveColor);
        canvas.drawPath(wavePath, wavePaint);
        canvas.restore();
    }
}
