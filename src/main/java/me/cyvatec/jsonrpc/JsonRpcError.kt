/*
 * Models a JSON-RPC error object and converts it field by field into its serializable form,
 * passing the optional data element through unchanged.
 */
package me.cyvatec.jsonrpc

import kotlinx.serialization.json.JsonElement
import me.cyvatec.jsonrpc.serializable.JsonRpcErrorSerializable

public data class JsonRpcError(
    public val code: JsonRpcErrorCode,
    public val message: JsonRpcErrorMessage,
    public val data: JsonElement?
) {
    public fun serializable(): JsonRpcErrorSerializable {
        return JsonRpcErrorSerializable(code.serializable(), message.serializable(), data)
    }
}
