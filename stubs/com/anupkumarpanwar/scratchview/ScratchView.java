// Local stand-in for ScratchView (com.anupkumarpanwar.scratchview, anupkumarpanwar), which the registries here do not serve.
package com.anupkumarpanwar.scratchview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A silver cover over what lies beneath the view. Touches scratch it away along the finger's
 * path; after each stroke the scratched share of the cover (0 to 1) goes to
 * onRevealPercentChangedListener, so the caller decides at which share to call reveal(). reveal()
 * clears the whole cover and calls onRevealed once.
 */
public class ScratchView extends View {

    public interface IRevealListener {
        void onRevealed(ScratchView scratchView);

        void onRevealPercentChangedListener(ScratchView scratchView, float percent);
    }

    private static final int COVER_COLOR = Color.rgb(0xC0, 0xC0, 0xC0);
    private static final int SAMPLE_STEP = 8;

    private IRevealListener revealListener;
    private Bitmap cover;
    private Canvas coverCanvas;
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.DITHER_FLAG);
    private final Path strokePath = new Path();
    private float lastX;
    private float lastY;
    private float revealPercent;
    private boolean revealed;

    public ScratchView(Context context) {
        this(context, null);
    }

    public ScratchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Apart from the context, attrs and defStyleAttr, which go to View, this stub reads no
     * attributes of its own, so the cover is always a flat silver fill. The published ScratchView
     * reads overlay attributes such as overlay_image and tile_mode so that it can draw an image as
     * the cover.
     */
    public ScratchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeWidth(30 * context.getResources().getDisplayMetrics().density);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setRevealListener(IRevealListener listener) {
        revealListener = listener;
    }

    /** Clears the whole cover and tells the listener, once. */
    public void reveal() {
        if (revealed) return;
        revealed = true;
        revealPercent = 1f;
        if (coverCanvas != null) coverCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();
        if (revealListener != null) revealListener.onRevealed(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) return;
        cover = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        coverCanvas = new Canvas(cover);
        if (!revealed) coverCanvas.drawColor(COVER_COLOR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cover != null) canvas.drawBitmap(cover, 0, 0, bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (revealed || coverCanvas == null) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                strokePath.reset();
                strokePath.moveTo(x, y);
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                strokePath.quadTo(lastX, lastY, (x + lastX) / 2f, (y + lastY) / 2f);
                lastX = x;
                lastY = y;
                coverCanvas.drawPath(strokePath, erasePaint);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                strokePath.lineTo(x, y);
                coverCanvas.drawPath(strokePath, erasePaint);
                strokePath.reset();
                invalidate();
                updateRevealPercent();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Share of cleared cover pixels, sampled on a grid, reported when it changed. */
    private void updateRevealPercent() {
        int total = 0;
        int cleared = 0;
        for (int y = 0; y < cover.getHeight(); y += SAMPLE_STEP) {
            for (int x = 0; x < cover.getWidth(); x += SAMPLE_STEP) {
                total++;
                if (Color.alpha(cover.getPixel(x, y)) == 0) cleared++;
            }
        }
        if (total == 0) return;
        float percent = cleared / (float) total;
        if (percent != revealPercent) {
            revealPercent = percent;
            if (revealListener != null) revealListener.onRevealPercentChangedListener(this, percent);
        }
    }
}
