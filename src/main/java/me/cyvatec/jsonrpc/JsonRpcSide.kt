/*
 * Marks whether a JSON-RPC endpoint acts as server or client.
 */
package me.cyvatec.jsonrpc

sealed interface JsonRpcSide {
    data object Server : JsonRpcSide
    data object Client : JsonRpcSide
}
