package com.jetbrains.lsp.protocol

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a client that omits any field still decodes; null means the
 * client stated nothing, which is not the same as false.
 */
@Serializable
public data class FoldingRangeClientCapabilities(
    /**
     * Whether the implementation supports dynamic registration for folding range
     * providers. If this is set to `true` the client supports the new
     * `FoldingRangeRegistrationOptions` return value for the corresponding
     * server capability as well.
     */
    val dynamicRegistration: Boolean? = null,

    /**
     * The maximum number of folding ranges that the client prefers to receive per document. The value serves as a
     * hint, servers are free to follow the limit.
     */
    val rangeLimit: Int? = null,

    /**
     * If set, the client signals that it only supports folding complete lines. If set, client will
     * ignore specified `startCharacter` and `endCharacter` properties in a FoldingRange.
     */
    val lineFoldingOnly: Boolean? = null,

    /**
     * Specific options for the folding range kind.
     */
    val foldingRangeKind: ValueSet<FoldingRangeKind>? = null,

    /**
     * Specific options for the folding range.
     */
    val foldingRange: FoldingRange? = null,
) {

    /**
     * Inside this class, the name FoldingRange means this nested capability holder, not a folding
     * range item, so the foldingRange property above has this type.
     */
    @Serializable
    public data class FoldingRange(
        /**
         * If set, the client signals that the client supports `collapsedText` property in
         * folding range items.
         */
        val collapsedText: Boolean? = null,
    )
}
