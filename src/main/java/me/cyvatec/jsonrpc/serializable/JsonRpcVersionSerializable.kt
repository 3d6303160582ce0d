/*
 * Serializes the version as the string "2.0" and maps the decoded constant to JsonRpcVersion.
 */
package me.cyvatec.jsonrpc.serializable

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import me.cyvatec.jsonrpc.JsonRpcVersion

@Serializable
enum class JsonRpcVersionSerializable {

    @SerialName("2.0")
    VERSION_2_0;

    /**
     * The when is exhaustive, so any added constant must be mapped here to compile.
     */
    fun typed(): JsonRpcVersion = when(this) {
        VERSION_2_0 -> JsonRpcVersion.Version_2_0
    }

}
