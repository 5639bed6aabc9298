/*
 * Lets callers build the too-wide-permissions failure with a lambda that fills in the builder.
 */
@file:JvmName("PrepareEnvironmentTooWidePermissionsKt")

package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.InvocationKind
import kotlin.contracts.contract

@OptIn(ExperimentalContracts::class)
fun PrepareEnvironmentTooWidePermissions(block: PrepareEnvironmentTooWidePermissions.Builder.() -> Unit): PrepareEnvironmentTooWidePermissions {
  contract {
    // Tells the compiler the block runs exactly once, so the block can initialize captured vals.
    callsInPlace(block, InvocationKind.EXACTLY_ONCE)
  }
  return PrepareEnvironmentTooWidePermissions.Builder().apply(block).build()
}
