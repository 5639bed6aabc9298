/*
 * Makes a ConnectSuccess builder-style: the block runs on a fresh Builder, then build() creates
 * the reply.
 */
@file:JvmName("ConnectSuccessKt")

package com.jetbrains.app.daemon.endpoints.ssh.shared.model

fun ConnectSuccess(block: com.jetbrains.app.daemon.endpoints.ssh.shared.model.ConnectSuccess.Builder.() -> kotlin.Unit): com.jetbrains.app.daemon.endpoints.ssh.shared.model.ConnectSuccess {
    val builder = com.jetbrains.app.daemon.endpoints.ssh.shared.model.ConnectSuccess.Builder().apply(block)
    return builder.build()
}
