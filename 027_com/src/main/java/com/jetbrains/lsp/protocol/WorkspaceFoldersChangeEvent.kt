/*
 * Serializable record of the workspace folders added and removed in a single change.
 */
package com.jetbrains.lsp.protocol

import kotlinx.serialization.Serializable

@Serializable
public data class WorkspaceFoldersChangeEvent(
    public val added: List<WorkspaceFolder>,
    public val removed: List<WorkspaceFolder>,
)
