package com.jetbrains.lsp.protocol

import kotlinx.serialization.Serializable

/** A document and the version an edit was made against; a null version means the document is not open. */
@Serializable
public data class OptionalVersionedTextDocumentIdentifier(
    val uri: DocumentUri,
    val version: Int? = null,
)
