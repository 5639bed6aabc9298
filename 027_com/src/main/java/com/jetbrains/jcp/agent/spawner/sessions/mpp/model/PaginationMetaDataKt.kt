/*
 * Builds a PaginationMetaData by applying the block to a fresh Builder. The block must set offset,
 * limit and totalItems.
 */
@file:JvmName("PaginationMetaDataKt")

package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

public fun PaginationMetaData(block: PaginationMetaData.Builder.() -> Unit): PaginationMetaData {
    val builder = PaginationMetaData.Builder()
    builder.block()
    return builder.build()
}
