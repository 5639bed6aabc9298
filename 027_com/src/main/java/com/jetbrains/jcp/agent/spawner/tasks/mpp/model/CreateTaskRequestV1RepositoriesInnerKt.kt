/*
 * Offers builder-style construction: the block configures a fresh Builder, then build() yields the
 * instance, so the block must set repositoryUrl.
 */
@file:JvmName("CreateTaskRequestV1RepositoriesInnerKt")

package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

fun CreateTaskRequestV1RepositoriesInner(block:
        CreateTaskRequestV1RepositoriesInner.Builder.() -> Unit):
        CreateTaskRequestV1RepositoriesInner {
    val builder = CreateTaskRequestV1RepositoriesInner.Builder()
    builder.block()
    return builder.build()
}
