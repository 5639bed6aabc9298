/*
 * Lets callers build a PrepareEnvironmentRequest through a lambda that sets builder fields and
 * then calls build.
 */
@file:JvmName("PrepareEnvironmentRequestKt")

package com.jetbrains.app.daemon.endpoints.remDev.shared.model

/**
 * Builder function for [PrepareEnvironmentRequest]
 */
fun PrepareEnvironmentRequest(block: PrepareEnvironmentRequest.Builder.() -> Unit): PrepareEnvironmentRequest {
    val builder = PrepareEnvironmentRequest.Builder()
    block(builder)
    return builder.build()
}
