package com.jetbrains.tests.specification.resources

/**
 * Types of files recognized by the spec
 */
enum class FileResourceType : ResourceType {
    /**
     * Adding a constant needs a matching branch in ResourceReceiver.file.
     */
    text,
    image,
    binary
}
