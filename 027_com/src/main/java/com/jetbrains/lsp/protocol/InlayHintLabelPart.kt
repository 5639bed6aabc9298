package com.jetbrains.lsp.protocol

import kotlinx.serialization.Serializable

/** A part of an inlay hint's label, with its own tooltip and the location it points at. */
@Serializable
public data class InlayHintLabelPart(
    val value: String,
    val tooltip: OrString<MarkupContent>? = null,
    val location: Location? = null,
)
