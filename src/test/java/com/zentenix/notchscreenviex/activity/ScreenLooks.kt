package com.zentenix.notchscreenviex.activity

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue

// What a user sees of a screen: each view shows with a size, a text shows its words, and no two
// views lie over each other.

private fun nameOf(view: View?): String = view?.let {
    if (it is TextView && it.text.isNotBlank()) "\"${it.text}\""
    else runCatching { it.resources.getResourceEntryName(it.id) }.getOrDefault(it.javaClass.simpleName)
} ?: "a missing view"

/** [view] shows on screen with a size; a text view shows words. */
internal fun assertShows(view: View?) {
    assertTrue("${nameOf(view)} does not show", view != null && view.isShown && view.width > 0 && view.height > 0)
    // A field shows its hint until the user writes.
    if (view is TextView) assertTrue("${nameOf(view)} has no words", view.text.isNotBlank() || !view.hint.isNullOrBlank())
}

/** Each of [views] shows, and none lies over another. */
internal fun assertShowApart(vararg views: View?) {
    views.forEach { assertShows(it) }
    val rects = views.map { v ->
        val at = IntArray(2).also { v!!.getLocationOnScreen(it) }
        Rect(at[0], at[1], at[0] + v!!.width, at[1] + v.height)
    }
    for (i in rects.indices) for (j in i + 1 until rects.size)
        assertFalse("${nameOf(views[i])} lies over ${nameOf(views[j])}", Rect.intersects(rects[i], rects[j]))
}

/** The text view under [root] that shows [text]. */
internal fun textOn(root: View, text: String): TextView {
    fun find(v: View): TextView? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }
    return find(root).also { assertNotNull("no \"$text\" on screen", it) }!!
}
