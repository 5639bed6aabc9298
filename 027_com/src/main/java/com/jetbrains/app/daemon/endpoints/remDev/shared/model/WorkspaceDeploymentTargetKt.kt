/*
 * Lets callers configure a Builder inside a lambda, which must assign workspaceId before build
 * runs.
 */
@file:JvmName("WorkspaceDeploymentTargetKt")

package com.jetbrains.app.daemon.endpoints.remDev.shared.model

public fun WorkspaceDeploymentTarget(block: WorkspaceDeploymentTarget.Builder.() -> Unit): WorkspaceDeploymentTarget = WorkspaceDeploymentTarget.Builder().apply(block).build()
