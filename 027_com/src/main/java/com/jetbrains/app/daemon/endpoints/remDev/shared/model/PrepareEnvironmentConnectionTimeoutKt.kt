/*
 * Provides a block-based factory that applies the block to a new builder and returns the built
 * timed-out-connection failure.
 */
@file:JvmName("PrepareEnvironmentConnectionTimeoutKt")

package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.InvocationKind
import kotlin.contracts.contract

@OptIn(ExperimentalContracts::class)
public fun PrepareEnvironmentConnectionTimeout(block: PrepareEnvironmentConnectionTimeout.Builder.() -> Unit): PrepareEnvironmentConnectionTimeout {
    contract {
        // Exactly-once invocation lets the compiler accept val assignments made inside the block.
        callsInPlace(block, InvocationKind.EXACTLY_ONCE)
    }
    return PrepareEnvironmentConnectionTimeout.Builder().apply(block).build()
}
