package com.jetbrains.lsp.protocol

/** The parameters of a request made at a position in a document. */
public interface TextDocumentPositionParams {
    public val textDocument: TextDocumentIdentifier
    public val position: Position
}
