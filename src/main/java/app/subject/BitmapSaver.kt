package app.subject

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import java.util.ArrayDeque
import kotlin.math.abs

/**
 * Removes the plain background around the subject of a picture: the colour along the picture's
 * edges is taken as the background, and every pixel connected to an edge whose colour stays close
 * to it becomes transparent. The subject's own pixels keep their colour.
 */
object BitmapSaver {

    /** Largest per-channel difference, summed over red, green and blue, still counted as background. */
    private const val TOLERANCE = 60

    /**
     * Returns a new ARGB_8888 bitmap without the background; the source bitmap is left as it is.
     * With [trimEmptyPart] the result is cut to the bounds of the pixels that stay visible. The
     * listener, when given, also receives the result.
     */
    fun removeBackground(
        bitmap: Bitmap,
        context: Context,
        trimEmptyPart: Boolean = false,
        listener: ((Bitmap) -> Unit)? = null
    ): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

        val background = edgeColor(pixels, width, height)
        val visited = BooleanArray(pixels.size)
        val queue = ArrayDeque<Int>()
        // Every edge pixel close to the background colour starts the fill.
        for (x in 0 until width) {
            seed(x, pixels, background, visited, queue)
            seed((height - 1) * width + x, pixels, background, visited, queue)
        }
        for (y in 0 until height) {
            seed(y * width, pixels, background, visited, queue)
            seed(y * width + width - 1, pixels, background, visited, queue)
        }
        while (queue.isNotEmpty()) {
            val index = queue.poll() ?: break
            pixels[index] = Color.TRANSPARENT
            val x = index % width
            val y = index / width
            if (x > 0) seed(index - 1, pixels, background, visited, queue)
            if (x < width - 1) seed(index + 1, pixels, background, visited, queue)
            if (y > 0) seed(index - width, pixels, background, visited, queue)
            if (y < height - 1) seed(index + width, pixels, background, visited, queue)
        }

        var result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        if (trimEmptyPart) {
            result = trim(result, pixels, width, height)
        }
        listener?.invoke(result)
        return result
    }

    /** The average colour of the picture's outermost rows and columns. */
    private fun edgeColor(pixels: IntArray, width: Int, height: Int): Int {
        var r = 0L
        var g = 0L
        var b = 0L
        var count = 0L
        fun add(color: Int) {
            r += Color.red(color)
            g += Color.green(color)
            b += Color.blue(color)
            count++
        }
        for (x in 0 until width) {
            add(pixels[x])
            add(pixels[(height - 1) * width + x])
        }
        for (y in 0 until height) {
            add(pixels[y * width])
            add(pixels[y * width + width - 1])
        }
        if (count == 0L) return Color.WHITE
        return Color.rgb((r / count).toInt(), (g / count).toInt(), (b / count).toInt())
    }

    private fun seed(index: Int, pixels: IntArray, background: Int, visited: BooleanArray, queue: ArrayDeque<Int>) {
        if (visited[index]) return
        visited[index] = true
        val color = pixels[index]
        // Pixels that are already transparent count as background too.
        if (Color.alpha(color) == 0 || distance(color, background) <= TOLERANCE) {
            queue.add(index)
        }
    }

    private fun distance(a: Int, b: Int): Int =
        abs(Color.red(a) - Color.red(b)) + abs(Color.green(a) - Color.green(b)) + abs(Color.blue(a) - Color.blue(b))

    /** Cuts the bitmap to the smallest rectangle that holds every pixel that is not transparent. */
    private fun trim(bitmap: Bitmap, pixels: IntArray, width: Int, height: Int): Bitmap {
        var left = width
        var top = height
        var right = -1
        var bottom = -1
        for (y in 0 until height) {
            for (x in 0 until width) {
                if (Color.alpha(pixels[y * width + x]) != 0) {
                    if (x < left) left = x
                    if (x > right) right = x
                    if (y < top) top = y
                    if (y > bottom) bottom = y
                }
            }
        }
        // A picture that became fully transparent is returned uncut.
        if (right < left || bottom < top) return bitmap
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1)
    }
}
