/*
 * Creates a RepositoryState by applying a block to a new Builder; the block must set the three
 * required fields.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

fun RepositoryState(block: RepositoryState.Builder.() -> Unit): RepositoryState = RepositoryState.Builder().apply(block).build()
