/*
 * Runs client and server peers against each other over MemoryTransport pairs inside runBlocking.
 * serve launches a server connection as a child of the test's scope. Because runBlocking waits for
 * its children, each test cancels those jobs at its end. Handlers start UNDISPATCHED or
 * Unconfined, so their collectors are running before the client sends its first message. The
 * checks cover ids, batching, notifications, error codes and how each side treats messages it
 * can't use.
 */
package me.cyvatec.jsonrpc

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.assertThrows

/**
 * Ten seconds per test, so a peer that never answers fails the test instead of hanging it.
 */
@Timeout(10)
class JsonRpcTest {
    private val sum = JsonRpcMethodName("sum")
    private val log = JsonRpcMethodName("log")

    private fun numbers(vararg longs: Long) = JsonRpcParams.Array(buildJsonArray { longs.forEach { add(it) } })

    // The sum of an array of numbers, and InvalidParams for other params
    private fun answer(request: JsonRpcRequest): JsonRpcResponse {
        // Only for method calls: a notification has no id, and !! would throw.
        val id = request.id!!.toResponseId()
        val params = request.params as? JsonRpcParams.Array
            ?: return JsonRpcResponse.Error(id, JsonRpcError(JsonRpcErrorCode.InvalidParams, JsonRpcErrorMessage("Invalid params"), null))
        // Each element must be a JSON number that fits a Long, or the call throws; [1, 2] gives 3.
        return JsonRpcResponse.Success(id, JsonPrimitive(params.json.sumOf { it.jsonPrimitive.long }))
    }

    /**
     * Batching is on unless a test turns it off.
     */
    private suspend fun <T : Any> MemoryTransport.connect(side: JsonRpcSide, batchRequests: Boolean = true, block: suspend JsonRpc.() -> T) =
        JsonRpc.Connector(this, JsonRpcConfig(side, batchRequests = batchRequests)).connect(block)

    // A server peer that runs until the test cancels it
    private fun CoroutineScope.serve(transport: MemoryTransport, handlers: suspend JsonRpc.() -> Unit): Job = launch {
        transport.connect(JsonRpcSide.Server) { handlers() }
    }

    /**
     * UNDISPATCHED runs the launch at once, up to the first suspension of collect, so the sum
     * handler is subscribed by the time answerSums returns.
     */
    private fun JsonRpc.answerSums() = scope.launch(start = CoroutineStart.UNDISPATCHED) {
        requests(sum).collect { respond(answer(it)) }
    }

    @Test
    fun `connect runs the block and returns its value once it ends`() = runBlocking {
        val (client, _) = MemoryTransport.pair()
        // No message is sent, and the block's 42 comes back wrapped in Success.
        assertEquals(JsonRpcTransport.Result.Success(42), client.connect(JsonRpcSide.Client) { 42 })
    }

    @Test
    fun `a method call gets its response under the same id`() = runBlocking {
        val (client, server) = MemoryTransport.pair()
        val serving = serve(server) { answerSums() }
        val result = client.connect(JsonRpcSide.Client) {
            val id = nextId()
            val byNumber = executeOrThrow(listOf(JsonRpcMethod(id, sum, numbers(1, 2))))
            // A string id comes back as a string response id with the same value.
            val byString = executeOrThrow(listOf(JsonRpcMethod(JsonRpcRequestId.String("a"), sum, numbers(3, 4))))
            assertEquals(listOf(JsonRpcResponse.Success(id.toResponseId(), JsonPrimitive(3))), byNumber)
            assertEquals(listOf(JsonRpcResponse.Success(JsonRpcResponseId.String("a"), JsonPrimitive(7))), byString)
        }
        assertEquals(JsonRpcTransport.Result.Success(Unit), result)
        serving.cancel()
    }

    @Test
    fun `a batch goes as one array and its responses come in request order`() = runBlocking {
        val (client, server) = MemoryTransport.pair()
        val serving = serve(server) {
            scope.launch(start = CoroutineStart.UNDISPATCHED) {
                // Takes both calls and answers them in reverse. The request order checked below
                // therefore comes from matching ids, not from arrival order.
                requests(sum).take(2).toList().reversed().forEach { respond(answer(it)) }
            }
        }
        val requests = listOf(
            JsonRpcMethod(JsonRpcRequestId.Long(1), sum, numbers(1, 2)),
            JsonRpcMethod(JsonRpcRequestId.Long(2), sum, numbers(3, 4)),
            JsonRpcNotification(log)
        )
        client.connect(JsonRpcSide.Client) {
            val results = executeOrThrow(requests).map { (it as JsonRpcResponse.Success).result }
            assertEquals(listOf(JsonPrimitive(3), JsonPrimitive(7)), results)
        }
        // With batching on, all three requests leave as one send holding a three-element array.
        assertEquals(3, (Json.parseToJsonElement(client.sent.single()) as JsonArray).size)
        serving.cancel()

        val (unbatched, answering) = MemoryTransport.pair()
        val answeringInOrder = serve(answering) { answerSums() }
        unbatched.connect(JsonRpcSide.Client, batchRequests = false) {
            // Three requests yield two responses, because the notification gets none.
            assertEquals(2, executeOrThrow(requests).size)
            // An empty list is refused before anything is sent.
            assertThrows<IllegalArgumentException> { executeOrThrow(emptyList()) }
        }
        // Unbatched, each request is its own send, and none of them is an array.
        assertEquals(3, unbatched.sent.size)
        assertTrue(unbatched.sent.none { it.startsWith("[") })
        answeringInOrder.cancel()

        // A client on several threads, whose peer may answer before the batch call has suspended
        val (quick, quickPeer) = MemoryTransport.pair()
        val answeringQuickly = serve(quickPeer) { answerSums() }
        withContext(Dispatchers.Default) {
            // A hundred rounds on the multi-threaded Default dispatcher give the server many
            // chances to answer early.
            quick.connect(JsonRpcSide.Client) { repeat(100) { assertEquals(2, executeOrThrow(requests).size) } }
        }
        answeringQuickly.cancel()
    }

