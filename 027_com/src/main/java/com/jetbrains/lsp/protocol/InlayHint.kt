package com.jetbrains.lsp.protocol

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Inlay hint information.
 */
@Serializable
data class InlayHint(
    /**
     * The position of this hint.
     */
    val position: Position,

    /**
     * The label of this hint. A human readable string or an array of
     * InlayHintLabelPart label parts.
     */
    val label: OrString<List<InlayHintLabelPart>>,

    /**
     * The kind of this hint.
     */
    val kind: InlayHintKind?,

    /**
     * Optional text edits to apply when accepting this inlay hint.
     */
    val textEdits: List<@Serializable(with = TextEditSerializer::class) TextEdit>?,

    /**
     * The tooltip text when you hover over this item.
     */
    val tooltip: OrString<MarkupContent>?,

    /**
     * Render padding before the hint.
     */
    val paddingLeft: Boolean?,

    /**
     * Render padding after the hint.
     */
    val paddingRight: Boolean?,

    /**
     * A data entry field.
     */
    val data: JsonElement?
)
