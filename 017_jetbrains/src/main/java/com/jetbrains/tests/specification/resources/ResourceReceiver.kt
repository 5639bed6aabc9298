package com.jetbrains.tests.specification.resources

/**
 * Receives resources
 */
interface ResourceReceiver : ResourceProvider {
    /**
     * Add [resource] to resources
     */
    fun resource(resource: Resource)
}
