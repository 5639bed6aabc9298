/*
 * Applies the caller's block to a fresh Builder and returns its built config.
 */
@file:JvmName("IjentTlsConfigKt")

package com.jetbrains.app.daemon.endpoints.ijent.shared.model

fun IjentTlsConfig(block: IjentTlsConfig.Builder.() -> Unit): IjentTlsConfig {
  val builder = IjentTlsConfig.Builder()
  builder.block()
  return builder.build()
}
