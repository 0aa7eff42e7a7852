package ads

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Queue for the splash's ad preloads. The ad SDKs must be asked for an ad on the main thread, so
 * a task is posted to the main looper and runs after the work the splash is doing now; it never
 * runs inline.
 */
object BackgroundTasks {

    private var handler: Handler? = null

    /** Called once per process, before the first execute. */
    fun init(context: Context) {
        if (handler == null) handler = Handler(context.mainLooper)
    }

    /**
     * A task given before init still runs, on a handler made for the main looper then. An
     * exception thrown by a task is swallowed, so one failed preload does not stop the others.
     */
    fun execute(task: () -> Unit) {
        val h = handler ?: Handler(Looper.getMainLooper()).also { handler = it }
        h.post {
            try {
                task()
            } catch (_: Exception) {
            }
        }
    }
}
