package com.zentenix.notchscreenviex

import android.content.Context
import android.os.Looper
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.zentenix.notchscreenview.utils.RemoteUtils
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Serves a remote config JSON through the stand-in's file and runs the app's own fetch (RemoteUtils). */
object RemoteConfigFixture {
    fun deliver(context: Context, json: String) {
        val file = File.createTempFile("remoteconfig", ".json").apply { writeText(json); deleteOnExit() }
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, file.path)
        try {
            var done = false
            RemoteUtils.preloadRemoteConfig(context, onResponseSuccess = { done = true })
            // The fetch runs on the stand-in's worker; its listeners come back on the main looper.
            for (i in 0 until 500) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done) break
                Thread.sleep(10)
            }
            check(done) { "remote config fetch did not complete" }
        } finally {
            System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY)
        }
    }
}
