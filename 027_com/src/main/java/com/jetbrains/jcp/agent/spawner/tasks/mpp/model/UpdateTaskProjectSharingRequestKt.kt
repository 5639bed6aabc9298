/*
 * A block sets fields on a fresh Builder, then build() turns them into the request.
 */
@file:JvmName("UpdateTaskProjectSharingRequestKt")

package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

public fun UpdateTaskProjectSharingRequest(block: UpdateTaskProjectSharingRequest.Builder.() -> Unit):
    UpdateTaskProjectSharingRequest = UpdateTaskProjectSharingRequest.Builder().apply(block).build()
