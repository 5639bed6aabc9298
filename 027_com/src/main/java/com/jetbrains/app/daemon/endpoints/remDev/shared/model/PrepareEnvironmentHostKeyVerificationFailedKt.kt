/*
 * Provides the builder function for PrepareEnvironmentHostKeyVerificationFailed: the block must
 * set host on a new Builder before build() creates the failure.
 */
@file:JvmName("PrepareEnvironmentHostKeyVerificationFailedKt")

package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.InvocationKind
import kotlin.contracts.contract

@OptIn(ExperimentalContracts::class)
fun PrepareEnvironmentHostKeyVerificationFailed(block: PrepareEnvironmentHostKeyVerificationFailed.Builder.() -> Unit):
    PrepareEnvironmentHostKeyVerificationFailed {
  contract {
    callsInPlace(block, InvocationKind.EXACTLY_ONCE)
  }
  // If the block omits host, build() throws here.
  return PrepareEnvironmentHostKeyVerificationFailed.Builder().apply(block).build()
}
