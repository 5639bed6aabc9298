/*
 * Block-style factory that runs the block on a fresh Builder and returns the built request,
 * leaving unset fields null.
 */
@file:JvmName("UpdateTaskUserSharingRequestKt")

package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

fun UpdateTaskUserSharingRequest(block: UpdateTaskUserSharingRequest.Builder.() -> Unit): UpdateTaskUserSharingRequest {
    val builder = UpdateTaskUserSharingRequest.Builder()
    builder.block()
    return builder.build()
}
