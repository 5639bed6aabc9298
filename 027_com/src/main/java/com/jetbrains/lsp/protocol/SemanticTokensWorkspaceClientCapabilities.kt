package com.jetbrains.lsp.protocol

import kotlinx.serialization.Serializable

/**
 * Null means the client did not declare refresh support, so the server should not send refresh
 * requests.
 */
@Serializable
public data class SemanticTokensWorkspaceClientCapabilities(
    /**
     * Whether the client implementation supports a refresh request sent from
     * the server to the client.
     *
     * Note that this event is global and will force the client to refresh all
     * semantic tokens currently shown. It should be used with absolute care
     * and is useful for situation where a server for example detect a project
     * wide change that requires such a calculation.
     */
    public val refreshSupport: Boolean?,
)
