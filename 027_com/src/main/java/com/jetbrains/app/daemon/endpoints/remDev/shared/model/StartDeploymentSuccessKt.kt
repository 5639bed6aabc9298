/*
 * Offers DSL-style construction: applies the lambda to a fresh Builder, then builds.
 */
@file:JvmName("StartDeploymentSuccessKt")

package com.jetbrains.app.daemon.endpoints.remDev.shared.model

fun StartDeploymentSuccess(block: StartDeploymentSuccess.Builder.() -> Unit): StartDeploymentSuccess =
  StartDeploymentSuccess.Builder().apply(block).build()
