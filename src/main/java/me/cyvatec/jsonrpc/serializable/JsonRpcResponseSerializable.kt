/*
 * Holds the wire form of a response for kotlinx.serialization. Construction, during decoding too,
 * throws SerializationException unless exactly one of result and error is present. So typed() can
 * pick Success or Error by looking at error alone.
 */
package me.cyvatec.jsonrpc.serializable

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import me.cyvatec.jsonrpc.JsonRpcResponse

@Serializable
data class JsonRpcResponseSerializable(
    val jsonrpc: JsonRpcVersionSerializable,
    val id: JsonRpcResponseIdSerializable,
    @Serializable(with = ResultSerializer::class)
    val result: JsonElement? = null,
    val error: JsonRpcErrorSerializable? = null
) {
    init { check() }

    // A response has either a result or an error
    private fun check() {
        // {"id":1} leaves both null and throws, as does a message with both. "result":null passes,
        // because ResultSerializer reads it as JsonNull.
        if ((result == null) == (error == null)) throw SerializationException("Must have either result or error")
    }

    fun typed(): JsonRpcResponse = when (error) {
        null -> JsonRpcResponse.Success(id = id.typed(), result = result!!, jsonrpc = jsonrpc.typed())
        else -> JsonRpcResponse.Error(id = id.typed(), error = error.typed(), jsonrpc = jsonrpc.typed())
    }

    // Reads "result": null as JsonNull, so that a null result stays apart from a missing one
    private object ResultSerializer : KSerializer<JsonElement?> {
        /**
         * The nullable descriptor lets the field be missing and default to null. deserialize never
         * yields null, and serialize writes null as JsonNull.
         */
        override val descriptor = JsonElement.serializer().nullable.descriptor
        override fun serialize(encoder: Encoder, value: JsonElement?) =
            JsonElement.serializer().serialize(encoder, value ?: JsonNull)
        override fun deserialize(decoder: Decoder): JsonElement = JsonElement.serializer().deserialize(decoder)
    }
}
