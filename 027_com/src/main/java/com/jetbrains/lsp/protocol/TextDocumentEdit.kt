package com.jetbrains.lsp.protocol

import kotlinx.serialization.Serializable

/** Edits of one document, made against the given version. */
@Serializable
public data class TextDocumentEdit(
    val textDocument: OptionalVersionedTextDocumentIdentifier,
    val edits: List<@Serializable(with = TextEditSerializer::class) TextEdit>,
) : FileChange
