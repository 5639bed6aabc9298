package com.jetbrains.lsp.protocol

/** One entry of a workspace edit's documentChanges: a document's edits or a file operation. */
public sealed interface FileChange
