package com.jetbrains.lsp.protocol

import kotlinx.serialization.Serializable

/**
 * Null fields are left unset; overwrite takes precedence over ignoreIfExists.
 */
@Serializable
public data class CreateFileOptions(
    /**
     * Overwrite existing file.
     */
    val overwrite: Boolean? = null,
    /**
     * Ignore if exists.
     */
    val ignoreIfExists: Boolean? = null,
)
