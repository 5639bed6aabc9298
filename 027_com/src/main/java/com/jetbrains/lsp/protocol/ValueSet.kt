package com.jetbrains.lsp.protocol

import kotlinx.serialization.Serializable

/** The values of a kind that a client supports. */
@Serializable
public data class ValueSet<T>(
    val valueSet: List<T>,
)
