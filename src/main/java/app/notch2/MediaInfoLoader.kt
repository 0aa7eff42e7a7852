/*
 * Returns IslandPrefs.mediaInfoHasData for the given context, passing the result through.
 */
package app.notch2

import android.content.Context

suspend fun mediaInfoLoader(context: Context): Boolean =
    IslandPrefs.mediaInfoHasData(context)
