/*
 * Builds the unclassified failure from a lambda applied to its empty builder.
 */
@file:JvmName("PrepareEnvironmentUnclassifiedKt")

package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.InvocationKind
import kotlin.contracts.contract

@OptIn(ExperimentalContracts::class)
fun PrepareEnvironmentUnclassified(block: PrepareEnvironmentUnclassified.Builder.() -> Unit): PrepareEnvironmentUnclassified {
  contract {
    callsInPlace(block, InvocationKind.EXACTLY_ONCE)
  }
  // The builder has no fields, so the block sets nothing and build() just returns a new instance.
  return PrepareEnvironmentUnclassified.Builder().apply(block).build()
}
