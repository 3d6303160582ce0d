package me.cyvatec.jsonrpc

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import me.cyvatec.jsonrpc.serializable.JsonRpcRequestSerializable
import me.cyvatec.jsonrpc.serializable.JsonRpcResponseSerializable

class JsonRpcIncomingEngine(
    private val backgroundScope: CoroutineScope,
    private val config: JsonRpcConfig,
    private val transport: JsonRpcTransport
) {
    /**
     * Unlimited, so the read loop never waits for a slow handler
     */
    private val requestChannel = Channel<JsonRpcRequest>(Channel.UNLIMITED)
    private val responseChannel = Channel<JsonRpcResponse>(Channel.UNLIMITED)

    /**
     * receiveAsFlow hands each message to only one collector, even when several collect
     */
    val requests: Flow<JsonRpcRequest> = requestChannel.receiveAsFlow()
    val responses: Flow<JsonRpcResponse> = responseChannel.receiveAsFlow()

    fun start() {
        // Dispatched, so that the handlers which the connect block sets up first are in place for the first message
        backgroundScope.launch {
            while (true) {
                val text = try {
                    // Exceptions other than JsonRpcTransportException leave the loop and fail
                    // backgroundScope
                    transport.receive()
                } catch (e: JsonRpcTransportException) {
                    // Closed with the cause, so that the messages received before it are still handed on
                    requestChannel.close(e)
                    responseChannel.close(e)
                    break
                }
                val json = try {
                    config.json.parseToJsonElement(text)
                } catch (e: SerializationException) {
                    // A server goes on to the next message; a client throws here, which ends the
                    // loop and fails the connection
                    refuse(JsonRpcErrorCode.ParseError, "Parse error", e)
                    continue
                }
                // A batch is taken apart element by element, so an empty array yields nothing and
                // no answer
                if (json is JsonArray) json.forEach { receive(it) } else receive(json)
            }
        }
    }

    // A message with a method is a request, any other is a response
    private suspend fun receive(json: JsonElement) = try {
        // Throws IllegalArgumentException for a non-object. SerializationException is one too, so
        // decoding failures also end up in the catch
        val message = json.jsonObject
        if ("method" in message) {
            requestChannel.send(config.json.decodeFromJsonElement(JsonRpcRequestSerializable.serializer(), message).typed())
        } else {
            responseChannel.send(config.json.decodeFromJsonElement(JsonRpcResponseSerializable.serializer(), message).typed())
        }
    } catch (e: IllegalArgumentException) {
        refuse(JsonRpcErrorCode.InvalidRequest, "Invalid Request", e)
    }

    // A server answers a message that it can't use, a client gives up the connection
    private suspend fun refuse(code: JsonRpcErrorCode, message: String, cause: Throwable) = when (config.side) {
        // The id is null because it could not be read from the message
        JsonRpcSide.Server -> transport.send(config.json.encodeToString(
            JsonRpcResponse.Error(JsonRpcResponseId.Null, JsonRpcError(code, JsonRpcErrorMessage(message), null)).serializable()
        ))
        JsonRpcSide.Client -> throw JsonRpcTransportException(message, cause)
    }
}
