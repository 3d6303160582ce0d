/*
 * Wraps an integer error code. It exposes the standard JSON-RPC codes as constants, and with the
 * constructor internal, outside callers get codes only through these or the checked server-error
 * factory.
 */
package me.cyvatec.jsonrpc

import me.cyvatec.jsonrpc.serializable.JsonRpcErrorCodeSerializable

@JvmInline
public value class JsonRpcErrorCode internal constructor(public val int: Int) {
    public fun serializable(): JsonRpcErrorCodeSerializable {
        return JsonRpcErrorCodeSerializable(int)
    }

    public companion object {
        public val ParseError: JsonRpcErrorCode = JsonRpcErrorCode(-32700)
        public val InvalidRequest: JsonRpcErrorCode = JsonRpcErrorCode(-32600)
        public val MethodNotFound: JsonRpcErrorCode = JsonRpcErrorCode(-32601)
        public val InvalidParams: JsonRpcErrorCode = JsonRpcErrorCode(-32602)
        public val InternalError: JsonRpcErrorCode = JsonRpcErrorCode(-32603)
        /**
         * Accepts -32099 through -32000 inclusive; for example, -32050 passes, while -32100 or
         * -31999 makes require throw IllegalArgumentException.
         */
        public fun serverErrorOrThrow(int: Int): JsonRpcErrorCode {
            require(int in -32099..-32000) { "Server error is -32000 to -32099" }
            return JsonRpcErrorCode(int)
        }
    }
}
