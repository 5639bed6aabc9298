/*
 * Applies the block to a new Builder and returns the PortRange it builds.
 */
@file:JvmName("PortRangeKt")

package com.jetbrains.app.daemon.endpoints.ssh.shared.model

public fun PortRange(block: PortRange.Builder.() -> Unit): PortRange {
    val builder = PortRange.Builder()

    block(builder)

    return builder.build()
}
