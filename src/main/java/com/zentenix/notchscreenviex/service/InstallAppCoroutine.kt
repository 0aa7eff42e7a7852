/*
 * Shows an app-installed message in the notch for a package. The label and icon are loaded on the
 * IO dispatcher, then the shared notch views get an open title, the app name, a scrolling
 * installed message and the icon via Glide. The package name is recorded on the service as the
 * last installed one. Any exception ends the run silently, leaving views already changed as they
 * are.
 */
package com.zentenix.notchscreenviex.service

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.Glide
import com.zentenix.notchscreenviex.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.notch2.AnimationController
import app.notch2.NotchLayoutHolder
import app.recorder.StringResolver

internal class InstallAppCoroutine(
    private val context: Context,
    private val packageName: String?
) {
    suspend fun run() {
        try {
            val info = withContext(Dispatchers.IO) {
                val pm = context.packageManager
                // getApplicationInfo throws for a package that is not installed, which skips every
                // view update below.
                val appInfo = packageName?.let { pm.getApplicationInfo(it, 0) }
                // A null package name produces an empty label rather than the text "null".
                val appName = appInfo?.let { pm.getApplicationLabel(it).toString() } ?: ""
                val appIcon: Drawable? =
                    appInfo?.let { pm.getApplicationIcon(it) }
                Pair(appName, appIcon)
            }
            val appName = info.first
            val appIcon = info.second

            AnimationController.refreshAnimation(context)
            NotchLayoutHolder.notchTitle?.text = StringResolver.resolve(context, R.string.open)
            NotchLayoutHolder.notchTitle?.visibility = View.VISIBLE
            NotchLayoutHolder.callProgressView?.visibility = View.GONE

            MyAccesibilityService.lastInstalledPackage = packageName

            NotchLayoutHolder.cricTitle?.text = appName
            NotchLayoutHolder.cricTitle?.visibility = View.VISIBLE
            NotchLayoutHolder.scrollView?.text = "${appName} ${StringResolver.resolve(context, R.string.installed_successfully)}"

            NotchLayoutHolder.infoIcon?.let { img ->
                Glide.with(img.context)
                    .load(appIcon)
                    .into(img)
            }
        } catch (_: Exception) {
        }
    }
}
