/*
 * DSL entry point: runs the block on a fresh Builder, then builds.
 */
@file:JvmName("AuthNOrganizationKt")

package com.jetbrains.app.daemon.endpoints.authn.shared.model

fun AuthNOrganization(block: AuthNOrganization.Builder.() -> Unit): AuthNOrganization =
    AuthNOrganization.Builder().apply(block).build()
