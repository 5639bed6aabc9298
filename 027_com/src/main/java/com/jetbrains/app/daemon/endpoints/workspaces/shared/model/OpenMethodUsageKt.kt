/*
 * Builds an OpenMethodUsage DSL-style, and Java sees these functions under OpenMethodUsageKt.
 */
@file:JvmName("OpenMethodUsageKt")

package com.jetbrains.app.daemon.endpoints.workspaces.shared.model

fun OpenMethodUsage(block: OpenMethodUsage.Builder.() -> Unit): OpenMethodUsage {
    val builder = OpenMethodUsage.Builder()
    // The block runs first, so build() fails if any field stays unset.
    builder.block()
    return builder.build()
}
