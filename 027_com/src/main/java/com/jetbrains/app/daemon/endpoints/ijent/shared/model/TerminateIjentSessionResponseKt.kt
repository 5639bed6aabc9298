/*
 * Creates a response by applying the block to a new Builder; the block must set success, or
 * build() throws.
 */
package com.jetbrains.app.daemon.endpoints.ijent.shared.model

fun TerminateIjentSessionResponse(block: TerminateIjentSessionResponse.Builder.() -> Unit): TerminateIjentSessionResponse = TerminateIjentSessionResponse.Builder()
    .apply(block)
    .build()
