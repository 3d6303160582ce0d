package me.cyvatec.jsonrpc

internal sealed interface JsonRpcSide {
    data object Server : JsonRpcSide
    data object Client : JsonRpcSide
}
