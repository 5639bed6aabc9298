/*
 * Builds a MirrorInfo from a block run exactly once on a new Builder, and the contract lets the
 * compiler rely on that.
 */
@file:JvmName("MirrorInfoKt")

package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.InvocationKind.EXACTLY_ONCE
import kotlin.contracts.contract

@OptIn(ExperimentalContracts::class)
fun MirrorInfo(block: MirrorInfo.Builder.() -> Unit): MirrorInfo {
    contract {
        callsInPlace(block, EXACTLY_ONCE)
    }
    return MirrorInfo.Builder().apply(block).build()
}
