package com.jetbrains.lsp.protocol

/** A document's URI as it travels in the protocol: a string. */
public typealias DocumentUri = String
