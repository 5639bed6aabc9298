/*
 * Text paired with its markup kind, which JSON carries as the string plaintext or markdown.
 */
package com.jetbrains.lsp.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class MarkupContent(
    val kind: MarkupKind,
    val value: String,
)

@Serializable
public enum class MarkupKind {
    @SerialName("plaintext") PlainText,
    @SerialName("markdown") Markdown,
}
