/*
 * Inflates layoutId using parent for layout parameters but doesn't attach it, so the caller must
 * add the view.
 */
package app.notch2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

suspend fun inflateLayoutTask(
    context: Context,
    layoutId: Int,
    parent: RelativeLayout
): View = LayoutInflater.from(context).inflate(layoutId, parent, false)
