/*
 * Turns a decoded JSON-RPC request into the typed model: kotlinx.serialization fills the wrapper
 * fields, then typed() converts each one and picks the request kind from whether an id is present.
 */
package me.cyvatec.jsonrpc.serializable

import kotlinx.serialization.Serializable
import me.cyvatec.jsonrpc.JsonRpcMethod
import me.cyvatec.jsonrpc.JsonRpcNotification
import me.cyvatec.jsonrpc.JsonRpcRequest

/**
 * The null defaults on id and params let input that omits those keys still decode, with params
 * staying null after conversion.
 */
@Serializable
data class JsonRpcRequestSerializable(
    val jsonrpc: JsonRpcVersionSerializable,
    val id: JsonRpcRequestIdSerializable? = null,
    val method: JsonRpcMethodNameSerializable,
    val params: JsonRpcParamsSerializable? = null
) {
    // A request without an id is a notification
    fun typed(): JsonRpcRequest = when(id) {
        null -> JsonRpcNotification(
            jsonrpc = jsonrpc.typed(),
            method = method.typed(),
            params = params?.typed()
        )
        else -> JsonRpcMethod(
            jsonrpc = jsonrpc.typed(),
            id = id.typed(),
            method = method.typed(),
            params = params?.typed()
        )
    }
}
