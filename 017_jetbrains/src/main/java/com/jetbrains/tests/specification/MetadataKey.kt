package com.jetbrains.tests.specification

/**
 * A typed metadata key: the value is stored as text under [name] and read back through [convert].
 */
abstract class MetadataKey<T>(val name: String) {
    abstract fun convert(string: String): T

    override fun toString(): String = name
}
