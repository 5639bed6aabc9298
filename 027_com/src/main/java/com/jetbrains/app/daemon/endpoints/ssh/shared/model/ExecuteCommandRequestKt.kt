/*
 * Configures a fresh Builder with the given block, then builds the request from it.
 */
@file:JvmName("ExecuteCommandRequestKt")

package com.jetbrains.app.daemon.endpoints.ssh.shared.model

fun ExecuteCommandRequest(block: ExecuteCommandRequest.Builder.() -> Unit): ExecuteCommandRequest {
    return ExecuteCommandRequest.Builder().apply(block).build()
}
