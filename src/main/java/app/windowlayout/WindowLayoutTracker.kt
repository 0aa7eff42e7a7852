/*
 * Each WindowLayoutInfo that arrives through accept is mapped to an ItemListState with
 * WindowLayoutMapper, stored as lastState and passed to every listener. One reentrant lock orders
 * publishing, adding and removing, so a listener added during a publish waits and then receives
 * the new state.
 */
package app.windowlayout

import android.content.Context
import androidx.window.extensions.layout.WindowLayoutInfo
import androidx.window.reflection.Consumer2
import callbacks.WindowLayoutListener
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import layoutinfo.ItemListState

/**
 * Receives raw window layout updates, maps them and forwards the result to every registered listener.
 */
class WindowLayoutTracker(private val context: Context) : Consumer2<WindowLayoutInfo>, WindowLayoutListener<WindowLayoutInfo> {
    /**
     * Listener callbacks run while this lock is held, so a slow listener holds up other publishes
     * and registrations.
     */
    private val lock = ReentrantLock()
    private val listeners = mutableSetOf<WindowLayoutListener<ItemListState>>()
    /**
     * Null until the first publish.
     */
    var lastState: ItemListState? = null


    fun publishLayout(value : WindowLayoutInfo) {
        lock.withLock {
            val state = WindowLayoutMapper.map(context, value)
            lastState = state
            for (listener in listeners) {
                listener.accept(state)
            }
        }
    }

    /**
     * Raw updates from either interface end up in publishLayout.
     */
    override fun accept(value: WindowLayoutInfo) {
        publishLayout(value)
    }

    // A new listener immediately receives the last known state, if any.
    fun addListener(windowLayoutListener: WindowLayoutListener<ItemListState>) {
        lock.withLock {
            val state = lastState
            if (state != null) {
                windowLayoutListener.accept(state)
            }
            // The set ignores duplicates: adding the same listener twice keeps one entry but sends
            // it lastState again.
            listeners.add(windowLayoutListener)
        }
    }

    fun hasNoListeners(): Boolean {
        return listeners.isEmpty()
    }

    fun removeListener(windowLayoutListener: WindowLayoutListener<ItemListState>) {
        lock.withLock {
            listeners.remove(windowLayoutListener)
        }
    }
}
