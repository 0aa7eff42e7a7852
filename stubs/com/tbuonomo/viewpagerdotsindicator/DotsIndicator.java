// Local stand-in for dotsindicator (com.tbuonomo.viewpagerdotsindicator, tbuonomo), which the registries here do not serve in usable form (the 5.1.0 POM does not resolve).
package com.tbuonomo.viewpagerdotsindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * One dot per page of the attached ViewPager2. The dot of the current page is drawn wider, and the
 * width follows the pager while it scrolls. Tapping a dot moves the pager to that page.
 */
public class DotsIndicator extends View {

    /**
     * Fixed in this stub. The library takes it from the dotsWidthFactor layout attribute and uses
     * 2.5 only as its default.
     */
    private static final float WIDTH_FACTOR = 2.5f;

    private ViewPager2 viewPager;
    private int pageCount;
    private int position;
    private float positionOffset;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float dotSize;
    private final float dotSpacing;

    private final ViewPager2.OnPageChangeCallback pageCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int pos, float offset, int offsetPixels) {
            position = pos;
            positionOffset = offset;
            invalidate();
        }
    };

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            refreshPages();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            refreshPages();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            refreshPages();
        }
    };

    private RecyclerView.Adapter<?> observedAdapter;

    private int dotsColor = Color.CYAN;
    private int selectedDotColor = Color.CYAN;

    public DotsIndicator(Context context) {
        this(context, null);
    }

    public DotsIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads no XML attributes: dots stay 16dp with 4dp spacing and the colours keep their field
     * defaults. The library reads dotsSize, dotsSpacing, dotsColor, selectedDotColor and its other
     * dots attributes from the layout.
     */
    public DotsIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        dotSize = 16 * density;
        dotSpacing = 4 * density;
    }

    /** Follows the pager's pages; the pager's adapter must be set before. */
    public void attachTo(ViewPager2 viewPager2) {
        if (viewPager != null) viewPager.unregisterOnPageChangeCallback(pageCallback);
        if (observedAdapter != null) observedAdapter.unregisterAdapterDataObserver(dataObserver);
        viewPager = viewPager2;
        observedAdapter = viewPager2.getAdapter();
        if (observedAdapter != null) observedAdapter.registerAdapterDataObserver(dataObserver);
        viewPager2.registerOnPageChangeCallback(pageCallback);
        position = viewPager2.getCurrentItem();
        positionOffset = 0f;
        refreshPages();
    }

    /** Colour of the dots (real library: BaseDotsIndicator.dotsColor). */
    public int getDotsColor() {
        return dotsColor;
    }

    public void setDotsColor(int color) {
        dotsColor = color;
        invalidate();
    }

    /** Colour of the current page's dot (real library: DotsIndicator.selectedDotColor). */
    public int getSelectedDotColor() {
        return selectedDotColor;
    }

    public void setSelectedDotColor(int color) {
        selectedDotColor = color;
        invalidate();
    }

    /** Rebuilds the dots from the attached pager (real library: BaseDotsIndicator.refreshDots()). */
    public void refreshDots() {
        if (viewPager != null) {
            position = viewPager.getCurrentItem();
            positionOffset = 0f;
        }
        refreshPages();
    }

    private void refreshPages() {
        pageCount = observedAdapter != null ? observedAdapter.getItemCount() : 0;
        if (position >= pageCount) position = Math.max(0, pageCount - 1);
        requestLayout();
        invalidate();
    }

    private float dotWidth(int index) {
        float extra = dotSize * (WIDTH_FACTOR - 1f);
        if (index == position) return dotSize + extra * (1f - positionOffset);
        if (index == position + 1) return dotSize + extra * positionOffset;
        return dotSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float w = pageCount > 0 ? pageCount * (dotSize + 2 * dotSpacing) + dotSize * (WIDTH_FACTOR - 1f) : 0f;
        int width = (int) Math.ceil(w) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(dotSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - dotSize) / 2f;
        float x = getPaddingLeft();
        float radius = dotSize / 2f;
        for (int i = 0; i < pageCount; i++) {
            x += dotSpacing;
            float w = dotWidth(i);
            rect.set(x, top, x + w, top + dotSize);
            dotPaint.setColor(i == position ? selectedDotColor : dotsColor);
            canvas.drawRoundRect(rect, radius, radius, dotPaint);
            x += w + dotSpacing;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewPager == null || pageCount == 0) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) return true;
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float x = getPaddingLeft();
            for (int i = 0; i < pageCount; i++) {
                float end = x + dotWidth(i) + 2 * dotSpacing;
                if (event.getX() >= x && event.getX() < end) {
                    viewPager.setCurrentItem(i, true);
                    break;
                }
                x = end;
            }
            performClick();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
