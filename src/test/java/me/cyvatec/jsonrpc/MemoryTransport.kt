package me.cyvatec.jsonrpc

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * One end of an in-memory transport pair: what one end sends, the other receives.
 * It connects once, and keeps what it sent in [sent].
 */
class MemoryTransport(
    private val inbox: Channel<String>,
    private val outbox: Channel<String>
) : JsonRpcTransport, JsonRpcTransport.Connector {
    /**
     * Every message sent, in order, whether or not anyone receives it
     */
    val sent = mutableListOf<String>()

    /**
     * Never set to false
     */
    override val isActive = MutableStateFlow(true)

    override suspend fun send(data: String) {
        sent += data
        outbox.send(data)
    }

    /**
     * Once the inbox is empty and closed with a cause, this throws that cause
     */
    override suspend fun receive(): String = inbox.receive()

    /**
     * Opens nothing; only JsonRpcTransportException becomes a TransportFailure
     */
    override suspend fun <T : Any> connect(block: suspend JsonRpcTransport.() -> T): JsonRpcTransport.Result<T> = try {
        JsonRpcTransport.Result.Success(block())
    } catch (e: JsonRpcTransportException) {
        JsonRpcTransport.Result.TransportFailure(e.message, e)
    }

    companion object {
        fun pair(): Pair<MemoryTransport, MemoryTransport> {
            val one = Channel<String>(Channel.UNLIMITED)
            val other = Channel<String>(Channel.UNLIMITED)
            // The channels cross, so one end's outbox is the other end's inbox
            return MemoryTransport(one, other) to MemoryTransport(other, one)
        }
    }
}
