package image.bitmap;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

public abstract class BitmapStats {

  /** Returns the fraction of bytes in the bitmap's pixel data that are zero. */
  public static float zeroByteRatio(@Nullable Bitmap bitmap) {
    // A null bitmap reports no zero bytes instead of throwing.
    if (bitmap == null) {
      return 0;
    }

    // Rows are sized by getRowBytes, so row padding bytes are counted too; a 0-height bitmap gives
    // size 0 and the ratio is NaN.
    final ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getHeight() * bitmap.getRowBytes());
    bitmap.copyPixelsToBuffer(byteBuffer);

    final byte[] array = byteBuffer.array();
    final int size = array.length;
    int zeroByteCount = 0;
    for (byte b : array) {
      if (b == 0) zeroByteCount++;
    }
    return zeroByteCount / (float) size;
  }
}
