/*
 * Models a JSON-RPC response id that is a string, a long, or null.
 */
package me.cyvatec.jsonrpc

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import me.cyvatec.jsonrpc.serializable.JsonRpcResponseIdSerializable

sealed interface JsonRpcResponseId {
    /**
     * Wraps each case as a JSON primitive, or as JsonNull for Null.
     */
    fun serializable() = JsonRpcResponseIdSerializable(
        when (this) {
            is String -> JsonPrimitive(string)
            is Long -> JsonPrimitive(long)
            is Null -> JsonNull
        },
    )

    /**
     * These nested names shadow Kotlin's String and Long, so the fields use qualified types.
     */
    data class String(val string: kotlin.String) : JsonRpcResponseId
    data class Long(val long: kotlin.Long) : JsonRpcResponseId
    data object Null : JsonRpcResponseId
}
