/*
 * Builds a StartDeploymentError by running the block on a new Builder, then calling build.
 */
@file:JvmName("StartDeploymentErrorKt")

package com.jetbrains.app.daemon.endpoints.remDev.shared.model

/**
 * Type-safe builder for [StartDeploymentError].
 */
public fun StartDeploymentError(block: StartDeploymentError.Builder.() -> Unit): StartDeploymentError {
  return StartDeploymentError.Builder().apply(block).build()
}
