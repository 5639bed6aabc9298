package com.jetbrains.lsp.protocol

import kotlinx.serialization.Serializable

/**
 * Params for the CodeLensRequest.
 */
@Serializable
data class CodeLensParams
(
    val textDocument: TextDocumentIdentifier,
    override val workDoneToken: ProgressToken? = null,
    override val partialResultToken: ProgressToken? = null,
) : WorkDoneProgressParams, PartialResultParams
