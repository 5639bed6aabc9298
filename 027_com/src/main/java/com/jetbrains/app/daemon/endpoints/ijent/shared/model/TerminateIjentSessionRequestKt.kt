/*
 * Builds a request by running the block on a fresh Builder and then calling build().
 */
package com.jetbrains.app.daemon.endpoints.ijent.shared.model

fun TerminateIjentSessionRequest(block: TerminateIjentSessionRequest.Builder.() -> Unit): TerminateIjentSessionRequest = TerminateIjentSessionRequest.Builder()
    .apply(block)
    .build()
