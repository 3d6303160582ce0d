package me.cyvatec.jsonrpc.serializable

import kotlinx.serialization.Serializable
import me.cyvatec.jsonrpc.JsonRpcErrorMessage

/**
 * JSON-RPC Error Message serializable class.
 * Declared only in serialized manner as internal utility.
 *
 * Information about JSON-RPC error message presented in [JsonRpcError].
 * However, in [JsonRpcError] more complex types used that are not serializable by kotlinx.serialization.
 */
@Serializable
@JvmInline
value class JsonRpcErrorMessageSerializable(val string: String) {
    /**
     * As a value class this encodes as a bare JSON string, so the message field stays a plain
     * string.
     */
    fun typed(): JsonRpcErrorMessage = JsonRpcErrorMessage(string)
}
