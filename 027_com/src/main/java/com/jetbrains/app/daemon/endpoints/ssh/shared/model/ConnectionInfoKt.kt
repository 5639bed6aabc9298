/*
 * Builds a ConnectionInfo by running the block on a new ConnectionInfo.Builder and returning that
 * builder's build() result.
 */
@file:JvmName("ConnectionInfoKt")

package com.jetbrains.app.daemon.endpoints.ssh.shared.model

fun ConnectionInfo(block: com.jetbrains.app.daemon.endpoints.ssh.shared.model.ConnectionInfo.Builder.() -> kotlin.Unit): ConnectionInfo {
    val builder = ConnectionInfo.Builder().apply(block)
    return builder.build()
}
