/*
 * Applies the block to a new Builder and then builds, so the block must set connectionHandle.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

fun SshDeploymentTarget(block: SshDeploymentTarget.Builder.() -> Unit): SshDeploymentTarget =
    SshDeploymentTarget.Builder().apply(block).build()
