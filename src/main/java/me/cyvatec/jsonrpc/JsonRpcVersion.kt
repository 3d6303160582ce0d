/*
 * Lists the JSON-RPC versions, with 2.0 the only one defined, and maps each to its serializable
 * counterpart.
 */
package me.cyvatec.jsonrpc

import me.cyvatec.jsonrpc.serializable.JsonRpcVersionSerializable

public sealed interface JsonRpcVersion {
    public fun serializable(): JsonRpcVersionSerializable = when (this) {
        is Version_2_0 -> JsonRpcVersionSerializable.VERSION_2_0
    }

    public data object Version_2_0 : JsonRpcVersion
}
