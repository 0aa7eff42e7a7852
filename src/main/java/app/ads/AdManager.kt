package app.ads

import android.content.Context
import android.content.res.Resources
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

object AdManager {

    @Volatile
    private var initialized = false
    @Volatile
    private var initializing = false

    private val pendingTasks = mutableListOf<() -> Unit>()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Khởi tạo AdMob SDK nếu chưa, có timeout.
     */
    fun initialize(context: Context) {
        // Only these two flags guard against a second start, and they are read and set without a
        // lock, so two threads calling at once can both pass.
        if (initialized || initializing) return
        initializing = true

        scope.launch {
            val deferred = CompletableDeferred<Unit>()

            // Any exception from the SDK still completes the deferred, so the wait ends at once
            // instead of holding for the full 6000 ms.
            launch(Dispatchers.IO) {
                try {
                    // Khởi tạo SDK trên background thread
                    MobileAds.initialize(context.applicationContext) {
                        onInitComplete(deferred, it)
                    }
                } catch (e: Resources.NotFoundException) {
                    if (!deferred.isCompleted) deferred.complete(Unit)
                } catch (e: Exception) {
                    if (!deferred.isCompleted) deferred.complete(Unit)
                }
            }

            // Timeout an toàn: tối đa 6 giây
            val result = withTimeoutOrNull(6000L) { deferred.await() }

            // The timeout path and onInitComplete can both finish, and whichever sets initialized
            // first runs the queue, so the other must skip it.
            if (!initialized) {
                // Tự kích hoạt sau khi hết thời gian chờ hoặc khi khởi tạo SDK lỗi
                initialized = true
                withContext(Dispatchers.Main) { runPendingTasks() }
            }
        }
    }

    private fun onInitComplete(deferred: CompletableDeferred<Unit>, status: InitializationStatus) {
        if (!initialized) {
            initialized = true
            CoroutineScope(Dispatchers.Main).launch { runPendingTasks() }
        }
        if (!deferred.isCompleted) deferred.complete(Unit)
    }

    /** Nếu đã init -> chạy ngay; nếu chưa -> xếp hàng và chạy sau khi init xong. */
    fun runWhenReady(task: () -> Unit) {
        if (initialized) {
            CoroutineScope(Dispatchers.Main).launch {
                task.invoke()
            }
        } else {
            // The queued wrapper still posts the task to Main, so every task runs on the main
            // thread whether it was queued or not.
            pendingTasks.add {
                CoroutineScope(Dispatchers.Main).launch {
                    task.invoke()
                }
            }
        }
    }

    private fun runPendingTasks() {
        // The list is touched from callers and from Main without synchronization; a task added
        // during this loop can be lost by clear.
        pendingTasks.forEach { it.invoke() }
        pendingTasks.clear()
    }
}
