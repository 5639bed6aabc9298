package com.jetbrains.app.daemon.endpoints.remDev.shared.model

/**
 * Runs block on a fresh Builder, then returns its build() result.
 */
fun PrepareEnvironmentError(
  block: PrepareEnvironmentError.Builder.() -> Unit,
): PrepareEnvironmentError = PrepareEnvironmentError.Builder().apply(block).build()
