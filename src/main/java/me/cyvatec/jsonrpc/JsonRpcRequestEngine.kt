/*
 * Routes incoming requests to subscribers by method name. start runs one collector over
 * incomingEngine.requests that looks up that method's channels under the mutex. flow registers its
 * channel while collected and removes it when cancelled. Requests arriving before start, or for
 * methods with no subscriber, reach no one.
 */
package me.cyvatec.jsonrpc

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class JsonRpcRequestEngine(
    private val backgroundScope: CoroutineScope,
    private val incomingEngine: JsonRpcIncomingEngine
) {
    private val handlers: MutableMap<JsonRpcMethodName, MutableSet<SendChannel<JsonRpcRequest>>> =
        mutableMapOf()
    private val mutex = Mutex()

    fun start() {
        backgroundScope.launch(start = CoroutineStart.UNDISPATCHED) {
            incomingEngine.requests.collect { request ->
                mutex.withLock { handlers[request.method] }
                    ?.forEach { channel ->
                        backgroundScope.launch(start = CoroutineStart.UNDISPATCHED) {
                            channel.send(request)
                        }
                    }
            }
        }
    }

    fun flow(method: JsonRpcMethodName): Flow<JsonRpcRequest> = channelFlow {
        mutex.withLock {
            handlers.getOrPut(method) { mutableSetOf() } += channel
        }
        try {
            // This holds the flow open until the collector cancels it, and the finally block then
            // unregisters the channel.
            awaitCancellation()
        } finally {
            mutex.withLock {
                // The key exists here because registration created it and no code removes map
                // keys.
                handlers.getValue(method) -= channel
            }
        }
    }
}
