package com.jetbrains.lsp.protocol

import kotlinx.serialization.Serializable

/** A range in a text document; the end is exclusive. */
@Serializable
public data class Range(
    val start: Position,
    val end: Position,
)
