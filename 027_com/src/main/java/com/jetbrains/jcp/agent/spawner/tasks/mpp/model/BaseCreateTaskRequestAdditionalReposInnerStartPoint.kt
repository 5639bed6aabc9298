/*
 * Sealed marker for start points, so its implementations must share this package and module.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

public sealed interface BaseCreateTaskRequestAdditionalReposInnerStartPoint
