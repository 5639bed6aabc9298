/*
 * Builds a ShutdownRequest by running the block on a fresh Builder, then calling build().
 */
@file:JvmName("ShutdownRequestKt")

package com.jetbrains.app.daemon.endpoints.system.shared.model

public fun ShutdownRequest(block: ShutdownRequest.Builder.() -> Unit): ShutdownRequest {
  val builder = ShutdownRequest.Builder()
  builder.block()
  return builder.build()
}
