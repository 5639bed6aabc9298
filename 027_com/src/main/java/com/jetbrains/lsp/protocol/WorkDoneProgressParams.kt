package com.jetbrains.lsp.protocol

/** The parameters of a request that may report its progress under the given token. */
public interface WorkDoneProgressParams {
    public val workDoneToken: ProgressToken?
}
