// Local stand-in for ShimmerRecyclerView (com.cooltechworks.views.shimmer, sharish), which the registries here do not serve.
package com.cooltechworks.views.shimmer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that can stand in placeholder rows with a moving shine while data loads:
 * showShimmerAdapter swaps in the placeholder rows (not scrollable), hideShimmerAdapter puts back
 * the adapter and layout manager the caller set.
 */
public class ShimmerRecyclerView extends RecyclerView {

    private static final int DEMO_CHILD_COUNT = 10;

    private Adapter<?> actualAdapter;
    private LayoutManager actualLayoutManager;
    private final ShimmerAdapter shimmerAdapter = new ShimmerAdapter();
    private LayoutManager shimmerLayoutManager;

    public ShimmerRecyclerView(Context context) {
        this(context, null);
    }

    public ShimmerRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShimmerRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showShimmerAdapter() {
        if (shimmerLayoutManager == null) {
            shimmerLayoutManager = new LinearLayoutManager(getContext()) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
        }
        setLayoutManager(shimmerLayoutManager);
        setAdapter(shimmerAdapter);
    }

    public void hideShimmerAdapter() {
        setLayoutManager(actualLayoutManager);
        setAdapter(actualAdapter);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        if (layout == null) {
            actualLayoutManager = null;
        } else if (layout != shimmerLayoutManager) {
            actualLayoutManager = layout;
        }
        super.setLayoutManager(layout);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter == null) {
            actualAdapter = null;
        } else if (adapter != shimmerAdapter) {
            actualAdapter = adapter;
        }
        super.setAdapter(adapter);
    }

    private static final class ShimmerAdapter extends Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = new ShimmerRowView(parent.getContext());
            float density = parent.getResources().getDisplayMetrics().density;
            row.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, Math.round(72 * density)));
            return new ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return DEMO_CHILD_COUNT;
        }
    }

    /** A placeholder row: an icon square and two text bars in grey, crossed by a moving shine. */
    private static final class ShimmerRowView extends View {
        private static final long SHINE_PERIOD_MS = 1200;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Matrix shineMatrix = new Matrix();
        private final RectF rect = new RectF();
        private final float density;
        private LinearGradient shine;

        ShimmerRowView(Context context) {
            super(context);
            density = context.getResources().getDisplayMetrics().density;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            int grey = Color.parseColor("#E0E0E0");
            int light = Color.parseColor("#F5F5F5");
            shine = new LinearGradient(0, 0, w / 3f, 0,
                    new int[] {grey, light, grey}, null, Shader.TileMode.CLAMP);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (shine == null) return;
            int w = getWidth();
            float phase = (SystemClock.uptimeMillis() % SHINE_PERIOD_MS) / (float) SHINE_PERIOD_MS;
            shineMatrix.setTranslate(-w / 3f + phase * (w + w / 3f), 0);
            shine.setLocalMatrix(shineMatrix);
            paint.setShader(shine);
            float pad = 12 * density;
            float icon = getHeight() - 2 * pad;
            float r = 4 * density;
            rect.set(pad, pad, pad + icon, pad + icon);
            canvas.drawRoundRect(rect, r, r, paint);
            float textLeft = 2 * pad + icon;
            float barHeight = icon / 4f;
            rect.set(textLeft, pad + barHeight / 2f, w - pad, pad + 1.5f * barHeight);
            canvas.drawRoundRect(rect, r, r, paint);
            rect.set(textLeft, pad + 2.5f * barHeight, textLeft + (w - pad - textLeft) * 0.6f, pad + 3.5f * barHeight);
            canvas.drawRoundRect(rect, r, r, paint);
            postInvalidateOnAnimation();
        }
    }
}
