/*
 * Holds a params JsonElement for kotlinx serialization and rejects anything but an object or array
 * at construction. That check lets typed() map the value onto a JsonRpcParams variant.
 */
package me.cyvatec.jsonrpc.serializable

import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import me.cyvatec.jsonrpc.JsonRpcParams

@Serializable
@JvmInline
value class JsonRpcParamsSerializable(val json: JsonElement) {
    init { check() }

    // Params must be either a JSON object or a JSON array
    private fun check() {
        if (json is JsonObject) return
        else if (json is JsonArray) return
        else throw SerializationException("JsonRpcParams must a structure")
    }

    /**
     * Objects become Object and arrays become Array; the else branch is never reached because init
     * already threw for any other element.
     */
    fun typed(): JsonRpcParams = when (json) {
        is JsonObject -> JsonRpcParams.Object(json)
        is JsonArray -> JsonRpcParams.Array(json)
        else -> error("Unreachable code")
    }
}
