package app.coroutine

import app.blur.BlurRootProvider

object CoroutineRunner {

    // Hands a mutable copy of the current value to the block and stores that copy.
    suspend fun runBlock(
        provider: BlurRootProvider,
        block: suspend (net: AdNetworkFallback) -> Unit
    ) = provider.runWith {
        // A fresh fallback instance is built before the block runs; the block may mutate it, and
        // it is returned to runWith as the result.
        val instance = fallback()
        block(instance)
        instance
    }
}
