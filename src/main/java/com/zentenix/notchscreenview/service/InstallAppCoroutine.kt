/*
 * Shows an install notice in the notch. It loads the app's name and icon off the main thread and
 * plays the install animation. It then fills the shared NotchController2 views with an open label,
 * the app name, an installed message and the icon, and records the package on the service holder.
 * Each view reference is null-checked, so absent views are skipped.
 */
package com.zentenix.notchscreenview.service

import android.content.Context
import android.view.View
import notch.AnimationController
import app.notch2.NotchController2
import app.recorder.StringResolver
import com.bumptech.glide.Glide
import com.zentenix.notchscreenview.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun installAppCoroutine(context: Context, pkg: String?) {
    try {
        // The package lookup runs on Dispatchers.IO, and withContext returns to the caller's
        // dispatcher before the views are touched.
        val (appName, icon) = withContext(Dispatchers.IO) {
            appInfoLoader(context, pkg)
        }

        AnimationController.playInstallAnimation(context)
        NotchController2.notchTitle?.text = StringResolver.getString(context, R.string.open)
        NotchController2.notchTitle?.visibility = View.VISIBLE
        NotchController2.callProgressView?.visibility = View.GONE

        MyAccesibilityService.holder.setInstalledPackage(pkg)
        NotchController2.cricTitle?.text = appName
        NotchController2.cricTitle?.visibility = View.VISIBLE
        NotchController2.scrollView?.text =
            "$appName ${StringResolver.getString(context, R.string.installed_successfully)}"
        NotchController2.infoIcon?.let { iv ->
            Glide.with(iv.context).load(icon).into(iv)
        }
    } catch (_: Exception) {
    }
}
