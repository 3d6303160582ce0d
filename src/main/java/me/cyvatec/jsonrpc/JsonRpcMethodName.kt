/*
 * Wraps a method name string as its own type and converts it for serialization.
 */
package me.cyvatec.jsonrpc

import me.cyvatec.jsonrpc.serializable.JsonRpcMethodNameSerializable

@JvmInline
value class JsonRpcMethodName(val string: String) {
    fun serializable(): JsonRpcMethodNameSerializable = JsonRpcMethodNameSerializable(string)

}
