/*
 * Runs one side of a JSON-RPC exchange over loopback TCP, picked by the first argument.
 * SocketConnector opens one socket channel per connect call, runs the block against a
 * SocketTransport on it and closes the channel when the block ends. IOException and
 * JsonRpcTransportException become a TransportFailure result instead of escaping. SocketTransport
 * frames each message as one UTF-8 line. On end of input it sets isActive to false and throws
 * JsonRpcTransportException.
 */
package me.cyvatec.jsonrpc.example

import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.channels.Channels
import java.nio.channels.ServerSocketChannel
import java.nio.channels.SocketChannel
import kotlin.system.exitProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import me.cyvatec.jsonrpc.*
import me.cyvatec.jsonrpc.serializable.JsonRpcParamsSerializable

/**
 * Example: `server PORT` serves `sum` and prints each `log` notification's params;
 * `client PORT PARAMS...` calls `sum` once for each PARAMS, then logs the results.
 */
fun main(args: Array<String>) = runBlocking {
    // Both modes read args[0] and args[1], so fewer than two arguments throws. Any first argument
    // other than "server" runs the client, which takes the arguments from index 2 on.
    val address = InetSocketAddress(InetAddress.getLoopbackAddress(), args[1].toInt())
    if (args[0] == "server") serve(ServerSocketChannel.open().bind(address)) else call(address, args.drop(2))
}

private val sum = JsonRpcMethodName("sum")
private val log = JsonRpcMethodName("log")

private suspend fun serve(server: ServerSocketChannel) {
    // Each connect accepts the next client on the one bound channel. Its result, a transport
    // failure included, is dropped before the loop accepts again.
    val connector = JsonRpc.Connector(SocketConnector { server.accept() }, JsonRpcConfig(JsonRpcSide.Server))
    while (true) connector.connect {
        // Unconfined, so that the handlers are in place before the first request is read,
        // and take each request at once, before the close that may follow it ends the connection
        scope.launch(Dispatchers.Unconfined) {
            requests(sum).collect { request ->
                val id = request.id?.toResponseId() ?: return@collect
                // This is null for any params that are not an array, and it holds a null element
                // for each item that is not a non-string number. So [1, 2.5] sums to 3.5, while
                // [1, "2"], [null], [true] or {"a":1} get InvalidParams.
                val numbers = (request.params as? JsonRpcParams.Array)?.json
                    ?.map { (it as? JsonPrimitive)?.takeIf { !it.isString }?.content?.toBigDecimalOrNull() }
                respond(
                    if (numbers == null || null in numbers) JsonRpcResponse.Error(
                        id, JsonRpcError(JsonRpcErrorCode.InvalidParams, JsonRpcErrorMessage("Params must be an array of numbers"), null)
                    ) else JsonRpcResponse.Success(id, JsonPrimitive(numbers.sumOf { it!! }))
                )
            }
        }
        // Prints the params of every log request, notifications and calls alike, or null when
        // there are none; nothing is sent back.
        scope.launch(Dispatchers.Unconfined) { requests(log).collect { println(it.params?.json) } }
    }
}

private suspend fun call(address: InetSocketAddress, params: List<String>) {
    val result = JsonRpc.Connector(SocketConnector { SocketChannel.open(address) }, JsonRpcConfig(JsonRpcSide.Client)).connect {
        // Each argument must be valid JSON. A parse failure throws SerializationException, which
        // SocketConnector does not catch, so it escapes connect.
        val calls = params.map { JsonRpcMethod(nextId(), sum, JsonRpcParamsSerializable(Json.parseToJsonElement(it)).typed()) }
        // executeOrThrow rejects an empty list. With no PARAMS, only the log notification below is
        // sent, holding an empty array.
        val responses = if (calls.isEmpty()) emptyList() else executeOrThrow(calls)
        responses.forEach { println(Json.encodeToString(it.serializable())) }
        // Error responses become null, so the logged array has one entry per response in call
        // order: params [1,2] and ["a"] log [3,null].
        val results = JsonArray(responses.map { (it as? JsonRpcResponse.Success)?.result ?: JsonNull })
        executeOrThrow(listOf(JsonRpcNotification(log, JsonRpcParams.Array(results))))
    }
    if (result is JsonRpcTransport.Result.TransportFailure) {
        println(result)
        exitProcess(1)
    }
}

/** One message a line over a socket channel, which closes when its connection ends. */
private class SocketConnector(private val open: () -> SocketChannel) : JsonRpcTransport.Connector {
    override suspend fun <T : Any> connect(block: suspend JsonRpcTransport.() -> T): JsonRpcTransport.Result<T> = try {
        // open runs on the IO dispatcher because accept and open block. use closes the channel
        // whether the block returns or throws.
        withContext(Dispatchers.IO) { open() }.use { JsonRpcTransport.Result.Success(SocketTransport(it).block()) }
    } catch (e: IOException) {
        JsonRpcTransport.Result.TransportFailure(e.message, e)
    } catch (e: JsonRpcTransportException) {
        JsonRpcTransport.Result.TransportFailure(e.message, e)
    }
}

private class SocketTransport(private val channel: SocketChannel) : JsonRpcTransport {
    private val reader = Channels.newReader(channel, Charsets.UTF_8).buffered()

    override val isActive = MutableStateFlow(true)

    override suspend fun send(data: String) {
        withContext(Dispatchers.IO) { channel.write(ByteBuffer.wrap("$data\n".toByteArray())) }
    }

    // Interruptible, so that the read ends with the connect block: the interrupt closes the channel
    override suspend fun receive(): String {
        val line = try {
            runInterruptible(Dispatchers.IO) { reader.readLine() }
        } catch (e: IOException) {
            // Cancellation interrupts the read, which closes the channel and throws here.
            // ensureActive rethrows the cancellation, and any other read error counts as end of
            // input.
            currentCoroutineContext().ensureActive()
            null
        }
        if (line == null) isActive.value = false
        return line ?: throw JsonRpcTransportException("Connection closed")
    }
}
