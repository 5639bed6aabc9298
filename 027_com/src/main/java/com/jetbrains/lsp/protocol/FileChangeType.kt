/*
 * Kinds of file change with int codes 1 to 3, which the serializer decodes by position.
 */
package com.jetbrains.lsp.protocol

import kotlinx.serialization.Serializable

@Serializable(FileChangeTypeSerializer::class)
public enum class FileChangeType(
    public val value: Int
) {
    Created(1),
    Changed(2),
    Deleted(3),

    ;

    public companion object
}
