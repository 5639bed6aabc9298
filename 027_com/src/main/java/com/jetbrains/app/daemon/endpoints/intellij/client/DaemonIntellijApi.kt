/*
 * Declares the client-side operations for working with IDE instances, workspaces and open methods
 * through the daemon. Every method is suspend, so it must be called from a coroutine or another
 * suspend function. Some calls take a request object and return nothing. Others return lists or
 * typed responses. Implementations choose the transport.
 */
package com.jetbrains.app.daemon.endpoints.intellij.client

import com.jetbrains.app.daemon.endpoints.intellij.shared.model.IntellijIdeDiscoveryRequest
import com.jetbrains.app.daemon.endpoints.intellij.shared.model.IntellijOpenMethodUpsertRequest
import com.jetbrains.app.daemon.endpoints.intellij.shared.model.IntellijOpenMethodUpsertResponse
import com.jetbrains.app.daemon.endpoints.intellij.shared.model.IntellijRemDevJoinLinkRequest
import com.jetbrains.app.daemon.endpoints.intellij.shared.model.IntellijRunningIde
import com.jetbrains.app.daemon.endpoints.intellij.shared.model.IntellijWorkspace
import com.jetbrains.app.daemon.endpoints.intellij.shared.model.IntellijWorkspacesBatchUpsertRequest
import com.jetbrains.app.daemon.endpoints.intellij.shared.model.IntellijWorkspacesBatchUpsertResponse
import com.jetbrains.app.daemon.endpoints.intellij.shared.model.IntellijWorkspacesQueryRequest

public interface DaemonIntellijApi {
    /**
     * Returns Unit, so the caller learns only whether the call completed or threw.
     */
    public suspend fun updateJoinLink(request: IntellijRemDevJoinLinkRequest)

    public suspend fun runningIdes(): List<IntellijRunningIde>

    public suspend fun intellijDiscover(request: IntellijIdeDiscoveryRequest)

    /**
     * The id list defaults to null, so listWorkspaces() may be called with no argument; only null
     * is the default, not an empty list.
     */
    public suspend fun listWorkspaces(id: List<String>? = null): List<IntellijWorkspace>

    public suspend fun upsertOpenMethod(request: IntellijOpenMethodUpsertRequest): IntellijOpenMethodUpsertResponse

    public suspend fun batchUpsertWorkspaces(request: IntellijWorkspacesBatchUpsertRequest): IntellijWorkspacesBatchUpsertResponse

    /**
     * Unlike batchUpsertWorkspaces, this returns the matching workspaces directly rather than
     * wrapping them in a response type.
     */
    public suspend fun queryWorkspaces(request: IntellijWorkspacesQueryRequest): List<IntellijWorkspace>
}
