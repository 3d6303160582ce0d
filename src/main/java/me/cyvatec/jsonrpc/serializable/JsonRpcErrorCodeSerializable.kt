package me.cyvatec.jsonrpc.serializable

import kotlinx.serialization.Serializable
import me.cyvatec.jsonrpc.JsonRpcErrorCode

/**
 * JSON-RPC Error Code serializable class.
 * Declared only in serialized manner as internal utility.
 *
 * Information about JSON-RPC error code presented in [JsonRpcError].
 * However, in [JsonRpcError] more complex types used that are not serializable by kotlinx.serialization.
 */
@Serializable
@JvmInline
value class JsonRpcErrorCodeSerializable(val int: Int) {
    /**
     * As a value class this encodes as a bare JSON number; typed() wraps that int into
     * JsonRpcErrorCode.
     */
    fun typed(): JsonRpcErrorCode = JsonRpcErrorCode(int)
}
