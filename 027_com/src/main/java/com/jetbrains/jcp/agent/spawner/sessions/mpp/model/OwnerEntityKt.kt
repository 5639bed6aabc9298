/*
 * Builds an OwnerEntity by running the block on a fresh Builder and then building it.
 */
@file:JvmName("OwnerEntityKt")

package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

public fun OwnerEntity(block: OwnerEntity.Builder.() -> Unit): OwnerEntity {
    val builder = OwnerEntity.Builder()
    builder.block()
    return builder.build()
}
