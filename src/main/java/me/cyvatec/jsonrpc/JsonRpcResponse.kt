/*
 * Models a response to a method call as either a result or an error; both carry an id and a
 * version that defaults to 2.0. serializable() turns it into the wire form.
 */
package me.cyvatec.jsonrpc

import kotlinx.serialization.json.JsonElement
import me.cyvatec.jsonrpc.serializable.JsonRpcResponseSerializable

sealed interface JsonRpcResponse : JsonRpcMessage {
    val jsonrpc: JsonRpcVersion
    val id: JsonRpcResponseId

    data class Success(
        override val id: JsonRpcResponseId,
        val result: JsonElement,
        override val jsonrpc: JsonRpcVersion = JsonRpcVersion.Version_2_0
    ) : JsonRpcResponse

    data class Error(
        override val id: JsonRpcResponseId,
        val error: JsonRpcError,
        override val jsonrpc: JsonRpcVersion = JsonRpcVersion.Version_2_0
    ) : JsonRpcResponse

    /**
     * Sets exactly one of result and error, which JsonRpcResponseSerializable's check demands. A
     * JsonNull result still counts as set.
     */
    fun serializable() = when (this) {
        is Success -> JsonRpcResponseSerializable(jsonrpc.serializable(), id.serializable(), result = result)
        is Error -> JsonRpcResponseSerializable(jsonrpc.serializable(), id.serializable(), error = error.serializable())
    }
}
