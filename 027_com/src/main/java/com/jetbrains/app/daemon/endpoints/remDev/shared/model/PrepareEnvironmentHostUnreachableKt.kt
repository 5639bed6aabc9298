/*
 * Provides the builder function for PrepareEnvironmentHostUnreachable. Builder takes no settings,
 * so the block runs once only for its side effects before build().
 */
@file:JvmName("PrepareEnvironmentHostUnreachableKt")

package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.InvocationKind
import kotlin.contracts.contract

@OptIn(ExperimentalContracts::class)
fun PrepareEnvironmentHostUnreachable(block: PrepareEnvironmentHostUnreachable.Builder.() -> Unit):
    PrepareEnvironmentHostUnreachable {
  contract {
    callsInPlace(block, InvocationKind.EXACTLY_ONCE)
  }
  return PrepareEnvironmentHostUnreachable.Builder().apply(block).build()
}
