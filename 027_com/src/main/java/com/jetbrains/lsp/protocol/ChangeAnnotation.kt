package com.jetbrains.lsp.protocol

import kotlinx.serialization.Serializable

/** Describes a group of changes of a workspace edit, and whether the user confirms them first. */
@Serializable
public data class ChangeAnnotation(
    val label: String,
    val needsConfirmation: Boolean? = null,
    val description: String? = null,
)
