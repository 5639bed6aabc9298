/*
 * Builds an IjentConfig by running a block on a fresh Builder.
 */
@file:JvmName("IjentConfigKt")

package com.jetbrains.app.daemon.endpoints.ijent.shared.model

fun IjentConfig(block: IjentConfig.Builder.() -> Unit): IjentConfig {
  return IjentConfig.Builder().apply(block).build()
}
