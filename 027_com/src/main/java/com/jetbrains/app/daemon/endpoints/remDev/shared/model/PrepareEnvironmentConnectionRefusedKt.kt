/*
 * Provides a block-based factory that applies the block to a new builder and returns the built
 * refused-connection failure.
 */
@file:JvmName("PrepareEnvironmentConnectionRefusedKt")

package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.InvocationKind
import kotlin.contracts.contract

@OptIn(ExperimentalContracts::class)
public fun PrepareEnvironmentConnectionRefused(block: PrepareEnvironmentConnectionRefused.Builder.() -> Unit): PrepareEnvironmentConnectionRefused {
    contract {
        // Declaring exactly-once invocation lets callers assign captured vals inside the block.
        callsInPlace(block, InvocationKind.EXACTLY_ONCE)
    }
    return PrepareEnvironmentConnectionRefused.Builder().apply(block).build()
}
