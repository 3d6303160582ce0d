package me.cyvatec.jsonrpc.serializable

import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull
import me.cyvatec.jsonrpc.JsonRpcResponseId

@Serializable
@JvmInline
value class JsonRpcResponseIdSerializable(val jsonPrimitive: JsonPrimitive) {
    init { check() }

    // Response id must be either a string, a long number or null
    private fun check() {
        if (jsonPrimitive is JsonNull) return
        else if (jsonPrimitive.isString) return
        else if (jsonPrimitive.longOrNull != null) return
        else throw SerializationException("Must be either String, Long or null")
    }

    fun typed(): JsonRpcResponseId = when {
        jsonPrimitive is JsonNull -> JsonRpcResponseId.Null
        jsonPrimitive.isString -> JsonRpcResponseId.String(jsonPrimitive.content)
        jsonPrimitive.longOrNull != null -> JsonRpcResponseId.Long(jsonPrimitive.long)
        else -> error("Unreachable code")
    }
}
