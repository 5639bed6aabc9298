/*
 * Describes a workspace symbol whose location is either a full location or a bare URI, and picks
 * the decoder for that location from the shape of the incoming JSON.
 */
package com.jetbrains.lsp.protocol

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

@Serializable
data class WorkspaceSymbol(
    val name: String,
    val kind: SymbolKind,
    @Serializable(with = SymbolTagListSerializer::class) val tags: List<SymbolTag>?,
    val containerName: String?,
    val location: SymbolLocation,
    val data: JsonElement?,
) {
    @Serializable(with = SymbolLocation.Serializer::class)
    sealed interface SymbolLocation {
        /**
         * As a value class, Full is encoded as the wrapped Location itself, so its JSON has the
         * same fields as a Location, including "range".
         */
        @JvmInline
        @Serializable
        value class Full(val value: Location) : SymbolLocation

        @Serializable
        data class Partial(val uri: DocumentUri) : SymbolLocation

        class Serializer : JsonContentPolymorphicSerializer<SymbolLocation>(SymbolLocation::class) {
            // An object with a "range" is a full location; anything else carries only a URI.
            override fun selectDeserializer(element: JsonElement): DeserializationStrategy<SymbolLocation> {
                // For example, {"uri": "...", "range": {...}} decodes as Full, while {"uri":
                // "..."} decodes as Partial.
                return if (element is JsonObject && element.containsKey("range")) {
                    Full.serializer()
                } else {
                    Partial.serializer()
                }
            }
        }
    }
}
