/*
 * DSL factory: the block sets items and total on a fresh Builder exactly once, then build creates
 * the response, throwing if either was left unset.
 */
@file:JvmName("GetTasksResponseKt")

package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.InvocationKind
import kotlin.contracts.contract

@OptIn(ExperimentalContracts::class)
public fun GetTasksResponse(block: GetTasksResponse.Builder.() -> Unit): GetTasksResponse {
  contract {
    callsInPlace(block, InvocationKind.EXACTLY_ONCE)
  }
  return GetTasksResponse.Builder().apply(block).build()
}
