/*
 * A named symbol with its kind and location, whose tags travel as a list of numbers.
 */
package com.jetbrains.lsp.protocol

import kotlinx.serialization.Serializable

@Serializable
public data class SymbolInformation(
    val name: String,
    val kind: SymbolKind,
    @Serializable(with = SymbolTagListSerializer::class) val tags: List<SymbolTag>? = null,
    val deprecated: Boolean? = null,
    val location: Location,
    val containerName: String? = null,
)
