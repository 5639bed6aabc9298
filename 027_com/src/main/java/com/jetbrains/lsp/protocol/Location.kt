package com.jetbrains.lsp.protocol

import kotlinx.serialization.Serializable

/** A range inside a document. */
@Serializable
public data class Location(
    val uri: DocumentUri,
    val range: Range,
)
