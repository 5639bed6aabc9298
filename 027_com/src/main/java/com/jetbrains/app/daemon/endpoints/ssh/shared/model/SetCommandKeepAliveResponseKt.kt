/*
 * Runs block on a new Builder and builds; block must assign success first.
 */
@file:JvmName("SetCommandKeepAliveResponseKt")

package com.jetbrains.app.daemon.endpoints.ssh.shared.model

fun SetCommandKeepAliveResponse(block: SetCommandKeepAliveResponse.Builder.() -> Unit): SetCommandKeepAliveResponse {
    return SetCommandKeepAliveResponse.Builder().apply(block).build()
}
