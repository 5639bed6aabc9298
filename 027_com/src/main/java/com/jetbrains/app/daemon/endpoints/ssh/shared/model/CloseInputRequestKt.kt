/*
 * Builds a CloseInputRequest by applying block to a new Builder, then calling build.
 */
@file:JvmName("CloseInputRequestKt")

package com.jetbrains.app.daemon.endpoints.ssh.shared.model

public fun CloseInputRequest(block: CloseInputRequest.Builder.() -> Unit): CloseInputRequest {
  return CloseInputRequest.Builder().apply(block).build()
}
