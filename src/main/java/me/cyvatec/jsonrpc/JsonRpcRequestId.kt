/*
 * Models a request id as either a string or a long, wraps it as a JSON primitive for
 * serialization, and maps it to a response id.
 */
package me.cyvatec.jsonrpc

import kotlinx.serialization.json.JsonPrimitive

import me.cyvatec.jsonrpc.serializable.JsonRpcRequestIdSerializable

sealed interface JsonRpcRequestId {
    data class String(val string: kotlin.String) : JsonRpcRequestId
    data class Long(val long: kotlin.Long) : JsonRpcRequestId

    fun serializable(): JsonRpcRequestIdSerializable {
        val json = when (this) {
            is String -> JsonPrimitive(string)
            is Long -> JsonPrimitive(long)
        }
        return JsonRpcRequestIdSerializable(json)
    }
}

/**
 * The response id keeps the same variant and value, so a Long id 7 becomes a Long response id 7.
 */
fun JsonRpcRequestId.toResponseId(): JsonRpcResponseId = when (this) {
    is JsonRpcRequestId.String -> JsonRpcResponseId.String(string)
    is JsonRpcRequestId.Long -> JsonRpcResponseId.Long(long)
}
