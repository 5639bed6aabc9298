package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

/**
 * Runs the block on a new Builder, which must set url.
 */
fun ArtifactDownload(block: ArtifactDownload.Builder.() -> Unit): ArtifactDownload =
    ArtifactDownload.Builder().apply(block).build()
