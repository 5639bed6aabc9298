/*
 * Creates an IntellijWorkspacesBatchUpsertResponse by applying the block to a new Builder, and the
 * block must set ids.
 */
package com.jetbrains.app.daemon.endpoints.intellij.shared.model

public fun IntellijWorkspacesBatchUpsertResponse(block: IntellijWorkspacesBatchUpsertResponse.Builder.() -> Unit):
    IntellijWorkspacesBatchUpsertResponse = IntellijWorkspacesBatchUpsertResponse.Builder().apply(block).build()
