package me.cyvatec.jsonrpc

import me.cyvatec.jsonrpc.serializable.JsonRpcErrorMessageSerializable

/**
 * The error message for [JsonRpcError]
 *
 * See [JsonRpc 2.0 Error Objects](https://www.jsonrpc.org/specification#error_object)
 *
 */
@JvmInline
public value class JsonRpcErrorMessage(public val string: String) {
    /**
     * Wraps the same raw string in its serializable counterpart for encoding.
     */
    public fun serializable(): JsonRpcErrorMessageSerializable = JsonRpcErrorMessageSerializable(string)
}
