package com.jetbrains.lsp.protocol

/** The key of a change annotation in a workspace edit's changeAnnotations. */
public typealias ChangeAnnotationIdentifier = String
