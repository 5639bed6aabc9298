package com.jetbrains.lsp.protocol

import kotlinx.serialization.Serializable

/**
 * A parameter literal used in inline completion requests.
 */
@Serializable
public data class InlineCompletionParams(
    override val textDocument: TextDocumentIdentifier,
    override val position: Position,
    val context: InlineCompletionContext,
    override val workDoneToken: ProgressToken? = null,
) : TextDocumentPositionParams, WorkDoneProgressParams
