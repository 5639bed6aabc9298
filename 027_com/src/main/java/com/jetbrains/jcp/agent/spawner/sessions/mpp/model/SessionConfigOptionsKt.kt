/*
 * Offers a builder-block way to create SessionConfigOptions: any fields the block leaves unset
 * stay null in the result.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlin.contracts.contract

@OptIn(kotlin.contracts.ExperimentalContracts::class)
inline fun SessionConfigOptions(block: SessionConfigOptions.Builder.() -> Unit): SessionConfigOptions {
    // The contract promises exactly one call, so captured vals can be initialized inside the
    // block.
    contract { callsInPlace(block, kotlin.contracts.InvocationKind.EXACTLY_ONCE) }
    val builder = SessionConfigOptions.Builder()
    builder.block()
    return builder.build()
}
