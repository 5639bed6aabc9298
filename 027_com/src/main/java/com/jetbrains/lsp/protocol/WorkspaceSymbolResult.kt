/*
 * Represents a workspace symbol result as one of two list shapes, and decodes JSON by looking at
 * its content to choose between them.
 */
package com.jetbrains.lsp.protocol

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

@Serializable(with = WorkspaceSymbolResult.Serializer::class)
public sealed interface WorkspaceSymbolResult {
    @Serializable
    @JvmInline
    public value class SymbolInformations(public val value: List<SymbolInformation>) : WorkspaceSymbolResult

    @Serializable
    @JvmInline
    public value class WorkspaceSymbols(public val value: List<WorkspaceSymbol>) : WorkspaceSymbolResult

    public class Serializer : JsonContentPolymorphicSerializer<WorkspaceSymbolResult>(WorkspaceSymbolResult::class) {
        // An element carrying a "deprecated" key is taken as a SymbolInformation.
        private fun isSymbolInformation(element: JsonElement): Boolean = element is JsonObject && element.containsKey("deprecated")
        override fun selectDeserializer(element: JsonElement): DeserializationStrategy<WorkspaceSymbolResult> {
            // Any JSON that is not an array, such as an object or null, is rejected with a
            // SerializationException.
            return when (element) {
                is JsonArray -> if (element.isNotEmpty() && isSymbolInformation(element[0]))
                    SymbolInformations.serializer()
                else
                    WorkspaceSymbols.serializer()

                else -> throw SerializationException("Expected an array of either WorkspaceSymbol or SymbolInformation.")
            }
        }
    }
}
