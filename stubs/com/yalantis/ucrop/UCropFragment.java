// Local stand-in for uCrop (com.yalantis.ucrop, Yalantis), whose served versions have no UCropFragment.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.yalantis.ucrop.view.GestureCropImageView;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen of a UCrop request (its arguments): shows the source image in a
 * GestureCropImageView and, when the host asks, writes the framed part to the destination Uri. The
 * host activity, a UCropFragmentCallback, hears of the work and its outcome. A source that cannot
 * be read is reported as UCrop.RESULT_ERROR at once.
 */
public class UCropFragment extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UCropFragmentCallback callback;
    private GestureCropImageView mGestureCropImageView;

    /** The outcome of a crop: RESULT_OK with the output Uri in the Intent, or UCrop.RESULT_ERROR. */
    public static class UCropResult {
        public int mResultCode;
        public Intent mResultData;

        public UCropResult(int resultCode, Intent data) {
            mResultCode = resultCode;
            mResultData = data;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof UCropFragmentCallback) callback = (UCropFragmentCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        FrameLayout root = new FrameLayout(requireContext());
        root.setBackgroundColor(args.getInt(UCrop.Options.ROOT_BACKGROUND, Color.BLACK));
        float x = args.getFloat(UCrop.EXTRA_ASPECT_RATIO_X);
        float y = args.getFloat(UCrop.EXTRA_ASPECT_RATIO_Y);
        mGestureCropImageView = new GestureCropImageView(requireContext());
        // With no ratio given the frame is square.
        mGestureCropImageView.setCropFrame(x > 0 && y > 0 ? x / y : 1f,
                args.getBoolean(UCrop.Options.SHOW_CROP_FRAME, true), args.getInt(UCrop.Options.FRAME_COLOR, Color.WHITE),
                args.getInt(UCrop.Options.FRAME_STROKE, 4), args.getBoolean(UCrop.Options.SHOW_CROP_GRID, true),
                args.getInt(UCrop.Options.GRID_ROWS, 3), args.getInt(UCrop.Options.GRID_COLUMNS, 3),
                args.getInt(UCrop.Options.GRID_COLOR, Color.WHITE), args.getInt(UCrop.Options.GRID_STROKE, 2));
        root.addView(mGestureCropImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Bitmap source = null;
        try (InputStream in = requireContext().getContentResolver().openInputStream(args.getParcelable(UCrop.EXTRA_INPUT_URI))) {
            source = BitmapFactory.decodeStream(in);
        } catch (Exception ignored) {
        }
        if (source != null) {
            mGestureCropImageView.setImageBitmap(source);
        } else {
            mainHandler.post(() -> deliver(new UCropResult(UCrop.RESULT_ERROR, new Intent())));
        }
        return root;
    }

    /**
     * Crops what the frame shows (scaled down to the request's largest size) and writes it to the
     * destination Uri, compressed as the options say, off the main thread; then reports the result.
     */
    public void cropAndSaveImage() {
        if (callback != null) callback.loadingProgress(true);
        Bundle args = requireArguments();
        Uri output = args.getParcelable(UCrop.EXTRA_OUTPUT_URI);
        Bitmap cropped = mGestureCropImageView.crop(args.getInt(UCrop.EXTRA_MAX_SIZE_X), args.getInt(UCrop.EXTRA_MAX_SIZE_Y));
        Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(
                args.getString(UCrop.Options.COMPRESSION_FORMAT, Bitmap.CompressFormat.JPEG.name()));
        int quality = args.getInt(UCrop.Options.COMPRESSION_QUALITY, 90);
        Context context = requireContext().getApplicationContext();
        new Thread(() -> {
            UCropResult result = new UCropResult(UCrop.RESULT_ERROR, new Intent());
            if (cropped != null) {
                try (OutputStream out = context.getContentResolver().openOutputStream(output)) {
                    if (cropped.compress(format, quality, out)) {
                        result = new UCropResult(Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
                    }
                } catch (Exception ignored) {
                }
            }
            UCropResult done = result;
            mainHandler.post(() -> deliver(done));
        }).start();
    }

    private void deliver(UCropResult result) {
        if (callback == null) return;
        callback.loadingProgress(false);
        callback.onCropFinish(result);
    }
}
