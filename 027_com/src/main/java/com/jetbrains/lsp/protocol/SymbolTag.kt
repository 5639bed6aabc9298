/*
 * One tag, Deprecated as 1, written as an integer and read back by position. The list serializer
 * applies that per-element serializer to fields holding lists of tags.
 */
package com.jetbrains.lsp.protocol

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

@Serializable(SymbolTag.Serializer::class)
public enum class SymbolTag(public val value: Int) {
    Deprecated(1);

    public class Serializer : EnumAsIntSerializer<SymbolTag>("SymbolTag", { it.value }, { id -> entries.getOrNull(id - 1) }, Deprecated)
}

/** A symbol's tags, as a list of their numbers. */
public class SymbolTagListSerializer : KSerializer<List<SymbolTag>> by ListSerializer(SymbolTag.Serializer())
