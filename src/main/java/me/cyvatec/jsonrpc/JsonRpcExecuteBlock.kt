/*
 * Sends one serialized message for a list of requests and collects the responses to its method
 * requests, in request order.
 */
package me.cyvatec.jsonrpc

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class JsonRpcExecuteBlock(
    private val requests: List<JsonRpcRequest>,
    private val jsonRpc: JsonRpc,
    private val json: String
) : suspend (CoroutineScope) -> List<JsonRpcResponse> {
    override suspend fun invoke(scope: CoroutineScope): List<JsonRpcResponse> {
        // Responses are awaited before sending so that none of them is missed
        val deferred = requests.filterIsInstance<JsonRpcMethod>().map { request ->
            scope.async(start = CoroutineStart.UNDISPATCHED) { jsonRpc.responseEngine.await(request.id) }
        }
        jsonRpc.transport.send(json)
        // Only JsonRpcMethod requests get an entry, so the list can be shorter than requests, and
        // it is empty when none are methods.
        return deferred.awaitAll()
    }
}
