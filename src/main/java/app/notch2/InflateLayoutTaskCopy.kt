/*
 * Inflates the layout against parent without attaching it. The caller adds the returned view to
 * the hierarchy.
 */
package app.notch2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

suspend fun inflateLayoutTaskCopy(
    context: Context,
    layoutId: Int,
    parent: RelativeLayout
): View = LayoutInflater.from(context).inflate(layoutId, parent, false)
