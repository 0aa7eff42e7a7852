// Local stand-in for uCrop (com.yalantis.ucrop, Yalantis), whose served versions have no UCropFragment.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows the image under a fixed crop frame of the requested ratio, centred in the view. One finger
 * moves the image, two fingers zoom it; the image always covers the frame once a gesture ends. The
 * scale is view pixels per image pixel: the smallest covers the frame, the largest is ten times it.
 */
public class GestureCropImageView extends ImageView {

    private static final float MAX_SCALE_MULTIPLIER = 10f;

    private final Matrix matrix = new Matrix();
    private final RectF cropRect = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private float ratio = 1f;
    private boolean showFrame = true;
    private boolean showGrid = true;
    private int gridRows = 3;
    private int gridColumns = 3;
    private float lastX;
    private float lastY;

    public GestureCropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        framePaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStyle(Paint.Style.STROKE);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(getMinScale(), Math.min(getMaxScale(), getCurrentScale() * detector.getScaleFactor()));
                postScale(scale / getCurrentScale(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /** The crop frame: its ratio (x / y), and whether and how its border and grid are drawn. */
    public void setCropFrame(float ratio, boolean showFrame, int frameColor, int frameWidth,
                      boolean showGrid, int rows, int columns, int gridColor, int gridWidth) {
        this.ratio = ratio;
        this.showFrame = showFrame;
        this.showGrid = showGrid;
        gridRows = rows;
        gridColumns = columns;
        framePaint.setColor(frameColor);
        framePaint.setStrokeWidth(frameWidth);
        gridPaint.setColor(gridColor);
        gridPaint.setStrokeWidth(gridWidth);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        placeImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeImage();
    }

    /** Lays the frame out in the view and shows the whole frame filled, the image centred in it. */
    private void placeImage() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        Bitmap bitmap = getBitmap();
        if (width <= 0 || height <= 0 || bitmap == null) return;
        float frameWidth = Math.min(width, height * ratio);
        float frameHeight = frameWidth / ratio;
        float left = getPaddingLeft() + (width - frameWidth) / 2;
        float top = getPaddingTop() + (height - frameHeight) / 2;
        cropRect.set(left, top, left + frameWidth, top + frameHeight);
        float scale = getMinScale();
        matrix.setScale(scale, scale);
        matrix.postTranslate(cropRect.centerX() - bitmap.getWidth() * scale / 2, cropRect.centerY() - bitmap.getHeight() * scale / 2);
        setImageMatrix(matrix);
    }

    private Bitmap getBitmap() {
        return getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) getDrawable()).getBitmap() : null;
    }

    public float getCurrentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** The scale at which the image just covers the crop frame. */
    public float getMinScale() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null || cropRect.isEmpty()) return 1f;
        return Math.max(cropRect.width() / bitmap.getWidth(), cropRect.height() / bitmap.getHeight());
    }

    public float getMaxScale() {
        return getMinScale() * MAX_SCALE_MULTIPLIER;
    }

    /** Zooms about the frame's centre to [scale], if that is not above the largest scale. */
    public void zoomInImage(float scale) {
        if (scale <= getMaxScale()) zoomTo(scale);
    }

    /** Zooms about the frame's centre to [scale], if that is not below the smallest scale. */
    public void zoomOutImage(float scale) {
        if (scale >= getMinScale()) zoomTo(scale);
    }

    private void zoomTo(float scale) {
        postScale(scale / getCurrentScale(), cropRect.centerX(), cropRect.centerY());
        setImageToWrapCropBounds(false);
    }

    private void postScale(float factor, float x, float y) {
        matrix.postScale(factor, factor, x, y);
        setImageMatrix(matrix);
    }

    /**
     * Scales the image up to the smallest scale if it is below it, and moves it so that it covers
     * the crop frame. The stand-in moves it at once, animated or not.
     */
    public void setImageToWrapCropBounds(boolean animate) {
        Bitmap bitmap = getBitmap();
        if (bitmap == null || cropRect.isEmpty()) return;
        if (getCurrentScale() < getMinScale()) postScale(getMinScale() / getCurrentScale(), cropRect.centerX(), cropRect.centerY());
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(image);
        float dx = Math.max(0, image.left - cropRect.left) + Math.min(0, image.right - cropRect.right);
        float dy = Math.max(0, image.top - cropRect.top) + Math.min(0, image.bottom - cropRect.bottom);
        matrix.postTranslate(-dx, -dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setImageToWrapCropBounds(true);
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /**
     * The part of the image inside the crop frame, scaled down (keeping its ratio) to fit within
     * maxWidth by maxHeight when both are positive; null when no image is shown.
     */
    public Bitmap crop(int maxWidth, int maxHeight) {
        Bitmap bitmap = getBitmap();
        if (bitmap == null || cropRect.isEmpty()) return null;
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        RectF area = new RectF(cropRect);
        inverse.mapRect(area);
        int left = Math.min(bitmap.getWidth() - 1, Math.max(0, Math.round(area.left)));
        int top = Math.min(bitmap.getHeight() - 1, Math.max(0, Math.round(area.top)));
        int width = Math.max(1, Math.min(bitmap.getWidth(), Math.round(area.right)) - left);
        int height = Math.max(1, Math.min(bitmap.getHeight(), Math.round(area.bottom)) - top);
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, width, height);
        float shrink = maxWidth > 0 && maxHeight > 0 ? Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height)) : 1f;
        if (shrink < 1f) {
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * shrink)), Math.max(1, Math.round(height * shrink)), true);
        }
        return cropped;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropRect.isEmpty()) return;
        if (showGrid) {
            for (int i = 1; i < gridColumns; i++) {
                float x = cropRect.left + cropRect.width() * i / gridColumns;
                canvas.drawLine(x, cropRect.top, x, cropRect.bottom, gridPaint);
            }
            for (int i = 1; i < gridRows; i++) {
                float y = cropRect.top + cropRect.height() * i / gridRows;
                canvas.drawLine(cropRect.left, y, cropRect.right, y, gridPaint);
            }
        }
        if (showFrame) canvas.drawRect(cropRect, framePaint);
    }
}
