/*
 * Describes a file deletion in a workspace edit's documentChanges: its uri, optional recursive and
 * ignoreIfNotExists options, and an optional annotation key.
 */
package com.jetbrains.lsp.protocol

import kotlinx.serialization.Serializable

@Serializable
public data class DeleteFile(
    val uri: DocumentUri,
    val options: DeleteFileOptions? = null,
    val annotationId: ChangeAnnotationIdentifier? = null,
) : FileChange

@Serializable
public data class DeleteFileOptions(
    val recursive: Boolean? = null,
    val ignoreIfNotExists: Boolean? = null,
)
