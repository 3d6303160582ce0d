/*
 * Holds a request id primitive for kotlinx serialization and checks at construction that it is a
 * JSON string or a whole number that fits in a Long. typed() then maps it to the matching
 * JsonRpcRequestId variant; null, fractional and boolean ids fail the check.
 */
package me.cyvatec.jsonrpc.serializable

import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull
import me.cyvatec.jsonrpc.JsonRpcRequestId

@Serializable
@JvmInline
value class JsonRpcRequestIdSerializable(val jsonPrimitive: JsonPrimitive) {
    init { check() }

    // Request id must be either a string or a long number
    private fun check() {
        if (jsonPrimitive.isString) return
        else if (jsonPrimitive.longOrNull != null) return
        else throw SerializationException("Must be either String or Long")
    }

    fun typed(): JsonRpcRequestId = when {
        // The string test must come first, because longOrNull also parses quoted text: a quoted
        // "42" stays a String id instead of becoming Long 42.
        jsonPrimitive.isString -> JsonRpcRequestId.String(jsonPrimitive.content)
        jsonPrimitive.longOrNull != null -> JsonRpcRequestId.Long(jsonPrimitive.long)
        else -> error("Unreachable code")
    }
}
