package com.jetbrains.tests.specification.resources

/**
 * Credentials required by the script
 */
object Credentials : ResourceType
