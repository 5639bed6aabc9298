/*
 * Builds an instance from a block that sets the Builder's fields, then calls its internal build.
 */
@file:JvmName("PrepareEnvironmentInaccessibleFileKt")

package com.jetbrains.app.daemon.endpoints.remDev.shared.model

fun PrepareEnvironmentInaccessibleFile(block: PrepareEnvironmentInaccessibleFile.Builder.() -> Unit): PrepareEnvironmentInaccessibleFile {
  return PrepareEnvironmentInaccessibleFile.Builder().apply(block).build()
}
