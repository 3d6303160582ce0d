/*
 * Pairs incoming JSON-RPC responses with suspended callers by id. `await` stores the caller's
 * continuation in a mutex-guarded map, the collector in `start` removes and resumes it, and
 * cancellation removes it. Only `start` resumes waiters, so it must run for `await` to return.
 */
package me.cyvatec.jsonrpc

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

public class JsonRpcResponseEngine(
    private val backgroundScope: CoroutineScope,
    private val incomingEngine: JsonRpcIncomingEngine
) {
    /**
     * Holds one continuation per id, so a second `await` for the same id replaces the first.
     */
    private val pending = mutableMapOf<JsonRpcResponseId, CancellableContinuation<JsonRpcResponse>>()
    private val mutex = Mutex()

    public fun start() {
        backgroundScope.launch(start = CoroutineStart.UNDISPATCHED) {
            // A response with no stored entry gets null from `remove` and is ignored.
            incomingEngine.responses.collect { response ->
                mutex.withLock { pending.remove(response.id) }?.resume(response)
            }
        }
    }

    public suspend fun await(id: JsonRpcRequestId): JsonRpcResponse {
        val responseId = id.toResponseId()
        return suspendCancellableCoroutine { continuation ->
            backgroundScope.launch(start = CoroutineStart.UNDISPATCHED) {
                mutex.withLock { pending[responseId] = continuation }
            }
            continuation.invokeOnCancellation {
                backgroundScope.launch(start = CoroutineStart.UNDISPATCHED) {
                    // Removing the entry stops a later response from resuming a cancelled
                    // continuation.
                    mutex.withLock { pending.remove(responseId) }
                }
            }
        }
    }
}
