package me.cyvatec.jsonrpc

/**
 * A message that either peer sends: a [JsonRpcRequest] or a [JsonRpcResponse]
 */
sealed interface JsonRpcMessage
