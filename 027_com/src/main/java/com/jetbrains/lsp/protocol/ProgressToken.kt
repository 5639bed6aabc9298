package com.jetbrains.lsp.protocol

/** The token that progress notifications of a request carry: an integer or a string. */
public typealias ProgressToken = StringOrInt
