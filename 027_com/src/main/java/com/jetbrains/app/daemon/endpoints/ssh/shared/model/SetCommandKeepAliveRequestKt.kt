/*
 * Runs block on a fresh Builder, then builds; block must set all three properties.
 */
@file:JvmName("SetCommandKeepAliveRequestKt")

package com.jetbrains.app.daemon.endpoints.ssh.shared.model

fun SetCommandKeepAliveRequest(block: SetCommandKeepAliveRequest.Builder.() -> Unit): SetCommandKeepAliveRequest {
    return SetCommandKeepAliveRequest.Builder().apply(block).build()
}
