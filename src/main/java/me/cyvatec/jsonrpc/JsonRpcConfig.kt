/*
 * Bundles the side, JSON codec and request-batching flag for a connection.
 */
package me.cyvatec.jsonrpc

import kotlinx.serialization.json.Json

public class JsonRpcConfig(
    public val side: JsonRpcSide,
    public val json: Json = Json.Default,
    public val batchRequests: Boolean = true
)
