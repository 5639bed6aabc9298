package com.jetbrains.lsp.protocol

import kotlinx.serialization.Serializable

/** Replaces the text of a range; an annotated edit names its change annotation. */
@Serializable
public data class TextEdit(
    val range: Range,
    val newText: String,
    val annotationId: ChangeAnnotationIdentifier? = null,
)
