/*
 * Encodes FileChangeType as its int; decoding takes entries[id - 1], so 3 gives Deleted.
 */
package com.jetbrains.lsp.protocol

public class FileChangeTypeSerializer : EnumAsIntSerializer<FileChangeType>(
    "FileChangeType",
    { it.value },
    { id -> FileChangeType.entries.getOrNull(id - 1) },
    FileChangeType.Changed
)
