package com.jetbrains.lsp.protocol

import kotlinx.serialization.Serializable

/**
 * Create file operation.
 */
@Serializable
public data class CreateFile(
    /**
     * The resource to create.
     */
    val uri: DocumentUri,
    /**
     * Additional options
     */
    val options: CreateFileOptions? = null,
    val annotationId: ChangeAnnotationIdentifier? = null,
) : FileChange
