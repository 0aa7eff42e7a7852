/*
 * Runs one streamed question at a time over a WebSocket and reports it to a ResponseCallback as
 * chunks, then a single completion or failure. ask() cancels any earlier request, starts a new
 * request id with an empty buffer, and opens a socket whose listener sends the request JSON once
 * the socket opens. Listener events arrive off the main thread. Each one is posted to the main
 * handler and checked against the current request both before and after posting, so events from
 * stale or cancelled requests are dropped. Each chunk restarts the silence timer, and either that
 * timer or a close ends the answer.
 */
package com.zentenix.notchscreenviex.askAI

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.zentenix.notchscreenviex.Models.ModelDetailApp
import com.zentenix.notchscreenviex.helpers.MyAppIsland
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONException
import org.json.JSONObject
import app.strings.StringTable
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Streams an answer over a WebSocket. The answer is complete when the socket
 * closes normally or when no message arrives for two seconds.
 */
class AiWebSocketClient(private val context: Context?, private val callback: ResponseCallback) {
    /**
     * Created on the first ask and reused by every later ask, so successive questions share one
     * conversation id.
     */
    private var conversationId: String? = null
    /**
     * Listener events and the timer run here, so buffer appends, timer changes and the callbacks
     * they trigger happen on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var model: String? = StringTable.lookup(-6776807528481571482L)
    /**
     * A fresh value is assigned for each ask, and a listener whose captured id differs from it is
     * treated as superseded.
     */
    private var requestId: String? = null
    private val responseBuffer = StringBuilder()
    /**
     * True from startRequest until finish, cancel or a socket failure. Checking it in finish lets
     * only the first ending event report.
     */
    private val active = AtomicBoolean(false)
    /**
     * Set by cancel and cleared by startRequest. While it is set, isCurrentRequest is false for
     * every id.
     */
    private val cancelled = AtomicBoolean(false)
    private var timeoutRunnable: Runnable? = null
    private var webSocket: WebSocket? = null

    /**
     * For example, onClosing with code 1000 completes the request and clears active, so a later
     * onClosed for the same request does nothing.
     */
    public fun finish(success: Boolean, requestId: String?) {
        if (isCurrentRequest(requestId) && this.active.get()) {
            this.active.set(false)
            cancelTimeout()
            if (success) {
                callback.onComplete(responseBuffer.toString())
            } else {
                callback.onFailure(Exception(StringTable.lookup(-6776807884963857050L)))
            }
        }
    }

    /**
     * Reached only from the silence timer, which treats two seconds without a message as a
     * successful end.
     */
    private fun finishIfActive(requestId: String?) {
        if (isCurrentRequest(requestId)) {
            closeSocket()
            finish(true, requestId)
        }
    }

    // Completes the answer if no further message arrives within two seconds
    private fun scheduleTimeout(requestId: String?) {
        // Removing the previous runnable keeps a single pending timer, so each chunk moves the
        // deadline to 2000 ms after the latest message.
        cancelTimeout()
        timeoutRunnable = Runnable { finishIfActive(requestId) }
        mainHandler.postDelayed(timeoutRunnable!!, 2000)
    }

    private fun cancelTimeout() {
        timeoutRunnable?.let {
            mainHandler.removeCallbacks(it)
            timeoutRunnable = null
        }
    }

    /**
     * Does not notify the callback. Setting cancelled first makes already posted events fail their
     * second check.
     */
    fun cancel() {
        cancelled.set(true)
        closeSocket()
        cancelTimeout()
        active.set(false)
    }

    /**
     * Nulling the field makes repeated calls harmless.
     */
    private fun closeSocket() {
        webSocket?.let {
            it.cancel()
            webSocket = null
        }
    }

    // Ignores events from cancelled or superseded requests
    private fun isCurrentRequest(requestId: String?): Boolean {
        return !cancelled.get() && requestId != null && requestId == this.requestId
    }

    fun resetModel() {
        model = StringTable.lookup(-6776808232856208026L)
    }

    private fun startRequest() {
        requestId = UUID.randomUUID().toString()
        active.set(true)
        cancelled.set(false)
        responseBuffer.setLength(0)
    }

    /**
     * Calling cancel before startRequest matters, because startRequest clears the cancelled flag
     * that cancel sets. In the reverse order, the new request would be ignored.
     */
    fun ask(question: String?) {
        if (question != null && question.trim().length != 0) {
            cancel()
            startRequest()
            if (conversationId == null) {
                conversationId = UUID.randomUUID().toString()
            }
            val request = Request.Builder().url(StringTable.lookup(-6776807605790982810L)).build()
            // A model is picked at random only when none is set, and it is then kept for later
            // asks.
            if (model.isNullOrEmpty()) {
                model = getSuggestions().random()
            }
            webSocket = OkHttpClient().newWebSocket(
                request,
                createListener(
                    conversationId,
                    question,
                    StringTable.lookup(-6776807816244380314L),
                    model
                )
            )
        } else {
            callback.onFailure(IllegalArgumentException(StringTable.lookup(-6776807532776538778L)))
        }
    }

