/*
 * Applies the block to a new Builder and builds; build fails unless the name and version were set.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

fun CreateTaskRequestClientInfo(block: CreateTaskRequestClientInfo.Builder.() -> kotlin.Unit): CreateTaskRequestClientInfo {
    val builder = CreateTaskRequestClientInfo.Builder()
    block(builder)
    return builder.build()
}
