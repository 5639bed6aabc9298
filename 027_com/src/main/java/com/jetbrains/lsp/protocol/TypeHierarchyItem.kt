package com.jetbrains.lsp.protocol

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Decoding fails if name, kind, uri, range or selectionRange is missing, because they have no
 * defaults; tags, detail and data may be absent. data is a JsonElement, so it can hold any JSON
 * value.
 */
@Serializable
data class TypeHierarchyItem(
    /**
     * The name of this item.
     */
    val name: String,
    /**
     * The kind of this item.
     */
    val kind: SymbolKind,
    /**
     * Tags for this item.
     */
    @Serializable(with = SymbolTagListSerializer::class)
    val tags: List<SymbolTag>? = null,
    /**
     * More detail for this item, e.g. the signature of a function.
     */
    val detail: String? = null,
    /**
     * The resource identifier of this item.
     */
    val uri: DocumentUri,
    /**
     * The range enclosing this symbol not including leading/trailing whitespace
     * but everything else, e.g. comments and code.
     */
    val range: Range,
    /**
     * The range that should be selected and revealed when this symbol is being
     * picked, e.g. the name of a function. Must be contained by the
     * [range].
     */
    val selectionRange: Range,
    /**
     * A data entry field that is preserved between a type hierarchy prepare and
     * supertypes or subtypes requests.
     */
    val data: JsonElement? = null
)
