package me.cyvatec.jsonrpc

import kotlinx.coroutines.flow.StateFlow

interface JsonRpcTransport {

    /**
     * Observers can collect this flow to react when the transport becomes inactive.
     */
    val isActive: StateFlow<Boolean>

    suspend fun send(data: String)
    suspend fun receive(): String

    /**
     * Represents connections that can be established multiple times.
     */
    interface Connector {
        /**
         * Function that describes a lifetime of JsonRpcTransport.
         */
        suspend fun <T : Any> connect(block: suspend JsonRpcTransport.() -> T): Result<T>
    }

    /**
     * Connection failures come back as TransportFailure values instead of thrown exceptions;
     * message and cause may both be null.
     */
    sealed interface Result<out T> {
        data class TransportFailure(
            val message: String? = null,
            val cause: Throwable? = null,
        ) : Result<Nothing>
        data class Success<T>(val value: T) : Result<T>
    }
}
