/*
 * Runs a caller's block against a transport. It starts the incoming engine, then the response and
 * request engines that read from it, all in a background child scope. It hands them to a JsonRpc
 * inside a nested coroutine scope, then cancels the engines once the block finishes.
 */
package me.cyvatec.jsonrpc

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.job
import kotlinx.coroutines.plus

internal class JsonRpcConnectBlock<T>(
    private val connector: JsonRpc.Connector,
    private val transport: JsonRpcTransport,
    private val block: suspend JsonRpc.() -> T
) : suspend (CoroutineScope) -> T {
    override suspend fun invoke(scope: CoroutineScope): T {
        // Engines run in a child scope that is cancelled once the block has returned
        val backgroundScope = scope + Job(scope.coroutineContext.job)
        val incomingEngine = JsonRpcIncomingEngine(backgroundScope, connector.config, transport)
        incomingEngine.start()
        val responseEngine = JsonRpcResponseEngine(backgroundScope, incomingEngine)
        responseEngine.start()
        val requestEngine = JsonRpcRequestEngine(backgroundScope, incomingEngine)
        requestEngine.start()

        val result = coroutineScope {
            val rpc = JsonRpc(
                backgroundScope, this, connector.config, transport,
                responseEngine, requestEngine, incomingEngine
            )
            rpc.block()
        }

        // This is reached only after coroutineScope has waited for every child launched on the
        // JsonRpc's scope, so the engines stay alive while those children still need them.
        backgroundScope.cancel()

        return result
    }
}
