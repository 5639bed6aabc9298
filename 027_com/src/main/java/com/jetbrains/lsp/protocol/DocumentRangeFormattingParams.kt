package com.jetbrains.lsp.protocol

import kotlinx.serialization.Serializable

/**
 * The parameters of a document range formatting request.
 */
@Serializable
public data class DocumentRangeFormattingParams(
    /**
     * The document to format.
     */
    public val textDocument: TextDocumentIdentifier,
    /**
     * The range to format
     */
    public val range: Range,
    /**
     * The format options
     */
    public val options: FormattingOptions,
    /**
     * An optional token that a server can use to report work done progress.
     */
    public override val workDoneToken: ProgressToken? = null,
) : WorkDoneProgressParams
