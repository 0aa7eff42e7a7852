/*
 * Decides whether two bitmaps look alike by sampling a grid over their shared width and height,
 * shrinking any bitmap over 256 pixels first, and comparing the average weighted colour distance
 * with the threshold.
 */
package app.notch2

import android.graphics.Bitmap
import android.graphics.Color
import kotlin.math.min
import kotlin.math.sqrt

class BitmapSimilarity(
    private val bitmap: Bitmap?,
    private val bitmap1: Bitmap?,
    private val step: Int,
    private val threshold: Int
) {

    // Samples both bitmaps on a grid and compares the weighted colour distance,
    // giving up early once the running average is clearly above the threshold.
    suspend fun run(): Boolean {

        // A missing or recycled bitmap always counts as not similar.
        if (bitmap == null || bitmap1 == null) return false
        if (bitmap.isRecycled || bitmap1.isRecycled) return false

        val size = 256
        val w = min(bitmap.width, bitmap1.width)
        val h = min(bitmap.height, bitmap1.height)

        // A bitmap wider or taller than 256 is scaled to width 256 with the shared h/w ratio, e.g.
        // w=1000 and h=500 give 256x128.
        val bmp1 = if (bitmap.width > size || bitmap.height > size) {
            Bitmap.createScaledBitmap(bitmap, size, h * size / w, false)
        } else {
            bitmap
        }
        val bmp2 = if (bitmap1.width > size || bitmap1.height > size) {
            Bitmap.createScaledBitmap(bitmap1, size, h * size / w, false)
        } else {
            bitmap1
        }

        var totalDiff = 0L
        var checked = 0

        // step must be positive or the range throws; a step of 10 over a 100x100 area samples 100
        // points.
        for (x in 0 until w step step) {
            for (y in 0 until h step step) {
                // Grid points are mapped proportionally into each bitmap, so scaled and unscaled
                // copies are read at the same relative position.
                val p1 = bmp1.getPixel(bmp1.width * x / w, bmp1.height * y / h)
                val p2 = bmp2.getPixel(bmp2.width * x / w, bmp2.height * y / h)

                val dr = (Color.red(p1) - Color.red(p2)).toDouble()
                val dg = (Color.green(p1) - Color.green(p2)).toDouble()
                val db = (Color.blue(p1) - Color.blue(p2)).toDouble()
                val da = (Color.alpha(p1) - Color.alpha(p2)).toDouble()

                // Green weighs most and alpha least, e.g. dr=dg=db=10 with da=0 gives
                // sqrt(100)=10.
                val diff = sqrt(
                    (
                        0.3 * dr * dr +
                        0.59 * dg * dg +
                        0.11 * db * db +
                        0.1 * da * da
                    ).toInt().toDouble()
                ).toLong()

                totalDiff += diff
                checked++

                if (checked % 100 == 0 && totalDiff / checked > threshold * 2) {
                    return false
                }
            }
        }

        // Integer division; the average must be strictly below threshold.
        return (totalDiff / checked) < threshold
    }
}
