/*
 * Gives Java callers the class name IntellijWorkspacesQueryRequestKt for this top-level factory.
 */
@file:JvmName("IntellijWorkspacesQueryRequestKt")

package com.jetbrains.app.daemon.endpoints.intellij.shared.model

/** Builds an [IntellijWorkspacesQueryRequest] configured by [block]. **/
fun IntellijWorkspacesQueryRequest(block: IntellijWorkspacesQueryRequest.Builder.() -> Unit): IntellijWorkspacesQueryRequest {
    // The block must assign ids, or build throws when it reads the unset property.
    return IntellijWorkspacesQueryRequest.Builder().apply(block).build()
}
