package com.zentenix.notchscreenviex.activity

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// The screen tests' shared steps: a screen's work runs partly off the main thread, so each wait
// gives it real time as well as looper time.

internal fun pump(rounds: Int = 1) = repeat(rounds) {
    Thread.sleep(20)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
}

internal fun until(condition: () -> Boolean) {
    repeat(150) { if (condition()) return; pump() }
    assertTrue("timed out", condition())
}

/** Taps [entry] on the main screen and starts the screen it opens, which must be [screen]. */
internal fun <T : Activity> openFromMain(entry: Int, screen: Class<T>): T {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.findViewById<View>(entry).performClick()
    val intent = shadowOf(main).nextStartedActivity
    assertEquals(screen.name, intent.component?.className)
    return Robolectric.buildActivity(screen, intent).setup().get()
}

/** Installs an app with a launcher entry, as the app pickers and per-app lists offer. */
internal fun installApp(pkg: String, label: String) {
    val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    pm.installPackage(PackageInfo().apply {
        packageName = pkg
        applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
    })
    val launcher = ComponentName(pkg, "$pkg.Main")
    pm.addActivityIfNotPresent(launcher)
    pm.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
}
