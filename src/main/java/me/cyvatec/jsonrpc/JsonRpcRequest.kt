/*
 * Common shape of method calls and notifications; serializable() converts each field, carrying a
 * null id or null params through as null.
 */
package me.cyvatec.jsonrpc

import me.cyvatec.jsonrpc.serializable.JsonRpcRequestSerializable

sealed interface JsonRpcRequest : JsonRpcMessage {
    val jsonrpc: JsonRpcVersion
    val method: JsonRpcMethodName
    val params: JsonRpcParams?
    val id: JsonRpcRequestId?

    fun serializable() = JsonRpcRequestSerializable(
        jsonrpc.serializable(),
        id?.serializable(),
        method.serializable(),
        params?.serializable()
    )

}
