/*
 * Returns a uniformly random element of the given list on each read of any, or an empty string
 * when the list is empty.
 */
package com.jetbrains.test.ide.datagen.dictionary

import java.util.concurrent.ThreadLocalRandom

@Suppress("UnstableApiUsage")
internal class ListDictionary(private val list: List<String>) : Dictionary {
    private val size: Int = list.size

    override val any: String get() = if (size > 0) list[ThreadLocalRandom.current().nextInt(0, size)] else ""
}
