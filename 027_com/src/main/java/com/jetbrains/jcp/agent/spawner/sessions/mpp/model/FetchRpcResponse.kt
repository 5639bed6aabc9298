/*
 * Models a response that holds exactly one of two variants, a connection with a session id or an
 * error with a session id, and keeps that rule from construction through JSON. Every path that
 * creates an instance ends in the init check, whether it comes from the builder DSL at the bottom
 * or from the custom serializer. On the wire there is no wrapper. The serializer writes the set
 * variant's own JSON, and on reading it tries each variant's serializer against the same element.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder

@Serializable(with = FetchRpcResponse.Serializer::class)
public class FetchRpcResponse internal constructor(
    @SerialName("rpcConnectionWithSessionId")
    public val rpcConnectionWithSessionId: RpcConnectionWithSessionId? = null,
    @SerialName("errorWithSessionId")
    public val errorWithSessionId: ErrorWithSessionId? = null,
) {
    /**
     * Runs on every construction, including builder and deserialization; with both null or both
     * set the count is 0 or 2 and an IllegalArgumentException is thrown.
     */
    init {
        val notNullCount = listOf(rpcConnectionWithSessionId, errorWithSessionId).count { it != null }

        require(notNullCount == 1) {
            "Exactly 1 variant must be non-null for FetchRpcResponse, got $notNullCount"
        }
    }

    public override fun toString(): String = buildString {
            append("FetchRpcResponse(")
            append("rpcConnectionWithSessionId=$rpcConnectionWithSessionId, ")
            append("errorWithSessionId=$errorWithSessionId")
            append(")")
        
        }

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FetchRpcResponse) return false
        if (rpcConnectionWithSessionId != other.rpcConnectionWithSessionId) return false
        if (errorWithSessionId != other.errorWithSessionId) return false
        return true
    }

    public override fun hashCode(): Int {
        // The unset field contributes 0, so a connection whose hash is 5 gives 31 * 5 = 155, while
        // an error whose hash is 5 gives 5.
        var result = rpcConnectionWithSessionId?.hashCode() ?: 0
        result = 31 * result + (errorWithSessionId?.hashCode() ?: 0)
        return result
    }

    @Suppress("UNCHECKED_CAST")
    public class Builder internal constructor() {
        public var rpcConnectionWithSessionId: RpcConnectionWithSessionId? = null
        public var errorWithSessionId: ErrorWithSessionId? = null
        internal fun build(): FetchRpcResponse = FetchRpcResponse(rpcConnectionWithSessionId, errorWithSessionId)
    }

    internal object Serializer : KSerializer<FetchRpcResponse> {
        override val descriptor: SerialDescriptor = buildClassSerialDescriptor("FetchRpcResponse") {
            element("rpcConnectionWithSessionId", RpcConnectionWithSessionId.serializer().nullable.descriptor)
            element("errorWithSessionId", ErrorWithSessionId.serializer().nullable.descriptor)
        }

        /**
         * Only JSON encoders are accepted; the set variant is written as its own element, with no
         * field saying which variant it is.
         */
        override fun serialize(encoder: Encoder, `value`: FetchRpcResponse) {
            val jsonEncoder = encoder as? JsonEncoder ?: error("FetchRpcResponse.Serializer can be used only with JSON format")
            when {
                value.rpcConnectionWithSessionId != null -> jsonEncoder.encodeJsonElement(jsonEncoder.json.encodeToJsonElement(RpcConnectionWithSessionId.serializer(), value.rpcConnectionWithSessionId))
                value.errorWithSessionId != null -> jsonEncoder.encodeJsonElement(jsonEncoder.json.encodeToJsonElement(ErrorWithSessionId.serializer(), value.errorWithSessionId))
                else -> error("At least one variant must be non-null in FetchRpcResponse")
            }
        }

        override fun deserialize(decoder: Decoder): FetchRpcResponse {
            val jsonDecoder = decoder as? JsonDecoder ?: error("FetchRpcResponse.Serializer can be used only with JSON format")
            val jsonElement = jsonDecoder.decodeJsonElement()
            
            // Each variant is decoded independently; a variant that fails to decode is left null
            val variants = listOf(
                { jsonDecoder.json.decodeFromJsonElement(RpcConnectionWithSessionId.serializer(), jsonElement) },
                { jsonDecoder.json.decodeFromJsonElement(ErrorWithSessionId.serializer(), jsonElement) },
            ).mapNotNull {
                try {
                    it()
                } catch (_: Throwable) {
                    null
                }
            }
            
            // If the element decodes as both variants, both fields are set and the init check
            // throws; if it decodes as neither, both are null and it throws as well.
            return FetchRpcResponse(
                rpcConnectionWithSessionId = variants.mapNotNull { it as? RpcConnectionWithSessionId }.singleOrNull(),
                errorWithSessionId = variants.mapNotNull { it as? ErrorWithSessionId }.singleOrNull(),
            )
        }
    }

    public companion object {
    }
}

/**
 * Public way to build, since the Builder constructor and build() are internal; the block must set
 * exactly one property.
 */
public fun FetchRpcResponse(block: FetchRpcResponse.Builder.() -> Unit): FetchRpcResponse =
    FetchRpcResponse.Builder().apply(block).build()
