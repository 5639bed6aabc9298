/*
 * Formatting settings: tabSize and insertSpaces must be present when decoding, while the three
 * newline and whitespace flags may be absent.
 */
package com.jetbrains.lsp.protocol

import kotlinx.serialization.Serializable

@Serializable
public data class FormattingOptions(
    val tabSize: Int,
    val insertSpaces: Boolean,
    val trimTrailingWhitespace: Boolean? = null,
    val insertFinalNewline: Boolean? = null,
    val trimFinalNewlines: Boolean? = null,
)
