/*
 * Builds a request by running the caller's block on a fresh Builder, which must set all three
 * required fields.
 */
@file:JvmName("StartDeploymentRequestKt")

package com.jetbrains.app.daemon.endpoints.remDev.shared.model

fun StartDeploymentRequest(block: StartDeploymentRequest.Builder.() -> Unit): StartDeploymentRequest {
  val builder = StartDeploymentRequest.Builder()
  return builder.apply(block).build()
}
