/*
 * Provides a constructor-like builder function for PrepareEnvironmentForwardingProhibited: the
 * block runs on a fresh Builder, and build() then returns the result.
 */
@file:JvmName("PrepareEnvironmentForwardingProhibitedKt")

package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.InvocationKind
import kotlin.contracts.contract

@OptIn(ExperimentalContracts::class)
fun PrepareEnvironmentForwardingProhibited(block: PrepareEnvironmentForwardingProhibited.Builder.() -> Unit):
    PrepareEnvironmentForwardingProhibited {
  // Declaring exactly one in-place call lets callers assign captured vals inside the block.
  contract {
    callsInPlace(block, InvocationKind.EXACTLY_ONCE)
  }
  return PrepareEnvironmentForwardingProhibited.Builder().apply(block).build()
}