    /**
     * The extra field is added only when it is non-empty. On a JSON error, the failure is reported
     * unless cancelled, and the fixed fallback string is what gets sent.
     */
    private fun buildRequestJson(conversationId: String?, extra: String?, question: String?, model: String?): String {
        try {
            val json = JSONObject()
            json.put(StringTable.lookup(-6776808013812875930L), conversationId)
            json.put(StringTable.lookup(-6776808043877647002L), model)
            if (!extra!!.isEmpty()) {
                json.put(StringTable.lookup(-6776808069647450778L), extra)
            }
            json.put(StringTable.lookup(-6776808125482025626L), question)
            return json.toString()
        } catch (e: JSONException) {
            if (!cancelled.get()) {
                callback.onFailure(e)
            }
            return StringTable.lookup(-6776808219971306138L)
        }
    }

    public fun createListener(conversationId: String?, question: String?, extra: String?, model: String?): WebSocketListener {
        // ask calls this after startRequest, so the captured id is that of the new request.
        val expectedRequestId = requestId
        return object : WebSocketListener() {
            override fun onOpen(ws: WebSocket, response: Response) {
                if (this@AiWebSocketClient.isCurrentRequest(expectedRequestId)) {
                    ws.send(buildRequestJson(conversationId, extra, question, model))
                } else {
                    ws.cancel()
                }
            }

            override fun onMessage(ws: WebSocket, text: String) {
                // The outer check avoids posting stale events, and the inner one catches a cancel
                // or a new ask made between post and run.
                if (this@AiWebSocketClient.isCurrentRequest(expectedRequestId)) {
                    mainHandler.post({
                        if (this@AiWebSocketClient.isCurrentRequest(expectedRequestId)) {
                            responseBuffer.append(text)
                            callback.onChunk(text)
                            scheduleTimeout(expectedRequestId)
                        }
                    })
                }
            }

            /**
             * Close code 1000 means a normal closure and yields success. Any other code yields
             * failure.
             */
            override fun onClosing(ws: WebSocket, code: Int, reason: String) {
                if (this@AiWebSocketClient.isCurrentRequest(expectedRequestId)) {
                    mainHandler.post({
                        if (this@AiWebSocketClient.isCurrentRequest(expectedRequestId)) {
                            closeSocket()
                            finish(code == 1000, expectedRequestId)
                        }
                    })
                }
            }

            override fun onClosed(ws: WebSocket, code: Int, reason: String) {
                if (this@AiWebSocketClient.isCurrentRequest(expectedRequestId)) {
                    mainHandler.post({
                        if (this@AiWebSocketClient.isCurrentRequest(expectedRequestId)) {
                            closeSocket()
                            finish(code == 1000, expectedRequestId)
                        }
                    })
                }
            }

            /**
             * Bypasses finish, clearing active itself and passing the transport's own throwable to
             * the callback.
             */
            override fun onFailure(ws: WebSocket, t: Throwable, response: Response?) {
                if (this@AiWebSocketClient.isCurrentRequest(expectedRequestId)) {
                    mainHandler.post({
                        if (this@AiWebSocketClient.isCurrentRequest(expectedRequestId)) {
                            closeSocket()
                            cancelTimeout()
                            active.set(false)
                            callback.onFailure(t)
                        }
                    })
                }
            }
        }
    }

    /**
     * onComplete receives the concatenation of every chunk received for the request.
     */
    interface ResponseCallback {
        fun onChunk(chunk: String)
        fun onComplete(fullResponse: String)
        fun onFailure(error: Throwable)
    }

    companion object {
        private val DEFAULT_SUGGESTIONS = listOf<String>(
            StringTable.lookup(-6776808447604572826L), StringTable.lookup(-6776808503439147674L), StringTable.lookup(
                -6776808563568689818L
            ), StringTable.lookup(-6776808610813330074L), StringTable.lookup(-6776808662352937626L)
        )
        private val DEFAULT_TAG: String = StringTable.lookup(-6776808237151175322L)

        /**
         * Uses the app's list when it exists and is non-empty. Otherwise, or if reading it throws,
         * it falls back to the defaults.
         */
        fun getSuggestions(): List<String> {
            return try {
                val app: ModelDetailApp? = MyAppIsland.getInstance()?.appDetails
                val list = app?.aiextrakeylist
                if (list != null && !list.isEmpty()) {
                    list
                } else {
                    DEFAULT_SUGGESTIONS
                }
            } catch (e: Exception) {
                DEFAULT_SUGGESTIONS
            }
        }
    }
}
