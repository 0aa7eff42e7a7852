/*
 * Holds a crop rectangle, the child size to scale and the child size originally selected.
 */
package app.crop

import android.graphics.Rect
import android.util.Size

data class PreferredChildSize(val cropRectBeforeScaling: Rect, val childSizeToScale: Size, val originalSelectedChildSize: Size)
