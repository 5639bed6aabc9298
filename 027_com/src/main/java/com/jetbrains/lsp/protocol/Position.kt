package com.jetbrains.lsp.protocol

import kotlinx.serialization.Serializable

/** A zero-based line and character offset in a text document. */
@Serializable
public data class Position(
    val line: Int,
    val character: Int,
)
