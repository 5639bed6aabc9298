/*
 * Inlay hint kinds travel as the integers 1 and 2; any number with no matching kind decodes as
 * Type.
 */
package com.jetbrains.lsp.protocol

import kotlinx.serialization.Serializable

@Serializable(InlayHintKind.Serializer::class)
public enum class InlayHintKind(public val value: Int) {
    Type(1), Parameter(2);

    public class Serializer : EnumAsIntSerializer<InlayHintKind>("InlayHintKind", { it.value }, { id -> entries.getOrNull(id - 1) }, Type)
}
