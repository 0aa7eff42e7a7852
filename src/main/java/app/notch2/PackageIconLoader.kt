/*
 * Returns the package manager's application icon for the package, or null when the name is null or
 * the lookup throws.
 */
package app.notch2

import android.content.Context
import android.graphics.drawable.Drawable

class PackageIconLoader(
    private val packageName: String?,
    private val context: Context
) {
    fun run(): Drawable? {
        return try {
            packageName?.let { pkg ->
                context.packageManager?.getApplicationIcon(pkg)
            }
        } catch (e: Exception) {
            null
        }
    }
}
