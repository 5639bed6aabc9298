package com.jetbrains.lsp.protocol

/** A URI that is not a document's (a workspace folder's): a string, as it travels. */
public typealias URI = String
