/*
 * Request sent without an id, so serializing it yields a null id; version defaults to 2.0.
 */
package me.cyvatec.jsonrpc

data class JsonRpcNotification(
    override val method: JsonRpcMethodName,
    override val params: JsonRpcParams? = null,
    override val jsonrpc: JsonRpcVersion = JsonRpcVersion.Version_2_0
) : JsonRpcRequest {
    // Notifications carry no request id
    override val id: Nothing? get() = null
}
