/*
 * Folding range kinds serialize as the lowercase strings given by SerialName, not as their
 * constant names.
 */
package com.jetbrains.lsp.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public enum class FoldingRangeKind {
    @SerialName("comment") Comment,
    @SerialName("imports") Imports,
    @SerialName("region") Region,
}
