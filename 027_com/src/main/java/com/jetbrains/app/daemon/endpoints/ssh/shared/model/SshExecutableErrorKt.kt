/*
 * Builds an SshExecutableError by running block on a fresh Builder.
 */
package com.jetbrains.app.daemon.endpoints.ssh.shared.model

fun SshExecutableError(block: SshExecutableError.Builder.() -> Unit) = SshExecutableError.Builder().apply(block).build()
