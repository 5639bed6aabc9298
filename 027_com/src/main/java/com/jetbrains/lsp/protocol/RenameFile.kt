/*
 * A file rename inside a workspace edit, with options for an existing target and an optional
 * change annotation id.
 */
package com.jetbrains.lsp.protocol

import kotlinx.serialization.Serializable

@Serializable
public data class RenameFile(
    val oldUri: DocumentUri,
    val newUri: DocumentUri,
    val options: RenameFileOptions? = null,
    val annotationId: ChangeAnnotationIdentifier? = null,
) : FileChange

@Serializable
public data class RenameFileOptions(
    val overwrite: Boolean? = null,
    val ignoreIfExists: Boolean? = null,
)
