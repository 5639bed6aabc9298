package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

/**
 * The variants of StartPoint (InitialBranch, InitialCommit). Being sealed, its implementations must
 * live in this module and package.
 */
public sealed interface BaseStartPoint
