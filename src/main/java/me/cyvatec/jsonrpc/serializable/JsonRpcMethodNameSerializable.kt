/*
 * Wraps a raw method-name string for kotlinx serialization and converts it to a typed
 * JsonRpcMethodName.
 */
package me.cyvatec.jsonrpc.serializable

import kotlinx.serialization.Serializable
import me.cyvatec.jsonrpc.JsonRpcMethodName

@Serializable
@JvmInline
value class JsonRpcMethodNameSerializable(val string: String) {
    fun typed(): JsonRpcMethodName = JsonRpcMethodName(string)
}
