/*
 * Lets callers write LaunchRequestConfigV2 { prompt = ... } by running the block once on a new
 * Builder and then building the result.
 */
@file:JvmName("LaunchRequestConfigV2Kt")

package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.InvocationKind.EXACTLY_ONCE
import kotlin.contracts.contract

@OptIn(ExperimentalContracts::class)
fun LaunchRequestConfigV2(block: LaunchRequestConfigV2.Builder.() -> Unit): LaunchRequestConfigV2 {
    contract {
        callsInPlace(block, EXACTLY_ONCE)
    }
    return LaunchRequestConfigV2.Builder().apply(block).build()
}
