/*
 * Names a text document by its URI alone, with no version.
 */
package com.jetbrains.lsp.protocol

import kotlinx.serialization.Serializable

@Serializable
public data class TextDocumentIdentifier(
    val uri: DocumentUri,
)
