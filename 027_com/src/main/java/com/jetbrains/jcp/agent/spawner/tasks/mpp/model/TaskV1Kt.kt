/*
 * Builds a TaskV1 by running the block on a new Builder and then calling build, which throws if
 * any property was left unset.
 */
@file:JvmName("TaskV1Kt")

package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.InvocationKind.EXACTLY_ONCE
import kotlin.contracts.contract

@OptIn(ExperimentalContracts::class)
public inline fun TaskV1(block: TaskV1.Builder.() -> kotlin.Unit): TaskV1 {
    contract {
        callsInPlace(block, EXACTLY_ONCE)
    }
    val builder = TaskV1.Builder()
    block(builder)
    return builder.build()
}
