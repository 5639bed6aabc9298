/*
 * Builds a TaskV1SessionsInner by running the block on a new Builder and returning the result of
 * its build call.
 */
@file:JvmName("TaskV1SessionsInnerKt")

package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.InvocationKind.EXACTLY_ONCE
import kotlin.contracts.contract

@OptIn(ExperimentalContracts::class)
public fun TaskV1SessionsInner(block: TaskV1SessionsInner.Builder.() -> kotlin.Unit): TaskV1SessionsInner {
    // The exactly-once contract lets callers assign vals inside the block.
    contract {
        callsInPlace(block, EXACTLY_ONCE)
    }
    val builder = TaskV1SessionsInner.Builder()
    block(builder)
    return builder.build()
}
