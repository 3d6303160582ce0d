package me.cyvatec.jsonrpc.serializable

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import me.cyvatec.jsonrpc.JsonRpcError

/**
 * JsonRpcError serializable class.
 * Declared only in serialized manner as internal utility.
 *
 * Information about JSON-RPC error presented in [JsonRpcError].
 * However, in [JsonRpcError] more complex types used that are not serializable by kotlinx.serialization.
 */
@Serializable
data class JsonRpcErrorSerializable(
    val code: JsonRpcErrorCodeSerializable,
    val message: JsonRpcErrorMessageSerializable,
    val data: JsonElement? = null,
) {
    /**
     * Because data defaults to null, JSON without a "data" field still decodes; typed() passes
     * that same JsonElement to JsonRpcError.
     */
    fun typed() = JsonRpcError(
        code = code.typed(),
        message = message.typed(),
        data = data
    )
}
