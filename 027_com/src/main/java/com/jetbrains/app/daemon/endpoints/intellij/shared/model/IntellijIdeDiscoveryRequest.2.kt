package com.jetbrains.app.daemon.endpoints.intellij.shared.model

/**
 * Applies block to a fresh Builder, then builds the request.
 */
fun IntellijIdeDiscoveryRequest(
    block: IntellijIdeDiscoveryRequest.Builder.() -> Unit
): IntellijIdeDiscoveryRequest = IntellijIdeDiscoveryRequest.Builder().apply(block).build()
