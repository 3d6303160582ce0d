/*
 * Gives the block of a connection the operations of one peer. requests(method) hands out incoming
 * requests from the request engine, and respond encodes a response and sends it at once.
 * executeOrThrow encodes outgoing requests and hands each encoded text, with its requests, to
 * JsonRpcExecuteBlock. Connector.connect opens the transport and runs the block through
 * JsonRpcConnectBlock inside coroutineScope.
 */
package me.cyvatec.jsonrpc

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.builtins.ListSerializer
import me.cyvatec.jsonrpc.serializable.JsonRpcRequestSerializable

/**
 * One peer of a JSON-RPC connection, handed to the block of [Connector.connect]
 */
class JsonRpc internal constructor(
    val backgroundScope: CoroutineScope,
    val scope: CoroutineScope,
    internal val config: JsonRpcConfig,
    internal val transport: JsonRpcTransport,
    internal val responseEngine: JsonRpcResponseEngine,
    internal val requestEngine: JsonRpcRequestEngine,
    internal val incomingEngine: JsonRpcIncomingEngine
) {
    /**
     * There is one counter per instance; every nextId call advances it and wraps the new value as
     * a Long id.
     */
    private val incrementor = createIncrementor()

    fun nextId(): JsonRpcRequestId = JsonRpcRequestId.Long(incrementor.incrementAndGet())

    /**
     * Sends [requests] and returns the responses to its method calls in request order.
     * Several requests go as one batch when [JsonRpcConfig.batchRequests] is set.
     */
    suspend fun executeOrThrow(requests: List<JsonRpcRequest>): List<JsonRpcResponse> {
        require(requests.isNotEmpty()) { "No requests to execute" }
        // A single request is never wrapped in an array, even with batching on. Otherwise each
        // request is encoded and run on its own, one after another, and flatMap joins their
        // responses in request order.
        if (config.batchRequests && requests.size > 1) {
            val json = config.json.encodeToString(
                ListSerializer(JsonRpcRequestSerializable.serializer()), requests.map { it.serializable() }
            )
            return coroutineScope(JsonRpcExecuteBlock(requests, this, json))
        }
        return requests.flatMap { request ->
            val json = config.json.encodeToString(JsonRpcRequestSerializable.serializer(), request.serializable())
            coroutineScope(JsonRpcExecuteBlock(listOf(request), this, json))
        }
    }

    suspend fun respond(response: JsonRpcResponse) {
        transport.send(config.json.encodeToString(response.serializable()))
    }

    fun requests(method: JsonRpcMethodName): Flow<JsonRpcRequest> = requestEngine.flow(method)

    class Connector(
        val transport: JsonRpcTransport.Connector,
        val config: JsonRpcConfig
    ) {
        // coroutineScope returns only after the block and every coroutine started as its child
        // have finished, and it rethrows a child's failure. The transport connector then wraps the
        // value in its Result.
        suspend fun <T : Any> connect(block: suspend JsonRpc.() -> T): JsonRpcTransport.Result<T> =
            transport.connect { coroutineScope(JsonRpcConnectBlock(this@Connector, this, block)) }
    }
}
