package com.zentenix.notchscreenviex.boot

import android.content.Intent
import android.os.Looper
import androidx.startup.InitializationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.zentenix.notchscreenviex.BootWorker
import com.zentenix.notchscreenviex.service.ChargingService
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** After a reboot the manifest's boot receiver hands over to WorkManager, whose run starts the charging service. */
@RunWith(RobolectricTestRunner::class)
class BootStartTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startProcess() {
        // The system starts the App Startup provider, which initialises WorkManager.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.zentenix.notchscreenviex.androidx-startup")
        // WorkManager outlives a test in this process: earlier tests' work is dropped.
        WorkManager.getInstance(app).apply { cancelAllWork(); pruneWork() }
    }

    private fun bootWork(): List<WorkInfo> = WorkManager.getInstance(app).getWorkInfosByTag(BootWorker::class.java.name).get()

    private fun broadcast(action: String) {
        app.sendBroadcast(Intent(action))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aBootBroadcastEnqueuesTheBootWorkWhichStartsTheChargingService() {
        broadcast(Intent.ACTION_BOOT_COMPLETED)

        var started: Intent? = null
        repeat(100) {
            if (started == null) {
                Thread.sleep(30)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
                started = shadowOf(app).nextStartedService
            }
        }
        assertEquals(ChargingService::class.java.name, started?.component?.className)
        assertEquals(1, bootWork().size)
    }
}
