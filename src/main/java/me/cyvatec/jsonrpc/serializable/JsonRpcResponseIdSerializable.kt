/*
 * Wraps the JSON id of a response, checks it when constructed and maps it to JsonRpcResponseId.
 */
package me.cyvatec.jsonrpc.serializable

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import me.cyvatec.jsonrpc.JsonRpcResponseId
import me.cyvatec.jsonrpc.toResponseId

@Serializable
@JvmInline
value class JsonRpcResponseIdSerializable(val jsonPrimitive: JsonPrimitive) {
    init { check() }

    // Response id must be either null or what a request id may be
    private fun check() {
        // Built only for its checks, so a non-null id is refused wherever a request id would be;
        // the built value is discarded.
        if (jsonPrimitive !is JsonNull) JsonRpcRequestIdSerializable(jsonPrimitive)
    }

    fun typed(): JsonRpcResponseId = when (jsonPrimitive) {
        is JsonNull -> JsonRpcResponseId.Null
        else -> JsonRpcRequestIdSerializable(jsonPrimitive).typed().toResponseId()
    }
}
