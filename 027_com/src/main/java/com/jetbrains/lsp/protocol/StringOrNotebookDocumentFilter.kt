/*
 * Keeps the raw JSON element and leaves its string-or-filter shape undecoded.
 */
package com.jetbrains.lsp.protocol

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
@JvmInline
value class StringOrNotebookDocumentFilter(val value: JsonElement)
