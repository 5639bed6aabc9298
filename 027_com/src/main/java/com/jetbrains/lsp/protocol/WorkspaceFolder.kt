/*
 * Serializable value pairing a folder URI with its name; equality compares both fields.
 */
package com.jetbrains.lsp.protocol

import kotlinx.serialization.Serializable

@Serializable
public data class WorkspaceFolder(
    public val uri: URI,
    public val name: String,
)
