package com.jetbrains.tests.specification.resources

/**
 * Type of a script resource
 */
interface ResourceType
