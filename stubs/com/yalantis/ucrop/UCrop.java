// Local stand-in for uCrop (com.yalantis.ucrop, Yalantis), whose served versions have no UCropFragment.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.yalantis.ucrop.model.AspectRatio;

/**
 * Builds a crop request (source and destination Uri, aspect ratio, largest result size, options)
 * as a Bundle, which a UCropFragment then crops by.
 */
public class UCrop {

    /** The result code of a crop that failed (the source could not be read or the output written). */
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;

    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
    static final String EXTRA_MAX_SIZE_X = "com.yalantis.ucrop.MaxSizeX";
    static final String EXTRA_MAX_SIZE_Y = "com.yalantis.ucrop.MaxSizeY";

    private final Bundle cropBundle = new Bundle();

    private UCrop(Uri source, Uri destination) {
        cropBundle.putParcelable(EXTRA_INPUT_URI, source);
        cropBundle.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        cropBundle.putFloat(EXTRA_ASPECT_RATIO_X, x);
        cropBundle.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    /** The cropped image is scaled down, keeping its ratio, to fit within this size. */
    public UCrop withMaxResultSize(int width, int height) {
        cropBundle.putInt(EXTRA_MAX_SIZE_X, width);
        cropBundle.putInt(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        cropBundle.putAll(options.optionBundle);
        return this;
    }

    /** An Intent whose extras hold the whole request. */
    public Intent getIntent(Context context) {
        return new Intent().putExtras(cropBundle);
    }

    /** A crop screen for the request that [bundle] (the extras of getIntent) holds. */
    public UCropFragment getFragment(Bundle bundle) {
        UCropFragment fragment = new UCropFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /** The Uri the cropped image was written to, from a successful crop's result Intent. */
    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    /** How the crop screen looks and how the result is compressed. */
    public static class Options {

        static final String COMPRESSION_FORMAT = "com.yalantis.ucrop.CompressionFormatName";
        static final String COMPRESSION_QUALITY = "com.yalantis.ucrop.CompressionQuality";
        static final String SHOW_CROP_GRID = "com.yalantis.ucrop.ShowCropGrid";
        static final String SHOW_CROP_FRAME = "com.yalantis.ucrop.ShowCropFrame";
        static final String GRID_COLUMNS = "com.yalantis.ucrop.CropGridColumnCount";
        static final String GRID_ROWS = "com.yalantis.ucrop.CropGridRowCount";
        static final String GRID_COLOR = "com.yalantis.ucrop.CropGridColor";
        static final String GRID_STROKE = "com.yalantis.ucrop.CropGridStrokeWidth";
        static final String FRAME_COLOR = "com.yalantis.ucrop.CropFrameColor";
        static final String FRAME_STROKE = "com.yalantis.ucrop.CropFrameStrokeWidth";
        static final String ROOT_BACKGROUND = "com.yalantis.ucrop.RootViewBackgroundColor";

        final Bundle optionBundle = new Bundle();

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            optionBundle.putString(COMPRESSION_FORMAT, format.name());
        }

        public void setCompressionQuality(int quality) {
            optionBundle.putInt(COMPRESSION_QUALITY, quality);
        }

        /** The stand-in shows no bottom controls (rotate, scale, ratio tabs), so there is nothing to hide. */
        public void setHideBottomControls(boolean hide) {
        }

        /** The stand-in's crop frame always keeps the aspect ratio; free-style resizing is not stood in for. */
        public void setFreeStyleCropEnabled(boolean enable) {
        }

        public void setShowCropGrid(boolean show) {
            optionBundle.putBoolean(SHOW_CROP_GRID, show);
        }

        public void setShowCropFrame(boolean show) {
            optionBundle.putBoolean(SHOW_CROP_FRAME, show);
        }

        public void setCropGridColumnCount(int count) {
            optionBundle.putInt(GRID_COLUMNS, count);
        }

        public void setCropGridRowCount(int count) {
            optionBundle.putInt(GRID_ROWS, count);
        }

        public void setCropGridColor(int color) {
            optionBundle.putInt(GRID_COLOR, color);
        }

        public void setCropGridStrokeWidth(int width) {
            optionBundle.putInt(GRID_STROKE, width);
        }

        public void setCropFrameColor(int color) {
            optionBundle.putInt(FRAME_COLOR, color);
        }

        public void setCropFrameStrokeWidth(int width) {
            optionBundle.putInt(FRAME_STROKE, width);
        }

        public void setRootViewBackgroundColor(int color) {
            optionBundle.putInt(ROOT_BACKGROUND, color);
        }

        /** The crop starts at (and, with no free-style crop, keeps) the ratio at index [selected]. */
        public void setAspectRatioOptions(int selected, AspectRatio... ratios) {
            optionBundle.putFloat(EXTRA_ASPECT_RATIO_X, ratios[selected].getAspectRatioX());
            optionBundle.putFloat(EXTRA_ASPECT_RATIO_Y, ratios[selected].getAspectRatioY());
        }
    }
}
