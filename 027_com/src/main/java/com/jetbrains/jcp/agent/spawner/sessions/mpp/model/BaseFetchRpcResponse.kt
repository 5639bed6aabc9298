package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

/**
 * The variants of FetchRpcResponse (RpcConnectionWithSessionId, ErrorWithSessionId). Being sealed,
 * its implementations must live in this module and package.
 */
public sealed interface BaseFetchRpcResponse