    @Test
    fun `a notification reaches its handler and gets no answer`() = runBlocking {
        val (client, server) = MemoryTransport.pair()
        val received = CompletableDeferred<JsonRpcRequest>()
        val serving = serve(server) {
            scope.launch(start = CoroutineStart.UNDISPATCHED) { requests(log).collect { received.complete(it) } }
        }
        val notification = JsonRpcNotification(log, numbers(5))
        // A lone notification returns an empty list.
        client.connect(JsonRpcSide.Client) { assertEquals(emptyList<JsonRpcResponse>(), executeOrThrow(listOf(notification))) }
        assertEquals(notification, received.await())
        // The server sent nothing back for the notification.
        assertEquals(emptyList<String>(), server.sent)
        serving.cancel()

        // A notification right before the connection closes still reaches its handler
        val closing = Channel<String>(Channel.UNLIMITED)
        closing.send("""{"jsonrpc":"2.0","method":"log","params":[5]}""")
        // The inbox already holds one message and is closed with a transport exception. receive
        // hands the message over and then throws that exception.
        closing.close(JsonRpcTransportException("Connection closed"))
        val logged = mutableListOf<JsonRpcRequest>()
        val closed = MemoryTransport(closing, Channel(Channel.UNLIMITED)).connect(JsonRpcSide.Server) {
            scope.launch(Dispatchers.Unconfined) { requests(log).collect { logged += it } }
        }
        // The close ends the connection as a transport failure, but the log handler got the
        // notification first; its params [5] equal numbers(5).
        assertTrue(closed is JsonRpcTransport.Result.TransportFailure)
        assertEquals(listOf(notification), logged)
    }

    @Test
    fun `an error response reaches the caller with its code`() = runBlocking {
        val (client, server) = MemoryTransport.pair()
        val busy = JsonRpcMethodName("busy")
        val serving = serve(server) {
            answerSums()
            scope.launch(start = CoroutineStart.UNDISPATCHED) {
                requests(busy).collect {
                    // The busy method always answers with server error -32000.
                    val error = JsonRpcError(JsonRpcErrorCode.serverErrorOrThrow(-32000), JsonRpcErrorMessage("Busy"), null)
                    respond(JsonRpcResponse.Error(it.id!!.toResponseId(), error))
                }
            }
        }
        // Empty object params are not an array, so answer returns InvalidParams.
        val params = JsonRpcParams.Object(buildJsonObject { })
        client.connect(JsonRpcSide.Client) {
            // Each call goes alone and must get back an Error, whose code is collected.
            val codes = listOf(JsonRpcMethod(nextId(), sum, params), JsonRpcMethod(nextId(), busy)).map { call ->
                (executeOrThrow(listOf(call)).single() as JsonRpcResponse.Error).error.code
            }
            assertEquals(listOf(JsonRpcErrorCode.InvalidParams, JsonRpcErrorCode.serverErrorOrThrow(-32000)), codes)
        }
        // serverErrorOrThrow refuses -32100 and -31999, while -32000 above passes.
        assertThrows<IllegalArgumentException> { JsonRpcErrorCode.serverErrorOrThrow(-32100) }
        assertThrows<IllegalArgumentException> { JsonRpcErrorCode.serverErrorOrThrow(-31999) }
        serving.cancel()
    }

    @Test
    fun `a server answers messages that it can't use and goes on serving`() = runBlocking {
        val (client, server) = MemoryTransport.pair()
        val serving = serve(server) { answerSums() }
        // Unparsable text, which should get a ParseError answer.
        client.send("{")
        // One batch with three items. The first is an object without method, which is decoded as a
        // response and refused. The second is a bare number, which is not an object. The third is
        // a valid sum call, so two InvalidRequest answers come first, then the result.
        client.send("""[{"foo":1},1,{"jsonrpc":"2.0","id":7,"method":"sum","params":[1,2]}]""")
        // Four answers in all: the parse error, the two refusals and the sum.
        val answers = List(4) { Json.parseToJsonElement(client.receive()).jsonObject }
        // Codes are compared as the JSON text of each error's code field.
        assertEquals(listOf("-32700", "-32600", "-32600"), answers.take(3).map { it.getValue("error").jsonObject.getValue("code").toString() })
        // All three refusals carry a null id.
        assertTrue(answers.take(3).all { it.getValue("id") == JsonNull })
        assertEquals(JsonPrimitive(3), answers[3].getValue("result"))
        serving.cancel()
    }

    @Test
    fun `a client fails the connection on a message that it can't use`() = runBlocking {
        val (client, server) = MemoryTransport.pair()
        // Queued in the client's inbox before it connects. The client refuses it with a transport
        // exception, which ends the connection even though the block would otherwise wait forever.
        server.send("""{"foo":1}""")
        val result = client.connect(JsonRpcSide.Client) { awaitCancellation() }
        assertTrue((result as JsonRpcTransport.Result.TransportFailure).cause is JsonRpcTransportException)
    }
}
