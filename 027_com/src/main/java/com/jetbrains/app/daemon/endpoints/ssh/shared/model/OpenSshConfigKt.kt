/*
 * Runs the block on a new Builder, then builds the OpenSshConfig from it.
 */
@file:JvmName("OpenSshConfigKt")

package com.jetbrains.app.daemon.endpoints.ssh.shared.model

public fun OpenSshConfig(block: OpenSshConfig.Builder.() -> Unit): OpenSshConfig {
    val builder = OpenSshConfig.Builder()

    block(builder)

    return builder.build()
}
