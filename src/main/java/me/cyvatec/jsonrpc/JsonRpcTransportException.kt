package me.cyvatec.jsonrpc

/**
 * Signals exception occurred on JSON-RPC transport layer.
 * It should be a blanket exception for all exceptions related to the transport.
 */
public class JsonRpcTransportException(
    message: String? = null,
    cause: Throwable? = null,
) : RuntimeException(message, cause)
