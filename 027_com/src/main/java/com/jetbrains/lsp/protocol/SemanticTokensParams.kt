/*
 * Holds the parameters of an LSP semantic tokens request: the target document plus optional
 * progress tokens.
 */
package com.jetbrains.lsp.protocol

import kotlinx.serialization.Serializable

/**
 * Both progress tokens default to null, so callers may supply only the document identifier.
 */
@Serializable
public data class SemanticTokensParams(
    val textDocument: TextDocumentIdentifier,
    override val workDoneToken: ProgressToken? = null,
    override val partialResultToken: ProgressToken? = null
) : WorkDoneProgressParams, PartialResultParams
