/*
 * Builder-style factory: the lambda configures a fresh Builder, and build copies its fields into a
 * new settings object. The contract tells the compiler the block runs exactly once, in place.
 */
@file:JvmName("CreateTaskRequestV1RepositoriesInnerVcsSettingsKt")

package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.InvocationKind
import kotlin.contracts.contract

@OptIn(ExperimentalContracts::class)
public fun CreateTaskRequestV1RepositoriesInnerVcsSettings(block: CreateTaskRequestV1RepositoriesInnerVcsSettings.Builder.() -> Unit): CreateTaskRequestV1RepositoriesInnerVcsSettings {
  contract {
    callsInPlace(block, InvocationKind.EXACTLY_ONCE)
  }
  return CreateTaskRequestV1RepositoriesInnerVcsSettings.Builder().apply(block).build()
}
