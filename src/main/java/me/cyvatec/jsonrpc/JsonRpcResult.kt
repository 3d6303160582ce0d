package me.cyvatec.jsonrpc

/**
 * Class that represents result of a single request
 */
public sealed interface JsonRpcResult<out T> {
    /**
     * Value returns its payload, while UnknownError always throws, so call this only where a
     * failure may propagate.
     */
    public fun getOrThrow(): T

    public data class Value<T>(public val value: T) : JsonRpcResult<T> {
        override fun getOrThrow(): T = value
    }

    /**
     * Returned when an error occurred, but the response was
     * deserialized fine, so it can be treated like a proper JSON-RPC response.
     */
    public data class UnknownError(public val error: JsonRpcError) : JsonRpcResult<Nothing> {
        override fun getOrThrow(): Nothing = error("Unknown error occurred: $error")
    }
}
