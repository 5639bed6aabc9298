package com.jetbrains.tests.specification.data

/**
 * Key-value storage of string test data.
 */
public interface TestDataContainer {
    /**
     * Return string stored under a given [key]. `null` indicates that no key found.
     */
    public fun get(key: String): String?
}
