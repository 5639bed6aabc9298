/*
 * Creates an AuthNWorkspace by running the block on a fresh Builder, then building it.
 */
@file:JvmName("AuthNWorkspaceKt")

package com.jetbrains.app.daemon.endpoints.authn.shared.model

public fun AuthNWorkspace(block: AuthNWorkspace.Builder.() -> Unit): AuthNWorkspace {
  return AuthNWorkspace.Builder().apply(block).build()
}
