// Local stand-in for SimpleRatingBar (com.willy.ratingbar, williamyyu), which the registries here do not serve.
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;

/** The rating bar the dialogs place in their layouts; it behaves as BaseRatingBar (no star animation). */
public class ScaleRatingBar extends BaseRatingBar {

    public ScaleRatingBar(Context context) {
        this(context, null);
    }

    public ScaleRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
