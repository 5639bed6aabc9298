/*
 * Runs the block on a new Builder and returns what its build() produces.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

fun SshDeploymentEnvironment(block: SshDeploymentEnvironment.Builder.() -> Unit): SshDeploymentEnvironment =
    SshDeploymentEnvironment.Builder().apply(block).build()
