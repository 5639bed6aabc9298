/*
 * Runs the block on a new Builder and returns its build() result.
 */
package com.jetbrains.app.daemon.endpoints.intellij.shared.model

public fun IntellijWorkspace(block: IntellijWorkspace.Builder.() -> Unit): IntellijWorkspace = IntellijWorkspace.Builder().apply(block).build()
