package com.jetbrains.lsp.protocol

/** The parameters of a request that may stream partial results under the given token. */
public interface PartialResultParams {
    public val partialResultToken: ProgressToken?
}
