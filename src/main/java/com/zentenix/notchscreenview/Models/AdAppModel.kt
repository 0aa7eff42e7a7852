/*
 * A read-only entry describing an app: an Int image, a title, a subtitle, a rating kept as text
 * and a package name, each returned by its own getter.
 */
package com.zentenix.notchscreenview.Models

class AdAppModel(
    private val image: Int,
    private val title: String,
    private val subtitle: String,
    private val rating: String,
    private val packageName: String
) {
    fun getImage(): Int {
        return image
    }

    fun getTitle(): String {
        return title
    }

    fun getSubtitle(): String {
        return subtitle
    }

    fun getRating(): String {
        return rating
    }

    fun getPackageName(): String {
        return packageName
    }

}
