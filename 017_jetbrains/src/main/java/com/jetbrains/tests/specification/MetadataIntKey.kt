/*
 * Metadata key that converts values to Int; non-numeric text throws NumberFormatException.
 */
package com.jetbrains.tests.specification

class MetadataIntKey(name: String) : MetadataKey<Int>(name) {
    override fun convert(string: String): Int = string.toInt()

}
