/*
 * Checks decoding by running JSON text through a wire-form serializer and then typed(). A rule
 * broken at either step shows up as an exception or as a wrong typed value.
 */
package me.cyvatec.jsonrpc

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import me.cyvatec.jsonrpc.serializable.JsonRpcRequestSerializable
import me.cyvatec.jsonrpc.serializable.JsonRpcResponseSerializable
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class JsonRpcDecodingTest {
    private fun request(json: String) = Json.decodeFromString(JsonRpcRequestSerializable.serializer(), json).typed()
    private fun response(json: String) = Json.decodeFromString(JsonRpcResponseSerializable.serializer(), json).typed()

    @Test
    fun `ids, params and results follow the rules`() {
        // A string id stays a string id, not a number.
        assertEquals(JsonRpcRequestId.String("1"), request("""{"jsonrpc":"2.0","id":"1","method":"m"}""").id)
        assertTrue(request("""{"jsonrpc":"2.0","method":"m","params":{"a":1}}""").let { it is JsonRpcNotification && it.params is JsonRpcParams.Object })
        // Fractional and boolean ids are refused.
        for (id in listOf("1.5", "true")) {
            assertThrows<SerializationException> { request("""{"jsonrpc":"2.0","id":$id,"method":"m"}""") }
        }
        // Params given as a bare number are refused.
        assertThrows<SerializationException> { request("""{"jsonrpc":"2.0","id":1,"method":"m","params":1}""") }

        // An explicit null result decodes as a Success holding JsonNull, and a null id as
        // JsonRpcResponseId.Null.
        assertEquals(JsonRpcResponse.Success(JsonRpcResponseId.Null, JsonNull), response("""{"jsonrpc":"2.0","id":null,"result":null}"""))
        val error = """"error":{"code":-32600,"message":"Invalid Request"}"""
        assertEquals(JsonRpcErrorCode.InvalidRequest, (response("""{"jsonrpc":"2.0","id":1,$error}""") as JsonRpcResponse.Error).error.code)
        // A response with neither result nor error, or with both, is refused.
        for (both in listOf("""{"jsonrpc":"2.0","id":1}""", """{"jsonrpc":"2.0","id":1,"result":1,$error}""")) {
            assertThrows<SerializationException> { response(both) }
        }
        // Encoding a Success and decoding it again gives back an equal value.
        val success = JsonRpcResponse.Success(JsonRpcResponseId.Long(1), JsonNull)
        assertEquals(success, response(Json.encodeToString(JsonRpcResponseSerializable.serializer(), success.serializable())))
    }
}
