/*
 * Request carrying an id, so a reply is expected; version defaults to 2.0.
 */
package me.cyvatec.jsonrpc

data class JsonRpcMethod(
    override val id: JsonRpcRequestId,
    override val method: JsonRpcMethodName,
    override val params: JsonRpcParams? = null,
    override val jsonrpc: JsonRpcVersion = JsonRpcVersion.Version_2_0
) : JsonRpcRequest
