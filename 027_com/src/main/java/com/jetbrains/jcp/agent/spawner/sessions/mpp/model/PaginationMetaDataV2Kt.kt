/*
 * Block-style factory that applies the given block to a new Builder, then calls build on it.
 */
@file:JvmName("PaginationMetaDataV2Kt")

package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

fun PaginationMetaDataV2(block: PaginationMetaDataV2.Builder.() -> kotlin.Unit): PaginationMetaDataV2 =
        PaginationMetaDataV2.Builder().apply(block).build()
