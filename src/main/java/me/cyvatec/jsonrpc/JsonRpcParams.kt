/*
 * Limits params to a JSON array or a JSON object, each in its own value class, convertible for
 * serialization.
 */
package me.cyvatec.jsonrpc

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

import me.cyvatec.jsonrpc.serializable.JsonRpcParamsSerializable

sealed interface JsonRpcParams {
    val json: JsonElement

    @JvmInline
    value class Array(override val json: JsonArray) : JsonRpcParams

    @JvmInline
    value class Object(override val json: JsonObject) : JsonRpcParams

    /**
     * Exhaustive over both sealed cases, so adding a third params kind fails to compile here.
     */
    fun serializable(): JsonRpcParamsSerializable = when (this) {
        is Array -> JsonRpcParamsSerializable(json)
        is Object -> JsonRpcParamsSerializable(json)
    }

}
