@file:JvmName("JsonRpcRequestIdKt")

package me.cyvatec.jsonrpc

fun JsonRpcRequestId.toResponseId(): JsonRpcResponseId = when (this) {
    is JsonRpcRequestId.String -> JsonRpcResponseId.String(string)
    is JsonRpcRequestId.Long -> JsonRpcResponseId.Long(long)
}
