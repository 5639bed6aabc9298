/*
 * Makes an ExecuteCommandError builder-style: the block runs on a new Builder and must set error
 * before build() creates the result.
 */
@file:JvmName("ExecuteCommandErrorKt")

package com.jetbrains.app.daemon.endpoints.ssh.shared.model

fun ExecuteCommandError(block: com.jetbrains.app.daemon.endpoints.ssh.shared.model.ExecuteCommandError.Builder.() -> kotlin.Unit): com.jetbrains.app.daemon.endpoints.ssh.shared.model.ExecuteCommandError {
    val builder = com.jetbrains.app.daemon.endpoints.ssh.shared.model.ExecuteCommandError.Builder().apply(block)
    return builder.build()
}
