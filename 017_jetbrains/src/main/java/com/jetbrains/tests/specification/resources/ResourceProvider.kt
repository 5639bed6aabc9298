/*
 * Read-only view of the resources a script declares.
 */
package com.jetbrains.tests.specification.resources

/**
 * Provides resources
 */
interface ResourceProvider {
    /**
     * Set semantics collapse files that share a path, per Resource.File.equals.
     */
    val resources: Set<Resource>
}
